/*
 * Helpers for a cache cleaner: scanning installed apps and their cache sizes, freeing cache
 * through hidden package manager methods reached by reflection, random scheduling times, size
 * formatting, root checks, and intents to install, uninstall, back up or show apps. Static state
 * is shared across calls: the scan list and its counters, the random generator, and a properties
 * file of cleaned apps whose values are timestamps. getInstalledApps reports each app's cache size
 * to an IAppInfo as the size callbacks arrive, and calls nextActivity when the last expected one
 * is in.
 */
package cache.system.cleaner.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.CachePackageDataObserver;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cache.system.cleaner.R;
import cache.system.cleaner.activities.FileManagerActivity;
import cache.system.cleaner.interfaces.IAppInfo;
import cache.system.cleaner.models.AppInfo;
import cache.system.cleaner.models.AppInfoAM;
import cache.system.cleaner.models.AppInstall;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Random;

public class AppUtils {

    /**
     * Filled by the size callbacks of getInstalledApps and returned as-is by getAppInfos, so
     * callers see a live list that the next scan clears.
     */
    private static List<AppInfo> appInfos = new ArrayList<AppInfo>();
    private static int countReceivedData = 0;
    private static int countNotSystemPackage = 0;
    private static int lastQueriedIndex = 0;
    private static Random random = null;
    /**
     * Loaded from propFile at each scan; keys are app names and values are times in milliseconds
     * until which an app's cache is reported as zero.
     */
    private static Properties propCleanedCache = new Properties();
    private static File propFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/clean",".mobi_list_cache_cleaned_apps.properties");
    private static long zeroCashProperty = 0l;
    private static final long CACHE_APP = Long.MAX_VALUE;

    private static final long MS_IN_DAY = 24 * 3600 * 1000; //24 hours

    private static final long CONT_TIME_ONE = 6 * 3600 * 1000; //6 hours
    private static final long LEFT_TIME_ONE = 8 * 3600 * 1000; //8 hours
    private static final long CONT_TIME_TWO = 7 * 3600 * 1000; //7 hours
    private static final long LEFT_TIME_TWO = 15 * 3600 * 1000; //15 hours

    /**
     * Gives a value from 0 to count-1 by folding negatives to positive before taking the
     * remainder; count must be above zero.
     */
    public static int getRandomNumber(int count){
        if(random == null){
            random = new Random();
        }
        int temp = random.nextInt();
        if(0 > temp){
            temp = -temp;
        }
        return temp % count;
    }

    /**
     * Picks a moment on the next day, counted from the epoch in whole 24-hour steps, so in UTC.
     * With the date flag set, the result is 8 h plus up to 6 h after that day's start, between
     * 08:00 and 14:00; otherwise it is 15 h plus up to 7 h, between 15:00 and 22:00. setDateFlag
     * is called after either branch.
     */
    public static long getRandomTime(){
        if(random == null){
            random = new Random();
        }
        long temp = random.nextLong();
        if(0 > temp){
            temp = -temp;
        }
        long result;
        if(SharedPreferencesFile.getDateFlag()){
            result = (new Date().getTime() / MS_IN_DAY + 1) * MS_IN_DAY + (temp % CONT_TIME_ONE) + LEFT_TIME_ONE;
        }
        else{
            result = (new Date().getTime() / MS_IN_DAY + 1) * MS_IN_DAY + (temp % CONT_TIME_TWO) + LEFT_TIME_TWO;
        }
        SharedPreferencesFile.setDateFlag();
        return result;
    }

    public static String getRandomTimeBatteryOptimizate(Context context, int procentBattery){
        if(random == null){
            random = new Random();
        }
        // Integer arithmetic runs before the cast. At 50 percent, 50*1440/100 is 720, and a factor
        // of 15 gives 720*15/100 = 108 minutes. Then hours is 1 and minutes is (1 - 1.8)*60 = -48,
        // folded to 48, giving "1" + hours label + " 48 " + minutes label. Zero minutes print as
        // "00".
        double time = (procentBattery*1440/100)*(random.nextInt(10)+10)/100;
        int hours = (int)time/60;
        int minutes = (int)(((int)time/60 - time/60.0)*60.0);
        if(0 > minutes){
            minutes = -minutes;
        }
        return ((hours > 0) ? hours + context.getString(R.string.hours) + " " : "") +
                ((minutes > 0) ? minutes + " " : "00 ")+ context.getString(R.string.minutes);
    }

