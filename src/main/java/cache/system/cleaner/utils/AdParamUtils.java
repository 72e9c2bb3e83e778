/*
 * Builds ad request parameters by reading the app key, publisher, affiliate and market from string
 * resources, then adding a fixed placement and a scaled smart-banner size.
 */
package cache.system.cleaner.utils;

import android.content.Context;

import cache.system.cleaner.R;

import com.inappertising.ads.ad.AdParameters;
import com.inappertising.ads.ad.AdParametersBuilder;
import com.inappertising.ads.ad.AdSize;

public class AdParamUtils {

    /**
     * Each call makes a new builder, so callers never share a parameters object.
     */
    public static AdParameters getAdParams(Context context){
        return new AdParametersBuilder()
                .setAppKey(context.getString(R.string.app_key))
                .setPublisherId(context.getString(R.string.user_id))
                .setAffId(context.getString(R.string.aff_id))
                .setPlacementKey("r_game")
                .setMarket(context.getString(R.string.market))
                .setScaleToFit(true)
                .setSize(AdSize.SMART_BANNER)
                .build();
    }
}
