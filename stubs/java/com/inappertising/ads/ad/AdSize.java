// Stand-in for the unavailable ad SDK.
package com.inappertising.ads.ad;

public enum AdSize {
    SMART_BANNER
}