    /**
     * Synchronized on the class, like the size callbacks' counting below: a callback that comes
     * while the loop still runs waits for it, so the end of the scan is seen exactly once.
     */
    public static synchronized void getInstalledApps(final Context context, final IAppInfo iAppInfo, final View finalView) {
        // The counters and the list are reset first, because the size callbacks rely on them to
        // know when every requested package has answered.
        countNotSystemPackage = 0;
        countReceivedData = 0;
        appInfos.clear();
        // A missing or unreadable properties file is only logged, and load adds to whatever the
        // Properties already hold from earlier scans.
        try (FileInputStream in = new FileInputStream(propFile)) {
            propCleanedCache.load(in);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        lastQueriedIndex = 0;
        try{
            // Only apps with a launcher activity are scanned; an app with several such activities
            // is queried once per activity.
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            List<ResolveInfo> packs = context.getPackageManager().queryIntentActivities(mainIntent, 0);

            for (int i = 0; i < packs.size(); i++) {
                lastQueriedIndex = i;
                ResolveInfo p = packs.get(i);
                final String packageName = p.activityInfo.applicationInfo.packageName;
                if (!(isSystemPackage(p))) {
                    countNotSystemPackage++;
                    try {
                        final AppInfo appInfo = new AppInfo();
                        Drawable icon = p.activityInfo.loadIcon(context.getPackageManager());
                        appInfo.setIcon(icon);
                        PackageManager pm = context.getPackageManager();
                        appInfo.setNameApp(getNameAppPackage(context, packageName));

                        // getPackageSizeInfo is a hidden PackageManager method, so it is looked up
                        // by reflection; its result comes later through the observer.
                        Method getPackageSizeInfo = pm.getClass().getMethod(
                                "getPackageSizeInfo", String.class,
                                IPackageStatsObserver.class);

                        getPackageSizeInfo.invoke(pm, packageName,
                                new IPackageStatsObserver.Stub() {
                                    @Override
                                    public void onGetStatsCompleted(
                                            PackageStats pStats, boolean succeeded)
                                            throws RemoteException {
                                        appInfo.setPackageStats(pStats);
                                        // The app's own package is counted as answered but is not
                                        // listed or reported.
                                        if (!(packageName.equals(context.getPackageName()))) {
                                            synchronized (appInfos) {
                                                appInfos.add(appInfo);
                                            }
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            // If the recorded time is still in the future, the app
                                            // counts as recently cleaned and zero is reported;
                                            // otherwise, or with no record, cache plus external
                                            // cache is reported.
                                            if(propCleanedCache.containsKey(appInfo.getNameApp())){
                                                if(Long.parseLong(propCleanedCache.get(appInfo.getNameApp()).toString())
                                                        > new Date().getTime()){
                                                    iAppInfo.updateProgress(zeroCashProperty);
                                                }
                                                else{
                                                    iAppInfo.updateProgress(pStats.cacheSize + pStats.externalCacheSize);
                                                }
                                            }
                                            else{
                                                iAppInfo.updateProgress(
                                                        pStats.cacheSize + pStats.externalCacheSize);
                                            }
                                        }
                                        synchronized (AppUtils.class) {
                                            countReceivedData++;
                                            // The scan is complete when every non-system package
                                            // has answered and the loop has reached the last
                                            // launcher entry, so an early callback can't end it
                                            // while packages remain unqueried.
                                            if ((countNotSystemPackage == countReceivedData)&&(lastQueriedIndex == packs.size()-1)) {
                                                if (iAppInfo != null) {
                                                    iAppInfo.nextActivity();
                                                }
                                            }
                                        }
                                    }
                                });
                    } catch (Exception e) {
                        // This package will not call back: it counts as answered, so the scan
                        // goes on and still ends.
                        Log.e("exception_cleaner", Log.getStackTraceString(e));
                        countReceivedData++;
                    }
                }
            }
        }catch(Exception e){
            Log.e("exception_cleaner", Log.getStackTraceString(e));
            // Zeroing both counters keeps the check below from firing after a failed query.
            countNotSystemPackage = 0;
            countReceivedData = 0;
        }
        // Covers the case where all answers or failures were counted before the loop ended; a scan
        // with no non-system package never calls nextActivity here.
        if ((countNotSystemPackage == countReceivedData)
                && (countNotSystemPackage > 0) && (countReceivedData > 0)) {
            iAppInfo.nextActivity();
        }

    }

    public static String getNameAppPackage(Context context, String packageName)
            throws PackageManager.NameNotFoundException {

        final PackageManager pm = context.getPackageManager();

        ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);

        return ((ai != null) ? pm.getApplicationLabel(ai) : "").toString();
    }

	public static List<AppInfo> getAppInfos() {
		return appInfos;
	}

    /**
     * Copies the entries of FileManagerActivity.appInfosAM whose install location isn't -1; if
     * that list is null, the result is empty.
     */
    public static List<AppInfoAM> getTransferAppInfos() {
        List<AppInfoAM> transferApp = new ArrayList<AppInfoAM>();
        if (FileManagerActivity.appInfosAM != null) {
            for (AppInfoAM appInfo : FileManagerActivity.appInfosAM) {
                if(!(appInfo.getInstallLocation() == -1)){
                    transferApp.add(appInfo);
                }
            }
        }
        return transferApp;
    }

