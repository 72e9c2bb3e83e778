// Stand-in for the unavailable ad SDK's reward callback.
package com.inappertising.ads.appwall.utils;

public interface AppwallRewardListener {
    void onInstallOffer(int payout);
}
