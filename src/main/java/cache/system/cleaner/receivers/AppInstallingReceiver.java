/*
 * Reacts to package removed and added broadcasts. Both set the static flag that other code reads
 * and clears through the accessors. An added package is also taken out of the install list
 * adapter, but only once one has been set through setAdapterInstall.
 */
package cache.system.cleaner.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cache.system.cleaner.adapters.ListInstallAppAdapter;
import cache.system.cleaner.interfaces.EventConstants;

public class AppInstallingReceiver extends BroadcastReceiver implements EventConstants {
    private static boolean flagInstallDelete;
    private static ListInstallAppAdapter adapterInstall = null;

    public static boolean isFlagInstallDelete() {
        return flagInstallDelete;
    }

    public static void setFlagInstallDelete(boolean flagInstallDelete) {
        AppInstallingReceiver.flagInstallDelete = flagInstallDelete;
    }

    public static void setAdapterInstall(ListInstallAppAdapter adapte) {
        adapterInstall = adapte;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null && intent.getDataString() != null && !TextUtils.isEmpty(intent.getDataString())) {
            // For data such as "package:com.example.app", element 1 is the package name after the
            // colon.
            String packageName = intent.getDataString().split(":", -1)[1];
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
                flagInstallDelete = true;
            } else if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
                flagInstallDelete = true;
                if (adapterInstall!=null){
                    adapterInstall.deleteItemList(packageName);
                }
            }
        }
    }
}
