// Stand-in for the unavailable ad SDK: holds what AdParametersBuilder was given.
package com.inappertising.ads.ad;

public class AdParameters {
    public final String appKey, publisherId, affId, placementKey, market;
    public final boolean scaleToFit;
    public final AdSize size;

    AdParameters(String appKey, String publisherId, String affId, String placementKey, String market,
                 boolean scaleToFit, AdSize size) {
        this.appKey = appKey;
        this.publisherId = publisherId;
        this.affId = affId;
        this.placementKey = placementKey;
        this.market = market;
        this.scaleToFit = scaleToFit;
        this.size = size;
    }

    public String getPlacementKey() {
        return placementKey;
    }
}
