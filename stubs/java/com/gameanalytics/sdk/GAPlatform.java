// Stand-in for the unavailable GameAnalytics SDK: records the call and logs it.
package com.gameanalytics.sdk;

import android.app.Activity;
import android.util.Log;

public class GAPlatform {
    /** Class name of the last activity passed in, or null. */
    public static String activityName;

    public static void initializeWithActivity(Activity activity) {
        activityName = activity.getClass().getName();
        Log.i("GAPlatform", "initializeWithActivity " + activityName);
    }
}
