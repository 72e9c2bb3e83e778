/*
 * Lists launchable, non-system apps other than this one in a tabbed pager. onCreate themes the
 * screen, may show an ad and starts a loading animation. It then either reuses the static
 * appInfosAM list or rebuilds it through getInstalledApps. That method posts a delayed runnable
 * which scans launcher activities, builds one entry per hit, then asks the package manager for
 * each entry's size. Size callbacks raise countIteration, and the last one installs the pager
 * adapter. The AppInstallingReceiver flag forces a rebuild and is cleared once the pager shows.
 */
package cache.system.cleaner.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cache.system.cleaner.R;
import cache.system.cleaner.adapters.ManagerFilePagerAdapter;
import cache.system.cleaner.interfaces.Constants;
import cache.system.cleaner.models.AppInfoAM;
import cache.system.cleaner.receivers.AppInstallingReceiver;
import cache.system.cleaner.utils.AppUtils;
import cache.system.cleaner.utils.CrashReportHandler;
import cache.system.cleaner.utils.HelperFullScreen;
import cache.system.cleaner.utils.SharedPreferencesFile;

import com.inappertising.ads.SDKManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * An activity for displaying the applications installed on the device
 */
public class FileManagerActivity extends BaseActivity
        implements Constants {

    /**
     * List of non-system launchable applications on the device
     */
    @SuppressWarnings("WeakerAccess")
    public static List<AppInfoAM> appInfosAM;

    /**
     * ViewPager containing the application manager pages
     */
    private ViewPager managerFilePager;

    /**
     * ImageView with load animation before displaying the ViewPager
     */
    private ImageView loadingAppManager;

    /**
     * Interface for displaying the select tabs of the viewPager
     */
    private TabLayout tabLayout;

    /**
     * Iteration counter to fill the {@link #appInfosAM} with application data
     */
    private int countIteration = 0;

    /**
     * {@link Handler} to start loading the application data after a short delay
     */
    private static Handler handler;

    /**
     * The runnable for {@link #handler}
     */
    private Runnable runnable;

    /**
     * Animation for ImageView - loadingAppManager
     */
    private AnimationDrawable animationDrawable;

    /**
     * The selected app theme from the {@link SharedPreferencesFile}
     */
    private int numberTheme;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CrashReportHandler.attach(this);
        setContentView(R.layout.activity_manager_file);
        Toolbar toolbar = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.label_apps_manager));
        // This index selects entries from the theme arrays used below, so it must lie within the
        // bounds of each of them.
        numberTheme = SharedPreferencesFile.getNumberThemeApp();
        // Views must be looked up before loadingAppManager and tabLayout are used, or they would
        // still be null.
        initView();
        showFullscreenAd();
        loadingAppManager.setVisibility(View.VISIBLE);
        loadingAppManager.setBackgroundResource(SPLASH_ANIMATION[numberTheme]);
        // The cast holds only if the SPLASH_ANIMATION resource for this theme is an animation
        // drawable.
        animationDrawable = (AnimationDrawable) loadingAppManager.getBackground();
        animationDrawable.start();
        SharedPreferencesFile.initSharedReferences(this);
        // Each time this screen opens, the selected app is reset to no package ("") and index -1.
        SharedPreferencesFile.setVariableAppPackageName("");
        SharedPreferencesFile.setNumberVariableApp(-1);
        // The completion check in the size callbacks compares against this counter, so it starts
        // from zero for each load.
        countIteration = 0;
        setStyleApp();
        // A rebuild happens when no list is cached, the cached list is empty, or the receiver flag
        // is set. Otherwise the cached list is shown at once, with no scan.
        if (appInfosAM == null || appInfosAM.size() == 0 || AppInstallingReceiver.isFlagInstallDelete()) {
            loadingAppManager.setVisibility(View.VISIBLE);
            getInstalledApps(this);
        } else {
            AppInstallingReceiver.setFlagInstallDelete(false);
            loadingAppManager.setVisibility(View.GONE);
            managerFilePager.setAdapter(new ManagerFilePagerAdapter(getSupportFragmentManager(), FileManagerActivity.this));
            managerFilePager.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(managerFilePager);
            tabLayout.setVisibility(View.VISIBLE);
            // Up to four pages on each side of the current one stay alive instead of being rebuilt
            // on swipe.
            managerFilePager.setOffscreenPageLimit(4);
        }
    }

    /**
     * Sets the color scheme for the activity
     */
    private void setStyleApp() {
        // The window, root, app bar and tab indicator colours all come from the same theme index.
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(COLOR_GLOB_MAIN[numberTheme]));
        findViewById(R.id.root).setBackgroundResource(BG_APP_FUNCTION[numberTheme]);
        findViewById(R.id.appBar).setBackgroundResource(COLOR_MAIN_APP_BAR[numberTheme]);
        try {
            // The indicator colour is set through private support-library members found by name.
            // Any lookup or invoke failure only prints a stack trace, and the tabs keep their
            // default colour.
            Field field = TabLayout.class.getDeclaredField("mTabStrip");
            field.setAccessible(true);
            Object tabStrip = field.get(tabLayout);
            Class<?> tabStripClass = Class.forName("android.support.design.widget.TabLayout$SlidingTabStrip");
            Method method = tabStripClass.getDeclaredMethod("setSelectedIndicatorColor", int.class);
            method.setAccessible(true);
            method.invoke(tabStrip, getResources().getColor(COLOR_ACCENT[numberTheme]));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a full-screen advertisement
     */
    private void showFullscreenAd() {
        // The counter rises on every open. The ad shows on opens 3, 6, 9 and so on, and only while
        // HelperFullScreen.isFullScreen is true. Showing it clears that flag, so later multiples
        // of three show nothing until the flag is set again.
        SharedPreferencesFile.setCountStartedAppManager(SharedPreferencesFile.getCountStartedAppManager() + 1);
        if (SharedPreferencesFile.getCountStartedAppManager() % 3 == 0 && HelperFullScreen.isFullScreen) {
            HelperFullScreen.isFullScreen = false;
            SDKManager.get().showFullscreenAd(this);
        }
    }

    /**
     * Closing a dialog on this screen triggers no action.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    /**
     * Initializes the views
     */
    private void initView() {
        loadingAppManager = (ImageView) findViewById(R.id.loading_apps_manager);
        managerFilePager = (ViewPager) findViewById(R.id.manager_file_pager);
        // Taps on the menu icon are delivered to this activity as the click listener.
        findViewById(R.id.icon_menu).setOnClickListener(this);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
    }

    /**
     * Obtains information about applications installed on the device
     * and fills the {@link #appInfosAM} with applications data
     */
    @SuppressWarnings("WeakerAccess")
    public void getInstalledApps(final Context context) {

        // The handler binds to the calling thread's looper, which is the main thread when called
        // from onCreate. The scan below and the empty-list view updates therefore run on the UI
        // thread.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // A fresh list replaces the static one, so entries from an earlier load are
                // dropped even if this scan fails.
                appInfosAM = new ArrayList<>();
                try {
                    Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
                    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // Results come one per launcher activity, not per package, so a package with
                    // two launcher activities is added twice.
                    List<ResolveInfo> packs = context.getPackageManager().queryIntentActivities(mainIntent, 0);
                    if (packs != null && packs.size() > 0) {
                        for (int i = 0; i < packs.size(); i++) {
                            try {
                                ResolveInfo resolveInfo = packs.get(i);
                                String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
                                // System packages, as judged by AppUtils, and this app's own
                                // package are skipped.
                                if (AppUtils.isSystemPackage(resolveInfo) || packageName.equals(context.getPackageName())) {
                                    continue;
                                }
                                PackageManager packageManager = context.getPackageManager();
                                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
                                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                                AppInfoAM appInfoAM = new AppInfoAM();
                                appInfoAM.setDateInstall(new Date(packageInfo.firstInstallTime));
                                appInfoAM.setPackageName(packageName);
                                // The icon comes from the launcher activity, which can differ from
                                // the application icon.
                                appInfoAM.setIconApp(resolveInfo.activityInfo.loadIcon(context.getPackageManager()));
                                appInfoAM.setPublicSourceDir(applicationInfo.publicSourceDir);
                                // Below API 21 the install location is never set and keeps
                                // AppInfoAM's default.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    appInfoAM.setInstallLocation(packageInfo.installLocation);
                                }
                                String title = packageManager.getApplicationLabel(applicationInfo).toString();
                                appInfoAM.setNameApp(title);
                                // Every entry starts unselected.
                                appInfoAM.setCheck(false);
                                appInfosAM.add(appInfoAM);
                            } catch (Exception e) {
                                // A package that fails its lookup is left out; the scan goes on.
                                Log.e("exception_cleaner", Log.getStackTraceString(e));
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failed launcher query stops the scan, but entries added so far are kept.
                    Log.e("exception_cleaner", Log.getStackTraceString(e));
                }
                if (appInfosAM != null && appInfosAM.size() > 0) {
                    for (int i = 0; i < appInfosAM.size(); i++) {
                        final int finalI = i;
                        // Each observer captures its own list index, so callbacks arriving in any
                        // order update the right entry.
                        final IPackageStatsObserver.Stub observer = new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(final PackageStats packageStats,
                                                            boolean succeeded) throws RemoteException {
                                // For example, 2 MB of cache plus 1 MB of external cache gives 3
                                // MB, and the total adds code, external code and data on top of
                                // that.
                                final long totalSizeCache = packageStats.cacheSize + packageStats.externalCacheSize;
                                final long totalSizeData = packageStats.dataSize + packageStats.externalDataSize;
                                final long totalSizeApps = packageStats.codeSize + packageStats.externalCodeSize + totalSizeData + totalSizeCache;
                                // Callbacks may come on several binder threads at once.
                                synchronized (appInfosAM) {
                                    appInfosAM.get(finalI).setTotalSize(totalSizeApps);
                                    // With five apps, the fifth callback, whichever package it
                                    // belongs to, makes the count equal the size and triggers the
                                    // pager setup once.
                                    countIteration++;
                                    if (countIteration == appInfosAM.size()) {
                                        // The callbacks do not run on the UI thread, so the view
                                        // changes are posted to it.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                AppInstallingReceiver.setFlagInstallDelete(false);
                                                loadingAppManager.setVisibility(View.GONE);
                                                managerFilePager.setAdapter(new ManagerFilePagerAdapter(getSupportFragmentManager(), FileManagerActivity.this));
                                                managerFilePager.setVisibility(View.VISIBLE);
                                                tabLayout.setupWithViewPager(managerFilePager);
                                                tabLayout.setVisibility(View.VISIBLE);
                                                managerFilePager.setOffscreenPageLimit(4);
                                            }
                                        });
                                    }
                                }
                            }
                        };
                        try {
                            // getPackageSizeInfo is looked up by name with a (String,
                            // IPackageStatsObserver) signature and returns at once. Its result
                            // arrives later through the observer.
                            final Method getPackageSizeInfo = context.getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                            getPackageSizeInfo.invoke(context.getPackageManager(), appInfosAM.get(i).getPackageName(), observer);
                        } catch (Exception e) {
                            Log.e("exception_cleaner", Log.getStackTraceString(e));
                            // No callback comes for a failed query: it is answered here with no
                            // sizes, so the count still reaches the list size and the pager shows.
                            try {
                                observer.onGetStatsCompleted(new PackageStats(appInfosAM.get(i).getPackageName()), false);
                            } catch (RemoteException remoteException) {
                                Log.e("exception_cleaner", Log.getStackTraceString(remoteException));
                            }
                        }
                    }
                } else {
                    // With no apps found, an empty pager is shown immediately and no sizes are
                    // queried.
                    AppInstallingReceiver.setFlagInstallDelete(false);
                    loadingAppManager.setVisibility(View.GONE);
                    managerFilePager.setAdapter(new ManagerFilePagerAdapter(getSupportFragmentManager(), FileManagerActivity.this));
                    managerFilePager.setVisibility(View.VISIBLE);
                    tabLayout.setupWithViewPager(managerFilePager);
                    tabLayout.setVisibility(View.VISIBLE);
                    managerFilePager.setOffscreenPageLimit(4);
                }
            }
        };
        // The 200 ms delay lets onCreate return and the loading animation appear before the scan
        // starts.
        handler.postDelayed(runnable, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (animationDrawable != null)
            animationDrawable.stop();
        if (handler != null) {
            // Passing null removes every pending message on this handler, including the delayed
            // scan if it has not run yet. The handler is static, so only the most recently created
            // one is cleared.
            handler.removeCallbacksAndMessages(runnable);
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    protected void onResume() {
        // This screen's simple class name is recorded as the open activity on every resume, before
        // the superclass runs.
        SharedPreferencesFile.setCurrentOpenActivityName(FileManagerActivity.class.getSimpleName());
        super.onResume();
    }
}
