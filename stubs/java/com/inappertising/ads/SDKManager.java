// Stand-in for the unavailable ad SDK: shows nothing, records each call for tests and logs it.
package com.inappertising.ads;

import android.app.Activity;
import android.util.Log;

import com.inappertising.ads.appwall.utils.AppwallRewardListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SDKManager {
    private static final String TAG = "SDKManager";
    private static final SDKManager INSTANCE = new SDKManager();

    /** Titles of the app walls shown. */
    public static final List<String> appWallsShown = new CopyOnWriteArrayList<>();
    /** Titles of the incentive app walls shown; they never pay by themselves. */
    public static final List<String> incentAppWallsShown = new CopyOnWriteArrayList<>();
    /** Class names of the activities that asked for a fullscreen ad. */
    public static final List<String> fullscreenAdsShown = new CopyOnWriteArrayList<>();
    /** Listeners given to addRewardListener; only a test's own call pays them. */
    public static final List<AppwallRewardListener> rewardListeners = new CopyOnWriteArrayList<>();
    /** Class names of the activities passed to init, onStart and onStop. */
    public static final List<String> inits = new CopyOnWriteArrayList<>();
    public static final List<String> starts = new CopyOnWriteArrayList<>();
    public static final List<String> stops = new CopyOnWriteArrayList<>();

    public static SDKManager get() {
        return INSTANCE;
    }

    public void init(Activity activity) {
        Log.i(TAG, "init " + activity.getClass().getName());
        inits.add(activity.getClass().getName());
    }

    public void showAppWall(Activity activity, boolean closable, String title, boolean incent) {
        Log.i(TAG, "showAppWall " + title);
        appWallsShown.add(title);
    }

    public void showFullscreenAd(Activity activity) {
        Log.i(TAG, "showFullscreenAd " + activity.getClass().getName());
        fullscreenAdsShown.add(activity.getClass().getName());
    }

    public void onStart(Activity activity) {
        Log.i(TAG, "onStart " + activity.getClass().getName());
        starts.add(activity.getClass().getName());
    }

    public void onStop(Activity activity) {
        Log.i(TAG, "onStop " + activity.getClass().getName());
        stops.add(activity.getClass().getName());
    }

    public static void addRewardListener(AppwallRewardListener listener) {
        Log.i(TAG, "addRewardListener");
        rewardListeners.add(listener);
    }

    public static void showIncentAppWall(Activity activity, boolean closable, String title, boolean incent,
                                         String currency, int reward) {
        Log.i(TAG, "showIncentAppWall " + title + " (" + reward + " " + currency + ")");
        incentAppWallsShown.add(title);
    }
}
