/*
 * Logs the success flag reported when freeing storage completes. The package name argument is not
 * used.
 */
package android.content.pm;

import android.util.Log;

/**
 * Receives the result of freeStorageAndNotify, which AppUtils.clearCache calls by reflection.
 */
public class CachePackageDataObserver extends IPackageDataObserver.Stub {

    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded) {
        Log.d("CachePackageDataObserver", "cache cleared: " + succeeded);
    }
}
