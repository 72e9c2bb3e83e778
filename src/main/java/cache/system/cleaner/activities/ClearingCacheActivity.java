/*
 * Scans installed apps for cache, lists each app that has some, and lets the user clear the
 * checked ones or clear one app at a time. onCreate loads a properties file of per-app waiting
 * times from external storage, then either shows the all-clear screen at once or starts
 * AppUtils.getInstalledApps on a single worker thread. Sizes come back through updateProgress and
 * the end of the scan through nextActivity; both post to the UI thread, where scanAppCache builds
 * one checked row per eligible app. The fields totalSizeCacheDevice, resultSizeCache, countApp and
 * countCheckApp hold the shared state that the click handlers, the onResume check and the
 * countdown animation all read and change. Clearing stores a one-hour wait per app, runs a
 * countdown animation, may show an app wall, and then finishes the activity.
 */
package cache.system.cleaner.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.RemoteException;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cache.system.cleaner.R;
import cache.system.cleaner.analytics.AnalyticsHelper;
import cache.system.cleaner.dialogs.DialogUtils;
import cache.system.cleaner.interfaces.Constants;
import cache.system.cleaner.interfaces.EventConstants;
import cache.system.cleaner.interfaces.IAppInfo;
import cache.system.cleaner.models.AppInfo;
import cache.system.cleaner.utils.AppUtils;
import cache.system.cleaner.utils.ConnectivityHelper;
import cache.system.cleaner.utils.CrashReportHandler;
import cache.system.cleaner.utils.HelperFullScreen;
import cache.system.cleaner.utils.SharedPreferencesFile;

import com.inappertising.ads.SDKManager;
import com.inappertising.ads.tracking.ModernTracker;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Receives scan results through the IAppInfo callbacks updateProgress and nextActivity, and
 * handles clicks on the global checkbox and the clear button itself.
 */
public class ClearingCacheActivity extends BaseActivity implements View.OnClickListener, IAppInfo, EventConstants, Constants {

    //widget for the action bar
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private Button clearJunk;
    private ImageView loadingAppManager;
    private TextView labelAllClear;

    /**
     * Ticks elapsed in the clean animation, used as a percentage in onTick.
     */
    private int countTick = 0;
    /**
     * Number of listed rows whose checkbox is ticked; every row starts checked, so this begins
     * equal to countApp.
     */
    private int countCheckApp = 0;
    /**
     * Number of rows still listed; it drops when a row is cleared through the onResume check, but
     * not when the clear button hides rows.
     */
    private int countApp = 0;
    private boolean flagStopGraphics;
    private boolean isFinishMetod = false;

    //size cache on the device
    private long totalSizeCacheDevice;
    /**
     * Starts as the view found in initViewElement and is handed to the scan; each buildListJunk
     * call then points it at the size label of the row just built.
     */
    private TextView totalSizeAppCache;
    private TextView totalSizeCacheView;
    private LinearLayout listApp;
    private LinearLayout cardSystemCache;

    //block updates for system
    private CheckBox globalCheckSystem;
    private TextView systemSizeCache;
    private LinearLayout layoutListSystemCache;

    private LinearLayout footerLayoutNavigation;
    private AnimationDrawable animationDrawable;
    /**
     * Only the apps that got a row; it stays null until scanAppCache runs, and the global checkbox
     * listener is only attached after that.
     */
    private List<AppInfo> listAppCache;
    /**
     * Row the user tapped last, kept for the onResume check; it is static, so it is shared by
     * every instance and is set to null in onDestroy.
     */
    private static View clearViewCache;

    private int numberTheme;
    /**
     * Bytes currently selected for clearing; during the scan it mirrors totalSizeCacheDevice, and
     * afterwards the checkboxes add to it or subtract from it.
     */
    private long resultSizeCache;
    private LayoutInflater inflater;
    private CountDownTimer timerAnimation;
    private View itemAppCache;
    /**
     * Folder named clean in external storage, created only when the first cleaning saves the
     * waiting-time file.
     */
    private File fileDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/clean");
    /**
     * Maps each cleaned app name to a millisecond time before which scanAppCache leaves that app
     * out.
     */
    private File propFile = new File(fileDir, ".mobi_list_cache_cleaned_apps.properties");
    private Properties propCleanedCache = new Properties();
    /**
     * Kept so onDestroy can cancel the scan with an interrupt.
     */
    private Future longRunningTaskFuture;
    private Runnable runnable;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On the first run the file does not exist; the exception is caught and the properties
        // stay empty, so every app is eligible.
        try (FileInputStream in = new FileInputStream(propFile)) {
            propCleanedCache.load(in);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.clearing_cache);
        numberTheme = SharedPreferencesFile.getNumberThemeApp();
        CrashReportHandler.attach(this);

