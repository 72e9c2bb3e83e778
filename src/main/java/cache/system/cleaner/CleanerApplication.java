/*
 * Sets up shared state when the process starts. It loads the preferences store, configures the
 * image loader singleton and seeds preference values when the start count reads -1. It then starts
 * two services and keeps the component name of the battery one for the settings dialog. Last, it
 * clears a stored cleaning time that has already passed, along with its related flags.
 */
package cache.system.cleaner;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;

import cache.system.cleaner.dialogs.SettingsDialog;
import cache.system.cleaner.receivers.BatteryLevelService;
import cache.system.cleaner.receivers.DateTimeService;
import cache.system.cleaner.utils.AppUtils;
import cache.system.cleaner.utils.SharedPreferencesFile;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Date;

/**
 * Extended class of {@link android.app.Application} for configuring the application parameters and initialization
 */
public class CleanerApplication extends MultiDexApplication {

    /**
     * Initialization of the ImageLoader for downloading and caching images
     */
    public static void initImageLoader(Context context) {
        // Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2). The disk cache holds up to
        // 50 * 1024 * 1024 = 52,428,800 bytes under MD5-hashed file names. LIFO order loads the
        // most recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .writeDebugLogs()
                .build();
        // The singleton must be initialised before any image is requested, which is why this runs
        // in onCreate.
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every SharedPreferencesFile getter and setter below reads this store, so it is
        // initialised first.
        SharedPreferencesFile.initSharedReferences(this);
        initImageLoader(getApplicationContext());
        if (SharedPreferencesFile.getCountStart() == -1) {
            SharedPreferencesFile.setSizeCacheCleared(0L);
            SharedPreferencesFile.setStartDate(AppUtils.getRandomTime());
            SharedPreferencesFile.setStartDateClean(AppUtils.getRandomTime());
        }
        startService(new Intent(this, DateTimeService.class));
        // startService returns null when the service cannot be found, so the dialog may receive
        // null.
        ComponentName componentName = startService(new Intent(getApplicationContext(), BatteryLevelService.class));
        SettingsDialog.setComponentName(componentName);
        // A value of 0 means no active cleaning time. A nonzero time at or before now counts as
        // expired, and the cleaning flags are reset with it.
        if (SharedPreferencesFile.getActiveDateClean() <= new Date().getTime() && SharedPreferencesFile.getActiveDateClean() != 0) {
            SharedPreferencesFile.setActiveDateClean(0);
            SharedPreferencesFile.setSizeLoadRam(0);
            SharedPreferencesFile.setClearingCache(false);
            SharedPreferencesFile.setExceptionClearingCache(false);
        }
        // The RAM load size is zeroed on every start, whatever the branch above did.
        SharedPreferencesFile.setSizeLoadRam(0);
    }
}
