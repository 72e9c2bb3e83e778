/*
 * Runs a sticky service that keeps one receiver registered for minute ticks and battery changes
 * and turns those broadcasts into pushes. There are three: a low-battery push, a push about
 * running background processes and a push about app cache size. All are posted under notification
 * id 10, so each replaces the last. Schedules and switches live in SharedPreferencesFile. The
 * process and cache checks run once their stored start time has passed, and each first stores the
 * next time. The cache check is asynchronous: queryCacheSizes issues one size query per app, and
 * addCacheSize totals the answers.
 */
package cache.system.cleaner.receivers;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cache.system.cleaner.R;
import cache.system.cleaner.activities.BatterySaverActivity;
import cache.system.cleaner.activities.ClearingCacheActivity;
import cache.system.cleaner.analytics.AnalyticsHelper;
import cache.system.cleaner.interfaces.EventConstants;
import cache.system.cleaner.interfaces.IntentConstants;
import cache.system.cleaner.utils.AppUtils;
import cache.system.cleaner.utils.SharedPreferencesFile;

import com.inappertising.ads.tracking.ModernTracker;

import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

public class DateTimeService extends Service implements EventConstants{

    /**
     * One receiver serves both filters, so the single unregister in onDestroy removes both
     * registrations.
     */
    private DateTimePushReceiver dateTimeReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A later start of the running service keeps the receiver it has.
        if (dateTimeReceiver == null) {
            dateTimeReceiver = new DateTimePushReceiver();
            this.registerReceiver(dateTimeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            this.registerReceiver(dateTimeReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        // START_STICKY lets the system restart the service after it is killed, and onStartCommand
        // then registers a fresh receiver.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (dateTimeReceiver != null) {
            unregisterReceiver(dateTimeReceiver);
        }
        super.onDestroy();
    }

    public static class DateTimePushReceiver extends BroadcastReceiver implements IntentConstants {
        private static NotificationManager mNotificationManager;
        /**
         * Built from string resources on the first broadcast and kept for the process; each push
         * picks one of two variants at random.
         */
        private static String[] pushArrayBatterySmallMessage = null;
        private static String[] pushArrayCleanCacheMessage = null;
        private static String[] pushArrayBatteryMessage = null;
        /**
         * Scan state, reset by queryCacheSizes: count is the number of size queries issued,
         * queueCount the callbacks received, resCache the bytes summed so far, and isStartedPush
         * whether this scan already pushed. These live on the registered instance, so they persist
         * across broadcasts.
         */
        private int queueCount = 0;
        private boolean isStartedPush = false;

        private int count = 0;
        private long resCache = 0;

        /**
         * Cancels id 10, which the charge push and the update notice share with every push here.
         * It does nothing until showPush has run in this process.
         */
        public static void closePush() {
            if (mNotificationManager != null) {
                mNotificationManager.cancel(10);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (pushArrayBatterySmallMessage == null) {
                pushArrayBatterySmallMessage = new String[]{context.getResources().getString(R.string.push_message_level_25_1),
                        context.getResources().getString(R.string.push_message_level_25_2)};
            }
            if (pushArrayCleanCacheMessage == null) {
                pushArrayCleanCacheMessage = new String[]{context.getResources().getString(R.string.push_message_clear_cache_1),
                        context.getResources().getString(R.string.push_message_clear_cache_2)};
            }
            if (pushArrayBatteryMessage == null) {
                pushArrayBatteryMessage = new String[]{context.getResources().getString(R.string.push_message_kill_process_1),
                        context.getResources().getString(R.string.push_message_kill_process_2)};
            }


            // Example: level 45 with scale 50 gives 45 * 100 / 50 = 90 percent. A minute tick
            // carries neither extra, so both read 0 and level stays 0.
            int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
            int level = 0;

            if (currentLevel >= 0 && scale > 0) {
                level = (currentLevel * 100) / scale;
            }
            // Zero is excluded so that ticks never count as low battery. The SmallBattery flag
            // allows one push per drop: it is set here and cleared only when a later battery
            // broadcast reports above 20 percent.
            if (level <= 20 && level != 0 && !SharedPreferencesFile.getSmallBattery() && SharedPreferencesFile.getCountStart() > 0 && SharedPreferencesFile.getCheckLowBattery()) {
                SharedPreferencesFile.setSmallBattery(true);
                // If the battery screen is the recorded current activity, the flag is still set
                // but no push appears.
                if (!BatterySaverActivity.class.getSimpleName().equals(SharedPreferencesFile.getCurrentOpenActivityName())) {
                    ModernTracker.getInstance(context).sendEvent(SHOWS_PUSH_SMALL_BATTERY, AnalyticsHelper.constructParams(context));
                    SharedPreferencesFile.setPushActivitySmallBattery(true);
                    showPush(context, pushArrayBatterySmallMessage[AppUtils.getRandomNumber(pushArrayBatterySmallMessage.length)], BatterySaverActivity.class, true);
                }

            }
            if (level > 20) {
                SharedPreferencesFile.setSmallBattery(false);
            }
            // A stored clean date of 0 means none is pending. Once a non-zero date has passed, the
            // recorded cleaning results are reset and the date is cleared, so this runs once.
            if (SharedPreferencesFile.getActiveDateClean() <= new Date().getTime() && SharedPreferencesFile.getActiveDateClean() != 0) {
                SharedPreferencesFile.setActiveDateClean(0);
                SharedPreferencesFile.setSizeCacheCleared(0);
                SharedPreferencesFile.setSizeLoadRam(0);
                SharedPreferencesFile.setClearingCache(false);
                SharedPreferencesFile.setExceptionClearingCache(false);
            }

            if (SharedPreferencesFile.getStartDate() <= new Date().getTime()) {

                if (SharedPreferencesFile.getCheckUnnecessaryBackProc()) {
                    // The next start time is stored before the check, so a check that finds
                    // nothing also waits for the next slot. If the option is off, the date stays
                    // in the past and the check runs on the first tick after it is turned on.
                    SharedPreferencesFile.setStartDate(AppUtils.getRandomTime());
                    if (isRunnedProcess(context)) {
                        SharedPreferencesFile.setPushActivityBattery(true);
                        ModernTracker.getInstance(context).sendEvent(SHOWS_PUSH_KILL_PROCESS, AnalyticsHelper.constructParams(context));
                        showPush(context, pushArrayBatteryMessage[AppUtils.getRandomNumber(pushArrayBatteryMessage.length)], BatterySaverActivity.class, false);
                    }
                }

            }

            // Same scheduling as above. The scan only issues queries, and the totals arrive later
            // through addCacheSize.
            if (SharedPreferencesFile.getStartDateClean() <= new Date().getTime()) {

                if (SharedPreferencesFile.getCheckExcessGarbageFiles()) {
                    SharedPreferencesFile.setStartDateClean(AppUtils.getRandomTime());
                    queryCacheSizes(context);
                }
            }

        }

        /**
         * Called once per size callback, under the receiver's lock. The total is judged only when
         * callbacks received equal queries issued; 52428800 bytes is 50 * 1024 * 1024, or 50 MiB.
         * Example: three queries answering 20, 15 and 30 MiB reach 65 MiB on the third callback.
         * That callback pushes, with the formatted size in the message.
         */
        private void addCacheSize(Context context, long cacheSize) {
            resCache += cacheSize;
            if (count == queueCount) {
                if (resCache >= 52428800) {
                    // Keeps this to one push per scan even if the counts come out equal more than
                    // once.
                    if (!isStartedPush) {
                        isStartedPush = true;
                        SharedPreferencesFile.setPushActivityCache(true);
                        ModernTracker.getInstance(context).sendEvent(SHOWS_PUSH_CLEAN_CACHE, AnalyticsHelper.constructParams(context));
                        showPush(context,
                                String.format(pushArrayCleanCacheMessage[AppUtils.getRandomNumber(pushArrayCleanCacheMessage.length)],
                                        AppUtils.formatSizeApp(resCache)), ClearingCacheActivity.class, false);
                    }
                }
            }
        }

        /**
         * Clears the scan state, then queries the size of every launcher app that is neither a
         * system package nor this app. getPackageSizeInfo is looked up by reflection on the
         * PackageManager instance and answers through the IPackageStatsObserver callback.
         */
        private void queryCacheSizes(final Context context) {

            isStartedPush = false;
            queueCount = 0;
            resCache = 0;
            count = 0;
            final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            try {
                // A package with several launcher activities is queried, and its cache summed,
                // once per activity.
                for (ResolveInfo resolveInfo : context.getPackageManager().queryIntentActivities(mainIntent, 0)) {
                    String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
                    if (!AppUtils.isSystemPackage(resolveInfo)) {
                        final PackageManager packageManager = context.getPackageManager();
                        if (!TextUtils.isEmpty(packageName) && !packageName.equals(context.getPackageName())) {
                            // count rises before the reflective call. If that call throws, the
                            // loop stops, the counts never match, and this scan shows no push.
                            count++;
                            Method getPackageSizeInfo = packageManager.getClass().getMethod(
                                    "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                            getPackageSizeInfo.invoke(packageManager, packageName, new IPackageStatsObserver.Stub() {
                                @Override
                                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                                    // Callbacks may come on several binder threads at once.
                                    synchronized (DateTimePushReceiver.this) {
                                        queueCount++;
                                        addCacheSize(context, pStats.cacheSize + pStats.externalCacheSize);
                                    }
                                }
                            });
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("exception_cleaner", Log.getStackTraceString(e));
            }
        }

        /**
         * Returns true at the first running process that qualifies. It must be the main process of
         * a non-system package other than this app, with VmData in /proc/<pid>/status above its
         * VmSwap. Example: VmData 120000 kB and VmSwap 20000 kB qualify; a status without a VmSwap
         * line keeps swap at 0. A failure for one process is logged, and the next process is
         * tried.
         */
        private boolean isRunnedProcess(Context context) {
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager
                    .getRunningAppProcesses();

            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                try {
                    String packageName = processInfo.processName;
                    // Only a process named after the first package it hosts is examined, which
                    // leaves out an app's extra named processes.
                    if (packageName.equals(processInfo.pkgList[0]) && !packageName.equals(context.getPackageName())) {

                        // Read data and swap sizes of the process up to the VmSwap line
                        RandomAccessFile reader = new RandomAccessFile("/proc/" + processInfo.pid + "/status", "r");
                        String load = null;
                        int size = 0;
                        int swap = 0;
                        while ((load = reader.readLine()) != null) {
                            if (load.contains("VmData:")) {
                                // Takes the text between the first space and "kB", as in "VmData:
                                // 1234 kB", and trims it to the number.
                                String s = load.substring(load.indexOf(" ") + 1, load.indexOf("kB"));
                                size = Integer.parseInt(s.trim());
                            }
                            if (load.contains("VmSwap:")) {
                                String s = load.substring(load.indexOf(" ") + 1, load.indexOf("kB"));
                                swap = Integer.parseInt(s.trim());
                                break;
                            }
                        }
                        reader.close();
                        if (size > 0 && (size - swap) > 0) {
                            ApplicationInfo apInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                            if ((apInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                                return true;
                            }
                        }


                    }
                } catch (Exception e) {
                    Log.e("exception_cleaner", Log.getStackTraceString(e));
                }
            }
            return false;
        }

        /**
         * Maps the target activity and the low-battery flag to the action TransitionPushReceiver
         * handles, so a tap goes through that receiver rather than opening the activity directly.
         */
        private void showPush(Context context, String message, Class activityClass, boolean batterySmallFlag) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Intent intent = null;
            if (activityClass.getSimpleName().equals("BatterySaverActivity")) {
                if (batterySmallFlag) {
                    intent = new Intent(DATE_BATTERY_SMALL);
                } else {
                    intent = new Intent(DATE_BATTERY);
                }
            } else if (activityClass.getSimpleName().equals("ClearingCacheActivity")) {
                intent = new Intent(DATE_CLEARING_CACHE);
            }
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(context)
                            .setSmallIcon(R.drawable.metla)
                            .setContentTitle("Mobi Cleaner")
                            .setContentText(message);
            mBuilder.setContentIntent(pIntent);
            mNotificationManager.notify(10, mBuilder.build());
        }

    }
}