        //init toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(getString(R.string.label_standard_junk));
        SharedPreferencesFile.initSharedReferences(this);

        // Sends an analytics event only while the stored push flag is set; onDestroy clears that
        // flag.
        if (SharedPreferencesFile.getPushActivityCache()) {
            ModernTracker.getInstance(ClearingCacheActivity.this).sendEvent(PUSH_SHOWS_ACTIVITY_CACHE, AnalyticsHelper.constructParams(ClearingCacheActivity.this));
        }

        initViewElement();

        showFullscreenAd();

        // Nothing has been added to the total yet and flagStopGraphics is false, so this paints
        // the lowest size band.
        colorLoadingCache(0);
        //if the cache was already cleaned, show the result screen right away
        if (totalSizeCacheDevice <= 0 && SharedPreferencesFile.isClearingCache()) {
            workTotalCache();
        } else {
            //start scan application
            ExecutorService threadPoolExecutor = Executors.newSingleThreadExecutor();
            runnable = new Runnable() {
                @Override
                public void run() {
                    AppUtils.getInstalledApps(ClearingCacheActivity.this, ClearingCacheActivity.this, totalSizeAppCache);
                }
            };

            // The Future is kept because onDestroy cancels the scan through it.
            longRunningTaskFuture = threadPoolExecutor.submit(runnable);
            // The worker thread ends once the scan is done.
            threadPoolExecutor.shutdown();
            // The themed loading animation runs until nextActivity hides it in loadingDataView.
            loadingAppManager = (ImageView) findViewById(R.id.loading_apps_manager);
            loadingAppManager.setBackgroundResource(SPLASH_ANIMATION[numberTheme]);
            animationDrawable = (AnimationDrawable) loadingAppManager.getBackground();
            animationDrawable.start();
            loadingAppManager.setVisibility(View.VISIBLE);
        }
    }

    private void showFullscreenAd() {

        // The counter rises on each creation; for example, counts 3, 6 and 9 can show an ad, but
        // only while isFullScreen is true, and it is set to false as soon as an ad is shown.
        SharedPreferencesFile.setCountStartedScanCache(SharedPreferencesFile.getCountStartedScanCache()+1);
        if(SharedPreferencesFile.getCountStartedScanCache() % 3 == 0) {
            if(HelperFullScreen.isFullScreen) {
                HelperFullScreen.isFullScreen = false;
                //show full screen ad on every third scan
                SDKManager.get().showFullscreenAd(this);
            }

        }
    }

    /**
     * Method to find all the view elements of the activity and apply the theme
     */
    private void initViewElement() {
        // Left false so colorLoadingCache keeps repainting the bars while sizes arrive.
        flagStopGraphics = false;
        findViewById(R.id.icon_menu).setOnClickListener(this);
        clearJunk = (Button) findViewById(R.id.clear_junk);
        toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appBar);
        footerLayoutNavigation = (LinearLayout) findViewById(R.id.footer_layout_navigation);

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listApp = (LinearLayout) findViewById(R.id.list_app);
        totalSizeAppCache = (TextView) findViewById(R.id.total_size_app_cache);
        totalSizeCacheView = (TextView) findViewById(R.id.total_size_cache_device);
        cardSystemCache = (LinearLayout) findViewById(R.id.card_system_cache);
        globalCheckSystem = (CheckBox) findViewById(R.id.global_check_system);
        systemSizeCache = (TextView) findViewById(R.id.system_size_cache);
        layoutListSystemCache = (LinearLayout) findViewById(R.id.layout_list_system_cache);
        labelAllClear = (TextView) findViewById(R.id.label_all_is_clear);
        setStyleApp();
    }

    /**
     * Every style array is indexed by numberTheme, so the stored theme number must be a valid
     * index in all of them.
     */
    private void setStyleApp() {

        getWindow().getDecorView().setBackgroundColor(getResources().getColor(COLOR_MAIN_APP_BAR[numberTheme]));
        footerLayoutNavigation.setBackgroundResource(COLOR_GLOB_MAIN[numberTheme]);
        cardSystemCache.setBackgroundColor(getResources().getColor(COLOR_HEADER_BLOCK[numberTheme]));
        layoutListSystemCache.setBackgroundResource(COLOR_GLOB_MAIN[numberTheme]);
        listApp.setBackgroundResource(COLOR_GLOB_MAIN[numberTheme]);
        ((TextView) findViewById(R.id.label_system_cache)).setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        ((TextView) findViewById(R.id.system_size_cache)).setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        globalCheckSystem.setButtonDrawable(CHECKBOX_THEME[numberTheme]);
    }

    /**
     * Method to set the scanned data to the view
     */
    private void loadingDataView() {
        // Set before the colorLoadingCache call below, so that call matches no branch and the bars
        // keep the colour they had at the end of the scan.
        flagStopGraphics = true;
        findViewById(R.id.header).setBackgroundResource(COLOR_GLOB_MAIN[numberTheme]);
        findViewById(R.id.root).setBackgroundResource(COLOR_GLOB_MAIN[numberTheme]);
        footerLayoutNavigation.setBackgroundResource(COLOR_GLOB_MAIN[numberTheme]);
        // loadingAppManager is only assigned in the scan branch of onCreate, which is the only
        // path that leads here through nextActivity.
        loadingAppManager.setVisibility(LinearLayout.GONE);
        animationDrawable.stop();
        // Rows must exist before the global checkbox listener is attached, because that listener
        // walks listAppCache.
        scanAppCache();
        colorLoadingCache(totalSizeCacheDevice);
        footerLayoutNavigation.setVisibility(LinearLayout.VISIBLE);
        findViewById(R.id.header).setVisibility(LinearLayout.VISIBLE);
        globalCheckSystem.setOnClickListener(this);
        cardSystemCache.setVisibility(LinearLayout.VISIBLE);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(getResources().getColor(COLOR_TEMP_CPU[numberTheme]));
        //setBackground is available from API 16
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            clearJunk.setBackgroundDrawable(drawable);
        } else {
            clearJunk.setBackground(drawable);
        }
        clearJunk.setOnClickListener(this);
        clearJunk.setVisibility(LinearLayout.VISIBLE);
        footerLayoutNavigation.setVisibility(LinearLayout.VISIBLE);
        // Every row starts checked, so the header and the system size both show the full device
        // total.
        totalSizeCacheView.setText(AppUtils.formatSizeApp(totalSizeCacheDevice));
        systemSizeCache.setText(totalSizeCacheView.getText());
    }

    /**
     * Method control change color dynamics
     *
     * @param totalSizeCache the total size of the cache
     */
    private void colorLoadingCache(long totalSizeCache) {

        // The bands are under 41,943,040 bytes, under 104,857,600, under 157,286,400 and at least
        // that; for example 50,000,000 bytes falls in the second band. A negative total skips the
        // first band and lands in the second. Once flagStopGraphics is true, no branch matches.
        if (totalSizeCache >= 0 && totalSizeCache < 83886080 / 2 && !flagStopGraphics) {
            toolbar.setBackgroundResource(COLOR_PERCENT_LOAD_RAM_BACKGROUND[numberTheme]);
            appBarLayout.setBackgroundResource(COLOR_PERCENT_LOAD_RAM_BACKGROUND[numberTheme]);
            findViewById(R.id.root).setBackgroundResource(COLOR_PERCENT_LOAD_RAM_BACKGROUND[numberTheme]);
            findViewById(R.id.header).setBackgroundResource(COLOR_PERCENT_LOAD_RAM_BACKGROUND[numberTheme]);
        } else if (totalSizeCache < 209715200 / 2 && !flagStopGraphics) {
            toolbar.setBackgroundResource(COLOR_TEMP_CPU[numberTheme]);
            appBarLayout.setBackgroundResource(COLOR_TEMP_CPU[numberTheme]);
            findViewById(R.id.root).setBackgroundResource(COLOR_TEMP_CPU[numberTheme]);
            findViewById(R.id.header).setBackgroundResource(COLOR_TEMP_CPU[numberTheme]);
        } else if (totalSizeCache < 314572800 / 2 && !flagStopGraphics) {
            toolbar.setBackgroundResource(COLOR_PERCENT_LOAD_MEMORY_BACKGROUND[numberTheme]);
            appBarLayout.setBackgroundResource(COLOR_PERCENT_LOAD_MEMORY_BACKGROUND[numberTheme]);
            findViewById(R.id.root).setBackgroundResource(COLOR_PERCENT_LOAD_MEMORY_BACKGROUND[numberTheme]);
            findViewById(R.id.header).setBackgroundResource(COLOR_PERCENT_LOAD_MEMORY_BACKGROUND[numberTheme]);
        } else if (totalSizeCache >= 314572800 / 2 && !flagStopGraphics) {
            toolbar.setBackgroundResource(COLOR_CPU_BACKGROUND[numberTheme]);
            appBarLayout.setBackgroundResource(COLOR_CPU_BACKGROUND[numberTheme]);
            findViewById(R.id.root).setBackgroundResource(COLOR_CPU_BACKGROUND[numberTheme]);
            findViewById(R.id.header).setBackgroundResource(COLOR_CPU_BACKGROUND[numberTheme]);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Ticks or clears every row at once and keeps the counters and the selected size in
            // step.
            case R.id.global_check_system:
                // check event
                globalCheckSystem.setChecked(((CheckBox) view).isChecked());
                // Sets the row checkboxes and the counters first; then the loop copies the same
                // state into each AppInfo flag, which the clear loop reads.
                syncCheckBoxNested(((CheckBox) view).isChecked());
                for (AppInfo appInfo : listAppCache) {
                    appInfo.setCheckApp(((CheckBox) view).isChecked());
                }
                break;

            case R.id.clear_junk:
                // Does nothing unless at least one row is listed and at least one of them is
                // checked.
                if (countApp > 0 && countCheckApp > 0) {
                    // Theme 0 gets the lowest size band colour as its background; every other
                    // theme gets its main colour.
                    if (numberTheme == 0) {
                        findViewById(R.id.root).setBackgroundResource(COLOR_PERCENT_LOAD_RAM_BACKGROUND[numberTheme]);
                        findViewById(R.id.header).setBackgroundResource(COLOR_PERCENT_LOAD_RAM_BACKGROUND[numberTheme]);
                    } else {
                        findViewById(R.id.root).setBackgroundResource(COLOR_GLOB_MAIN[numberTheme]);
                        findViewById(R.id.header).setBackgroundResource(COLOR_GLOB_MAIN[numberTheme]);
                    }

                    for (AppInfo appInfo : listAppCache) {
                        if (appInfo != null) {
                            try {
                                // A null view marks a row already cleared, either by an earlier
                                // press or by the onResume check, so it is skipped.
                                if (appInfo.getView() != null && appInfo.isCheckApp()) {
                                    propCleanedCache.remove(appInfo.getNameApp());
                                    // Saves the current time plus 3,600,000 ms under the app name;
                                    // for example, cleaning at 1,000,000 stores "3601000", and
                                    // scanAppCache leaves the app out until that time has passed.
                                    propCleanedCache.setProperty(appInfo.getNameApp(), String.valueOf(new Date().getTime() + 1000 * 60 * 60));
                                    AppUtils.deleteCache(this, appInfo);
                                    //subtract the cleared cache from the total size
                                    totalSizeCacheDevice -= (appInfo.getPackageStats().cacheSize + appInfo.getPackageStats().externalCacheSize);
                                    totalSizeCacheView.setText(AppUtils.formatSizeApp(totalSizeCacheDevice));
                                    systemSizeCache.setText(AppUtils.formatSizeApp(totalSizeCacheDevice));
                                    // Hiding the row, dropping its view and clearing its flag stop
                                    // a second press from clearing or counting this app again.
                                    appInfo.getView().setVisibility(View.GONE);
                                    appInfo.setView(null);
                                    appInfo.setCheckApp(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    // The folder must exist before the FileWriter can create the properties file
                    // in it.
                    if (!fileDir.exists()) {
                        fileDir.mkdirs();
                    }

                    // Writes every entry, including the ones loaded at startup, over the previous
                    // file.
                    try (BufferedWriter bw = new BufferedWriter(new FileWriter(propFile))) {
                        propCleanedCache.store(bw, null);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // if all apps are selected, mark the whole cache as cleaned
                    if (countApp == countCheckApp) {
                        totalSizeCacheDevice = 0;
                        SharedPreferencesFile.setClearingCache(true);
                        //set current date and time plus one hour
                        SharedPreferencesFile.setActiveDateClean(new Date().getTime() + 1000 * 60 * 60);
                    }
                    // Animates resultSizeCache, which is the selected size, not the amount
                    // actually subtracted above.
                    startAnimationCleanCache();
                    //ask to rate the application every third cleaning
                    if (listAppCache != null && listAppCache.size() > 0) {
                        // The check runs before the counter is raised: the first cleaning sees 0
                        // and shows nothing, and the fourth sees 3 and offers the dialog unless
                        // the user has already rated.
                        if (!SharedPreferencesFile.getRateUsFlag() && SharedPreferencesFile.getCountRateUs() % 3 == 0 && SharedPreferencesFile.getCountRateUs() != 0) {
                            DialogUtils.likeDialog(this);
                        }
                        SharedPreferencesFile.setCountRateUs(SharedPreferencesFile.getCountRateUs() + 1);
                    }
                }
                break;

            default:
                // Every other id, including the menu icon, goes to BaseActivity.
                super.onClick(view);
        }
    }


    /**
     * Method for building a list of applications with the junk
     *
     * @param appInfo    class with the name and the icon
     * @param stat       class with statistical data
     * @param totalCache cache size of the application
     * @return view created object
     */
    private View buildListJunk(final AppInfo appInfo, final PackageStats stat, final long totalCache) {
        // Builds one row; the caller stores the returned view in the AppInfo and adds it to
        // listApp.
        View view = inflater.inflate(R.layout.item_cache_app, null);
        TextView nameApp = (TextView) view.findViewById(R.id.name_app);
        totalSizeAppCache = (TextView) view.findViewById(R.id.total_size_app_cache);
        ImageView iconApp = (ImageView) view.findViewById(R.id.icon_app);
        CheckBox checkApp = (CheckBox) view.findViewById(R.id.check_app);
        // Same value as totalCache; it is recomputed here only for the label.
        long totCache = stat.cacheSize + stat.externalCacheSize;
        totalSizeAppCache.setText(AppUtils.formatSizeApp(totCache));
        totalSizeAppCache.setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        totalSizeAppCache.setVisibility(LinearLayout.VISIBLE);
        nameApp.setText(appInfo.getNameApp());
        nameApp.setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        iconApp.setImageDrawable(appInfo.getIcon());
        View colorLine = view.findViewById(R.id.color_line);
        colorLine.setBackgroundResource(COLOR_LINE[numberTheme]);

        //processing event click
        checkApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                long size;
                //calculate the size of the cache in a page
                if (((CheckBox) view).isChecked()) {
                    countCheckApp++;
                    size = resultSizeCache + totalCache;

                } else {
                    countCheckApp--;
                    // For example, with 10,000,000 bytes selected, unticking a row of 2,000,000
                    // leaves 8,000,000.
                    size = resultSizeCache - totalCache;
                }
                // Flips the flag instead of copying isChecked, so it stays right only while the
                // flag and the box agree.
                appInfo.setCheckApp(!appInfo.isCheckApp());
                resultSizeCache = size;
                totalSizeCacheView.setText(AppUtils.formatSizeApp(size));
                systemSizeCache.setText(AppUtils.formatSizeApp(size));
                // Ticks the global box once every listed row is checked and clears it as soon as
                // one is not.
                syncCheckBoxGlob();
            }
        });

        checkApp.setButtonDrawable(CHECKBOX_THEME[numberTheme]);

        // Tapping the row (not its checkbox) records the app's package and size so onResume can
        // tell whether its cache was emptied.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String packageNameClearApp = appInfo.getPackageStats().packageName;
                SharedPreferencesFile.setSizeCacheNameApp(appInfo.getPackageStats().cacheSize + appInfo.getPackageStats().externalCacheSize);
                SharedPreferencesFile.setPackageNameClearApp(packageNameClearApp);
                // Kept so the onResume check can find this row again, hide it and read its
                // checkbox.
                clearViewCache = view;
                AppUtils.transferApp(ClearingCacheActivity.this, packageNameClearApp);
                Toast.makeText(ClearingCacheActivity.this, getString(R.string.label_click_button_clear_cache), Toast.LENGTH_LONG).show();
            }
        });

        return view;
    }

    /**
     * When countCheckApp is above countApp, neither branch runs and the global box keeps its
     * state.
     */
    private void syncCheckBoxGlob() {
        if (countCheckApp == countApp) {
            globalCheckSystem.setChecked(true);
        } else if (countCheckApp < countApp) {
            globalCheckSystem.setChecked(false);
        }
    }

    /**
     * Hidden rows are still children of listApp, so their checkboxes are set too; the clear loop
     * skips them by their null view.
     */
    private void syncCheckBoxNested(final boolean flag) {
        for (int i = 0; i < listApp.getChildCount(); i++) {
            ((CheckBox) listApp.getChildAt(i).findViewById(R.id.check_app)).setChecked(flag);
        }

        if (!flag) {
            countCheckApp = 0;
            resultSizeCache = 0L;
            totalSizeCacheView.setText(AppUtils.formatSizeApp(0L));
            systemSizeCache.setText(AppUtils.formatSizeApp(0L));
        } else {
            // Rows cleared by hand are hidden and no longer counted in countApp.
            countCheckApp = countApp;
            totalSizeCacheView.setText(AppUtils.formatSizeApp(totalSizeCacheDevice));
            // totalSizeCacheDevice has already had every cleared app taken off, so this selects
            // exactly what is left.
            resultSizeCache = totalSizeCacheDevice;
            systemSizeCache.setText(AppUtils.formatSizeApp(totalSizeCacheDevice));
        }
    }

    /**
     * Asks the PackageManager, through reflection, for fresh sizes of the package stored when its
     * row was tapped; the result comes back to the observer below.
     */
    private void checkClearCacheApp() {
        try {
            PackageManager pm = getPackageManager();
            Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            // The observer is a binder callback and may run off the main thread, so all view and
            // field updates are posted with runOnUiThread.
            getPackageSizeInfo.invoke(pm, SharedPreferencesFile.getPackageNameClearApp(), new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(final PackageStats pStats, boolean succeeded) throws RemoteException {
                    // If the cache is not empty yet, nothing changes, and the stored package is
                    // checked again on the next onResume.
                    if ((pStats.cacheSize + pStats.externalCacheSize) == 0 && clearViewCache != null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Takes off the size that was stored when the row was tapped, not
                                // the size just measured.
                                totalSizeCacheDevice -= SharedPreferencesFile.getSizeCacheNameApp();
                                totalSizeCacheView.setText(AppUtils.formatSizeApp(totalSizeCacheDevice));
                                systemSizeCache.setText(AppUtils.formatSizeApp(totalSizeCacheDevice));
                                // Only a checked app was part of the selected size.
                                if (((CheckBox) clearViewCache.findViewById(R.id.check_app)).isChecked()) {
                                    countCheckApp--;
                                    resultSizeCache -= SharedPreferencesFile.getSizeCacheNameApp();
                                }
                                // Its row loses its view, so the clear button skips it as a row it
                                // cleared itself.
                                for (AppInfo appInfo : listAppCache) {
                                    if (appInfo.getView() == clearViewCache)
                                        appInfo.setView(null);
                                }
                                // The row leaves the list whether or not it was checked, so the
                                // global box can become ticked when only checked rows remain.
                                countApp--;
                                syncCheckBoxGlob();
                                clearViewCache.setVisibility(View.GONE);
                                // Resetting the stored size and package stops later onResume calls
                                // from subtracting this app again.
                                SharedPreferencesFile.setSizeCacheNameApp(0);
                                SharedPreferencesFile.setPackageNameClearApp("");
                                // When nothing is left, the result is stored as for a full clean
                                // and the animation runs.
                                if (totalSizeCacheDevice <= 0) {
                                    SharedPreferencesFile.setClearingCache(true);
                                    //set current date and time plus one hour
                                    SharedPreferencesFile.setActiveDateClean(new Date().getTime() + 1000 * 60 * 60);
                                    startAnimationCleanCache();
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            Log.e("exception_cleaner", Log.getStackTraceString(e));
        }
    }

    /**
     * Switches to the all-clear screen by hiding the list header and footer; it serves the
     * skipped-scan start, an empty scan and the start of the clean animation.
     */
    private void workTotalCache() {
        //delete elements from the screen that are not needed
        footerLayoutNavigation.setVisibility(LinearLayout.GONE);
        findViewById(R.id.header).setVisibility(LinearLayout.GONE);

        if (numberTheme == 0) {
            findViewById(R.id.root).setBackgroundResource(COLOR_PERCENT_LOAD_RAM_BACKGROUND[numberTheme]);
            findViewById(R.id.header).setBackgroundResource(COLOR_PERCENT_LOAD_RAM_BACKGROUND[numberTheme]);
        } else {
            findViewById(R.id.root).setBackgroundResource(COLOR_GLOB_MAIN[numberTheme]);
            findViewById(R.id.header).setBackgroundResource(COLOR_GLOB_MAIN[numberTheme]);
        }
        labelAllClear.setText(getResources().getString(R.string.label_all_is_clear));
        toolbar.setBackgroundColor(getResources().getColor(COLOR_MAIN_APP_BAR[numberTheme]));
        appBarLayout.setBackgroundResource(COLOR_MAIN_APP_BAR[numberTheme]);
    }

    /**
     * Method that runs the cleaning countdown animation, then shows the app wall and finishes the activity
     */
    private void startAnimationCleanCache() {
        //set marker animation start
        isFinishMetod = false;
        //preserve the size of already cleared cache
        SharedPreferencesFile.setSizeCacheCleared(resultSizeCache);
        // set value offer wall
        SharedPreferencesFile.setValueOfferWall(AppUtils.formatSizeApp(resultSizeCache));
        // Shows the result layout first, then puts the starting size in the label that the timer
        // counts down.
        workTotalCache();
        labelAllClear.setText(AppUtils.formatSizeApp(resultSizeCache));
        countTick = 0;
        // Runs 4,000 ms with a tick every 25 ms, about 160 ticks; each tick shows the size reduced
        // by countTick percent.
        timerAnimation = new CountDownTimer(4000, 25) {
            @Override
            public void onTick(long l) {
                // For example, 50,000,000 bytes at tick 40 shows 30,000,000; from tick 100 on, the
                // result is zero or less and the all-clear text is shown.
                final long result = (resultSizeCache * (100 - countTick)) / 100;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result > 0) {
                            labelAllClear.setText(AppUtils.formatSizeApp(result));
                        } else if (result <= 0) {
                            labelAllClear.setText(getResources().getString(R.string.label_all_is_clear));
                        }
                    }
                });
                countTick++;
            }

            @Override
            public synchronized void onFinish() {
                // isFinishMetod is set here, after being set to false when the animation started.
                isFinishMetod = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        labelAllClear.setText(getResources().getString(R.string.label_all_is_clear));

                        //if connect to Internet display app wall
                        if (ConnectivityHelper.isInternetConnected(ClearingCacheActivity.this)) {

                            ModernTracker.getInstance(ClearingCacheActivity.this).sendEvent(FINAL_SCREEN_OFERWALL, AnalyticsHelper.constructParamsAppWall(ClearingCacheActivity.this));
                            passParamsToAppwall();
                            SDKManager.get().showAppWall(ClearingCacheActivity.this, true, getString(R.string.title_success), false);
                        }
                        // The activity finishes whether or not the app wall was shown.
                        finish();
                    }
                });
                // Clears the selection after the final screen is posted; the app wall reads its
                // value from the stored preferences instead.
                resultSizeCache = 0;
            }
        };

        timerAnimation.start();

    }

    /**
     * Writes the text and labels that the app wall reads from its own preferences file; commit
     * writes them synchronously before the wall opens.
     */
    private void passParamsToAppwall(){

        SharedPreferences sp = getSharedPreferences("APPWALL_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The value stored when the animation started is put into the share template, and
        // URL_MARKET is added to the end.
        String shareResultText = String.format(getResources().getString(R.string.shate_text_clean),SharedPreferencesFile.getValueOfferWall()) + URL_MARKET;
        editor.putString("share_result_text", shareResultText );
        editor.putString("result_label", getString(R.string.label_clean));
        editor.putString("event_to_click", SHARE_BATTERY);
        editor.putString("value_offerwall",SharedPreferencesFile.getValueOfferWall());
        editor.commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferencesFile.setCurrentOpenActivityName(ClearingCacheActivity.class.getSimpleName());
        // Runs the size check only when a row was tapped and its view is still known, which is the
        // case when the user comes back after tapping an app row.
        if (!TextUtils.isEmpty(SharedPreferencesFile.getPackageNameClearApp()) && clearViewCache != null) {
            checkClearCacheApp();
        }
    }

    @Override
    protected void onDestroy() {
        SharedPreferencesFile.setPushActivityCache(false);
        // Cancelling with an interrupt asks the scan thread to stop if it is still running.
        if (runnable != null) {
            runnable = null;
            longRunningTaskFuture.cancel(true);
        }

        // Cancelling the timer stops onFinish from calling finish and showing the app wall after
        // the activity is gone.
        if (timerAnimation != null) {
            timerAnimation.cancel();
        }

        if (clearViewCache != null) {
            clearViewCache = null;
        }

        if (animationDrawable != null) {
            animationDrawable.stop();
        }

        // Clearing the stored package stops a later instance from checking an app tapped in this
        // one.
        SharedPreferencesFile.setPackageNameClearApp("");
        System.gc();
        super.onDestroy();
    }

    /**
     * Called when the scan ends; a total of zero or less goes straight to the all-clear screen,
     * and anything else builds the list.
     */
    @Override
    public void nextActivity() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // updateProgress also posts to the main thread queue, so progress posted before
                // this call has already been added when this check runs.
                if (totalSizeCacheDevice <= 0) {
                    workTotalCache();
                } else {
                    loadingDataView();
                }
            }
        });
    }


    /**
     * Builds a row for each scanned app whose cache is above zero and whose waiting time is absent
     * or already past.
     */
    private void scanAppCache() {
        listAppCache = new ArrayList();
        if (AppUtils.getAppInfos() != null) {
            try {
                for (AppInfo appInfo : AppUtils.getAppInfos()) {
                    PackageStats stat = appInfo.getPackageStats();
                    // A stored value that is not a number throws here; the outer catch then ends
                    // the whole loop, and only the rows built so far stay.
                    if (!propCleanedCache.containsKey(appInfo.getNameApp()) || (Long.parseLong(propCleanedCache.get(appInfo.getNameApp()).toString()) <= (new Date().getTime()))) {

                        if ((stat.cacheSize + stat.externalCacheSize) > 0) {

                            View view = buildListJunk(appInfo, stat, stat.cacheSize + stat.externalCacheSize);
                            appInfo.setView(view);
                            // Every new row starts checked, so each row adds one to both counters.
                            appInfo.setCheckApp(true);
                            listAppCache.add(appInfo);
                            listApp.addView(view);
                            countCheckApp++;
                            countApp++;
                        }
                    }
                }

            } catch (Exception e) {
                Log.e("exception_cleaner", Log.getStackTraceString(e));
            }
        }
    }

    /*
    Method that updates the data from the thread
     */
    @Override
    public synchronized void updateProgress(final long size) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                totalSizeCacheDevice += size;
                // Keeps the selected size equal to the total, because every row starts checked.
                resultSizeCache = totalSizeCacheDevice;
                totalSizeCacheView.setVisibility(LinearLayout.VISIBLE);
                totalSizeCacheView.setText(AppUtils.formatSizeApp(totalSizeCacheDevice));
                colorLoadingCache(totalSizeCacheDevice);
                Thread.currentThread().interrupt();
            }
        });
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }
}