    public static boolean isSystemPackage(ResolveInfo ri) {
        return (ri.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    private static CachePackageDataObserver mClearCacheObserver;

    /**
     * Calls the hidden freeStorageAndNotify with Long.MAX_VALUE as the amount to free, asking for
     * as much cache as can be freed. The one observer is created lazily and reused. The request
     * names no package.
     */
    public static void clearCache(PackageManager mPM) throws Exception {
        if (mClearCacheObserver == null) {
            mClearCacheObserver = new CachePackageDataObserver();
        }
        Class[] classes = new Class[] { long.class, IPackageDataObserver.class };
        Long maxSize = Long.MAX_VALUE;
        Method freeStorageMethod = mPM.getClass().getMethod(
                "freeStorageAndNotify", classes);
        freeStorageMethod.invoke(mPM, maxSize, mClearCacheObserver);
    }

	public static String formatSizeApp(long size) {
		double result = size;
		String[] nameType = { "B", "KB", "MB", "GB", " TB" };
		int i = 0;
		// Divides by 1024 while the next step stays above 1. For example, 1536 gives 1.5 and index
		// 1, printed as "1.5KB"; exactly 1024 is not divided and prints as "1,024.0B". The comma
		// grouping follows the default locale.
		while (result > 1 && result / 1024 > 1) {
			result = result / 1024;
			i++;
		}
        return String.format("%1$,.1f",result) + nameType[i];
	}

    public static void transferApp(Context context, String packageName) {

        Uri packageUri = Uri.parse("package:" + packageName);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Deletes children depth-first and stops at the first failure, returning false with the rest
     * left in place; a null argument gives false. Being static synchronized, it shares the class
     * lock with getInstalledApps.
     */
    public static synchronized boolean deleteDir(File dir) throws Exception {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            boolean success;
            for (int i = 0; i < children.length; i++) {
                success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir != null && dir.delete();
    }

    /**
     * Treats the package as installed when the lookup succeeds; only NameNotFoundException means
     * it is not installed.
     */
    public static boolean appInstalledOrNot(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        boolean appInstalled;
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            appInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            appInstalled = false;
        }
        return appInstalled;
    }

    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    /**
     * Reports root when any of the listed su paths exists or when running which su prints a line;
     * any error in the second check counts as not rooted.
     */
    public static boolean isDeviceRooted() {
        return checkRootMethod2() || checkRootMethod3();
    }

    private static boolean checkRootMethod2(){
        String[] paths = { "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su" };
        for (String path : paths) {
            if (new File(path).exists()) return true;
        }
        return false;
    }

    private static boolean checkRootMethod3(){
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[] { "/system/xbin/which", "su" });
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    process.getInputStream()));
            return in.readLine() != null;
        } catch (Throwable t) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }

    public static void deleteApp(Context context, AppInfoAM appInfo){
        Uri packageUri = Uri.parse("package:" + appInfo.getPackageName());
        Intent uninstallIntent =
                new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);
        context.startActivity(uninstallIntent);
    }

    /**
     * Called off the UI thread, so the toast is posted to the main looper.
     */
    public static void backupApp(final Context context, AppInfoAM appInfo, File backupDir) throws IOException {
        // The archive is copied into backupDir under the app's name plus .apk; a missing source
        // file does nothing and reports nothing.
        File apkFile = new File(appInfo.getPublicSourceDir());
        if(apkFile.exists()){
            InputStream in = new FileInputStream(apkFile);
            OutputStream out = null;
            try {
                out = new FileOutputStream(backupDir + "/" + appInfo.getNameApp() + ".apk");
                copyFile(in, out);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, context.getString(R.string.label_backup_made_successfully), Toast.LENGTH_LONG).show();
                    }
                });
                out.flush();
            } finally {
                in.close();
                if (out != null)
                    out.close();
            }
        }
    }

    /**
     * Opens the target package's context to reach its external cache folder and deletes it, then
     * sends the storage-wide free request through that context's package manager.
     */
    public static void deleteCache(Context context, AppInfo appInfo) throws Exception {
        Context packageContext = context.createPackageContext(appInfo.getPackageStats().packageName,
                Context.CONTEXT_IGNORE_SECURITY);

        PackageManager packageManager = packageContext.getPackageManager();

        File fileDir = packageContext.getExternalCacheDir();

        deleteDir(fileDir);
        clearCache(packageManager);
    }

    public static void installApp(Context context, AppInstall appInstall) {
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
        File file = appInstall.getFileInstall();
        Uri data = Uri.fromFile(file);
        intent.setDataAndType(data, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static ApplicationInfo getArchiveInfo(Context context, String path){
        ApplicationInfo applicationInfo = null;
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
        if(packageInfo != null){
            applicationInfo = packageInfo.applicationInfo;
            // Setting sourceDir and publicSourceDir to the archive path lets loadIcon and
            // loadLabel read resources from the file; the result is null when the archive can't be
            // parsed.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
                applicationInfo.sourceDir = path;
                applicationInfo.publicSourceDir = path;
            }
        }
        return applicationInfo;
    }

    /**
     * A missing total size counts as 1, so such entries sort just above a size of zero.
     */
    public static long getTotalSizeApp(AppInfoAM o) {
        return o.getTotalSize()==null?1:o.getTotalSize();
    }

}
