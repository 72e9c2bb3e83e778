/*
 * Answers two questions about the active network through the ConnectivityManager service: whether
 * it is connected and whether it is Wi-Fi.
 */
package cache.system.cleaner.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityHelper {

    public static boolean isInternetConnected(Context context) {
        if(context != null) {
            ConnectivityManager conMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED)
                return true;
        }
        return false;
    }

    /**
     * Returns "WIFI" only for a connected Wi-Fi network; no network, a disconnected one or any
     * other type all give "WWAN".
     */
    public static String getTypeInternetConnected(Context context) {
        NetworkInfo netInfo = getNetworkInfo(context);
        if (netInfo != null && netInfo.isConnected() && netInfo.getType() == ConnectivityManager.TYPE_WIFI)
            return "WIFI";
        return "WWAN";
    }

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // May return null when no network is active.
        return cm.getActiveNetworkInfo();
    }
}
