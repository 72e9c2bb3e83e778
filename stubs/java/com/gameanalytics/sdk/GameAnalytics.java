// Stand-in for the unavailable GameAnalytics SDK: keeps the keys it got and logs them.
package com.gameanalytics.sdk;

import android.util.Log;

public class GameAnalytics {
    public static String gameKey;
    public static String secretKey;

    public static void initializeWithGameKey(String gameKey, String secretKey) {
        GameAnalytics.gameKey = gameKey;
        GameAnalytics.secretKey = secretKey;
        Log.i("GameAnalytics", "initializeWithGameKey " + gameKey);
    }
}
