/*
 * Runs a battery-saver screen: it shows the live battery level, lists running third-party
 * processes with their resident memory, and offers switches for Wi-Fi, mobile data, Bluetooth and
 * auto-rotation. onCreate must call initView before setStyleApp and receivingBatteryLevel, because
 * both of those use the views, checkboxes and GradientDrawable that initView looks up or creates.
 * Pressing the reduce button turns off every checked feature and kills every checked process in
 * killAppList, then plays a timed animation. When the timer ends, it optionally shows the app wall
 * and closes the activity. numberTheme indexes every per-theme resource array. startReceiver
 * decides whether battery broadcasts still repaint the screen.
 */
package cache.system.cleaner.activities;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cache.system.cleaner.R;
import cache.system.cleaner.analytics.AnalyticsHelper;
import cache.system.cleaner.dialogs.DialogUtils;
import cache.system.cleaner.interfaces.Constants;
import cache.system.cleaner.interfaces.EventConstants;
import cache.system.cleaner.models.KillApp;
import cache.system.cleaner.utils.AnimationTimer;
import cache.system.cleaner.utils.AppUtils;
import cache.system.cleaner.utils.ConnectivityHelper;
import cache.system.cleaner.utils.CrashReportHandler;
import cache.system.cleaner.utils.HelperFullScreen;
import cache.system.cleaner.utils.SharedPreferencesFile;

import com.inappertising.ads.SDKManager;
import com.inappertising.ads.tracking.ModernTracker;

import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The Constants and EventConstants interfaces supply the per-theme resource arrays indexed by
 * numberTheme, and the analytics event names, which the class uses unqualified. The toolbar menu
 * icon and the reduce button both route to onClick below.
 */
public class BatterySaverActivity extends BaseActivity implements View.OnClickListener, EventConstants, Constants {
    private LinearLayout listApp;
    /**
     * Holds one entry per process row actually added to listApp, in insertion order. Each row's
     * checkbox listener finds its entry by that index.
     */
    private List<KillApp> killAppList;
    private ActivityManager activityManager;
    private TextView volumeBattery, labelAllClear;
    /**
     * Battery broadcasts only repaint the app bar, button and percentage while this is true. It is
     * cleared once optimization starts and again in onDestroy.
     */
    private boolean startReceiver;
    private BroadcastReceiver batteryReceiver;
    private AppBarLayout appBarLayout;
    private CountDownTimer timerAnimation;
    /**
     * Ensures the switch from the loading animation to the result icon happens on one timer tick
     * only.
     */
    private boolean isAnimation = true;
    private ImageView iconClearingCache, loadingAppManager;
    private Button reduceBatteryConsumptionBtn;
    /**
     * The last EXTRA_LEVEL received, or 0 before the first broadcast. The reduce button passes it
     * to AppUtils.getRandomTimeBatteryOptimizate.
     */
    private int levelBattery;
    /**
     * A single shared drawable that the battery receiver recolors and sets as the reduce button's
     * background.
     */
    private GradientDrawable drawable;
    private LinearLayout footerLayout;
    private ScrollView bodyNavigation;
    private int numberTheme;
    private CheckBox checkBoxWifi, checkBoxMobileData, checkBoxBluetooth, checkBoxAutoRotation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_saver_layout);
        numberTheme = SharedPreferencesFile.getNumberThemeApp();
        CrashReportHandler.attach(this);
        SharedPreferencesFile.initSharedReferences(this);
        Toolbar toolbarTop = findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbarTop);
        // The flag is saved before the dialog is shown, so the attention dialog appears only on
        // the first launch ever.
        if (!SharedPreferencesFile.getAttentionProcesses()) {
            SharedPreferencesFile.setAttentionProcesses(true);
            DialogUtils.showAttentionProcesseDialog(BatterySaverActivity.this);
        }
        // Order matters: initView creates listApp, the checkboxes, appBarLayout and drawable,
        // which setStyleApp and the battery receiver then use.
        workingEvent();
        initView();
        setStyleApp();
        showFullscreenAd();
        receivingBatteryLevel();
    }

    /**
     * Sends one analytics event for each push flag that is set. onDestroy resets both flags, so
     * events are sent only for launches made while a flag is on.
     */
    private void workingEvent() {
        if (SharedPreferencesFile.getPushActivityBattery()) {
            ModernTracker.getInstance(this).sendEvent(PUSH_SHOWS_ACTIVITY_BATTERY, AnalyticsHelper.constructParams(BatterySaverActivity.this));

        }
        if (SharedPreferencesFile.getPushActivitySmallBattery()) {
            ModernTracker.getInstance(this).sendEvent(PUSH_SHOWS_ACTIVITY_SMALL_BATTERY, AnalyticsHelper.constructParams(BatterySaverActivity.this));
        }
    }

    /**
     * Applies the colors and icons for the numberTheme index. On API 21 and later it loads
     * drawables with the activity theme; older releases use the single-argument getDrawable.
     */
    private void setStyleApp() {
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(COLOR_GLOB_MAIN[numberTheme]));
        findViewById(R.id.root).setBackgroundResource(COLOR_GLOB_MAIN[numberTheme]);
        listApp.setBackgroundResource(BG_APP_FUNCTION[numberTheme]);
        findViewById(R.id.header_phone_settings).setBackgroundResource(COLOR_HEADER_BLOCK[numberTheme]);

        ((TextView) findViewById(R.id.label_phone_func)).setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        ((TextView) findViewById(R.id.label_card_wifi)).setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((ImageView) findViewById(R.id.icon_wifi)).setImageDrawable(getResources().getDrawable(ICON_WIFI[numberTheme], getTheme()));
        } else {
            ((ImageView) findViewById(R.id.icon_wifi)).setImageDrawable(getResources().getDrawable(ICON_WIFI[numberTheme]));
        }
        ((TextView) findViewById(R.id.label_card_3g)).setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((ImageView) findViewById(R.id.icon_3g)).setImageDrawable(getResources().getDrawable(ICON_SIGNAL[numberTheme], getTheme()));
        } else {
            ((ImageView) findViewById(R.id.icon_3g)).setImageDrawable(getResources().getDrawable(ICON_SIGNAL[numberTheme]));
        }
        ((TextView) findViewById(R.id.label_card_bluetooth)).setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((ImageView) findViewById(R.id.icon_bluetooth)).setImageDrawable(getResources().getDrawable(ICON_BLUETOOTH[numberTheme], getTheme()));
        } else {
            ((ImageView) findViewById(R.id.icon_bluetooth)).setImageDrawable(getResources().getDrawable(ICON_BLUETOOTH[numberTheme]));
        }
        ((TextView) findViewById(R.id.label_card_autorotate)).setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((ImageView) findViewById(R.id.icon_autorotate)).setImageDrawable(getResources().getDrawable(ICON_AUTOROTATE[numberTheme], getTheme()));
        } else {
            ((ImageView) findViewById(R.id.icon_autorotate)).setImageDrawable(getResources().getDrawable(ICON_AUTOROTATE[numberTheme]));
        }

        findViewById(R.id.header_active_process).setBackgroundResource(COLOR_HEADER_BLOCK[numberTheme]);
        ((TextView) findViewById(R.id.label_active_process)).setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        findViewById(R.id.list_app).setBackgroundColor(getResources().getColor(COLOR_GLOB_MAIN[numberTheme]));
        findViewById(R.id.body_phone_settings).setBackgroundColor(getResources().getColor(COLOR_GLOB_MAIN[numberTheme]));
        // initView may have expanded the settings block already; the arrow shows its state.
        int[] arrowIcon = findViewById(R.id.body_phone_settings).getVisibility() == View.VISIBLE ? ARROW_ICON_BOTTOM : ARROW_ICON_TOP;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((ImageView) findViewById(R.id.arrow_icon)).setImageDrawable(getResources().getDrawable(arrowIcon[numberTheme], getTheme()));
        } else {
            ((ImageView) findViewById(R.id.arrow_icon)).setImageDrawable(getResources().getDrawable(arrowIcon[numberTheme]));
        }

        findViewById(R.id.line_1).setBackgroundColor(getResources().getColor(COLOR_LINE[numberTheme]));
        findViewById(R.id.line_2).setBackgroundColor(getResources().getColor(COLOR_LINE[numberTheme]));
        findViewById(R.id.line_3).setBackgroundColor(getResources().getColor(COLOR_LINE[numberTheme]));
        // The four switch checkboxes get the theme's button drawable, the same one the process
        // rows use.
        checkBoxWifi.setButtonDrawable(CHECKBOX_THEME[numberTheme]);
        checkBoxMobileData.setButtonDrawable(CHECKBOX_THEME[numberTheme]);
        checkBoxBluetooth.setButtonDrawable(CHECKBOX_THEME[numberTheme]);
        checkBoxAutoRotation.setButtonDrawable(CHECKBOX_THEME[numberTheme]);
    }

    /**
     * Counts screen launches and shows a fullscreen ad on every third launch. For example, counts
     * 3, 6 and 9 qualify, but only if HelperFullScreen.isFullScreen is set. That flag is cleared
     * first, so another ad waits until the flag is set elsewhere.
     */
    private void showFullscreenAd() {
        SharedPreferencesFile.setCountStartedBatterysaver(SharedPreferencesFile.getCountStartedBatterysaver() + 1);
        if (SharedPreferencesFile.getCountStartedBatterysaver() % 3 == 0) {
            if (HelperFullScreen.isFullScreen) {
                HelperFullScreen.isFullScreen = false;
                SDKManager.get().showFullscreenAd(this);
            }
        }
    }

    private void initView() {
        labelAllClear = findViewById(R.id.label_all_is_clear);
        footerLayout = findViewById(R.id.footer_layout_navigation);
        bodyNavigation = findViewById(R.id.body_navigation);
        volumeBattery = findViewById(R.id.volume_battery);
        iconClearingCache = findViewById(R.id.icon_clearing_cache);
        loadingAppManager = findViewById(R.id.loading_apps_manager);

        checkBoxWifi = findViewById(R.id.check_app_0);
        checkBoxMobileData = findViewById(R.id.check_app_1);
        checkBoxBluetooth = findViewById(R.id.check_app_2);
        checkBoxAutoRotation = findViewById(R.id.check_app_3);
        // The menu icon has no case of its own in onClick, so it reaches super.onClick.
        findViewById(R.id.icon_menu).setOnClickListener(this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getString(R.string.label_battery_saver));
        LinearLayout headerPhoneSettings = findViewById(R.id.header_phone_settings);
        // Tapping the header toggles the settings block between GONE and VISIBLE and swaps the
        // arrow icon to match.
        headerPhoneSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.body_phone_settings).getVisibility() == View.GONE) {
                    findViewById(R.id.body_phone_settings).setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ((ImageView) findViewById(R.id.arrow_icon)).setImageDrawable(getResources().getDrawable(ARROW_ICON_BOTTOM[numberTheme], getTheme()));
                    } else {
                        ((ImageView) findViewById(R.id.arrow_icon)).setImageDrawable(getResources().getDrawable(ARROW_ICON_BOTTOM[numberTheme]));
                    }
                } else {
                    findViewById(R.id.body_phone_settings).setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ((ImageView) findViewById(R.id.arrow_icon)).setImageDrawable(getResources().getDrawable(ARROW_ICON_TOP[numberTheme], getTheme()));
                    } else {
                        ((ImageView) findViewById(R.id.arrow_icon)).setImageDrawable(getResources().getDrawable(ARROW_ICON_TOP[numberTheme]));
                    }
                }
            }
        });

        //Txt HELP
        if (!TextUtils.isEmpty(SharedPreferencesFile.getTextHelpPush())) {
            // The help text comes from preferences and is cleared in onPause and onDestroy, so it
            // is shown only on the first creation after it was set.
            TextView textHelpPush = findViewById(R.id.help_text);
            textHelpPush.setVisibility(View.VISIBLE);
            textHelpPush.setBackgroundColor(getResources().getColor(COLOR_HELP_BLOCH[numberTheme]));
            textHelpPush.setText(SharedPreferencesFile.getTextHelpPush());
        }


        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //Appbar
        appBarLayout = findViewById(R.id.appBar);
        //Volume
        volumeBattery = findViewById(R.id.volume_battery);
        reduceBatteryConsumptionBtn = findViewById(R.id.reduce_battery_consumption_button);
        // Created without a color; the first battery broadcast gives it one.
        drawable = new GradientDrawable();
        reduceBatteryConsumptionBtn.setOnClickListener(this);

        //LIST PROCESS
        activityManager = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
        // Can return null, which skips the whole list and leaves killAppList empty.
        final List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
        listApp = findViewById(R.id.list_app);
        killAppList = new ArrayList<>();
        int position = 0;
        View view = null;
        if (runningProcesses != null) {
            for (int i = 0; i < runningProcesses.size(); i++) {
                try {
                    String packageName = runningProcesses.get(i).processName;
                    // Keeps only a package's main process, whose name equals its first package. A
                    // process named like "pkg:service" does not match. An empty pkgList throws,
                    // which the catch below turns into a skipped row.
                    if (packageName.equals(runningProcesses.get(i).pkgList[0])) {
                        // This app's own process is never listed or killed.
                        if (!packageName.equals(getPackageName())) {
                            // Reads the kernel's per-process status file. If the process has
                            // exited or the file cannot be read, an exception is thrown and only
                            // this row is skipped.
                            RandomAccessFile reader = new RandomAccessFile("/proc/" + runningProcesses.get(i).pid + "/status", "r");
                            String load;
                            int vmData = 0;
                            int vmSwap = 0;
                            // Read the status lines up to the first VmSwap entry
                            while ((load = reader.readLine()) != null) {
                                if (load.contains("VmData:")) {
                                    // Takes the text between the first space and "kB" and trims
                                    // it. For example, "VmData:    12345 kB" gives "   12345 " and
                                    // then 12345.
                                    String temp = load.substring(load.indexOf(" ") + 1, load.indexOf("kB"));
                                    temp = temp.trim();
                                    vmData = Integer.parseInt(temp);
                                }
                                // Parsed the same way as VmData. If no VmSwap line exists, the
                                // loop runs to the end and vmSwap stays 0.
                                if (load.contains("VmSwap:")) {
                                    String temp = load.substring(load.indexOf(" ") + 1, load.indexOf("kB"));
                                    temp = temp.trim();
                                    vmSwap = Integer.parseInt(temp);
                                    break;
                                }
                            }
                            reader.close();
                            // Skips rows with no data size or with swap not below data. For
                            // example, VmData 5000 and VmSwap 5000 give 0, so the row is skipped.
                            if (vmData <= 0 || vmData - vmSwap <= 0) {
                                continue;
                            }
                            final int finalI = i;
                            // Throws for a process name that is not an installed package; the
                            // catch below skips that row.
                            final ApplicationInfo ai = getPackageManager().getApplicationInfo(packageName, 0);
                            // Is it a system app?
                            if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                                continue;
                            }
                            //Icon
                            final Drawable icon = getPackageManager().getApplicationIcon(packageName);
                            //Title app
                            final String title = getPackageManager().getApplicationLabel(ai).toString();
                            // Inflated without a parent; the row is attached later by
                            // listApp.addView.
                            view = inflater.inflate(R.layout.item_kill_process, null);

                            final View finalView = view;
                            view.findViewById(R.id.color_line).setBackgroundColor(getResources().getColor(COLOR_LINE[numberTheme]));
                            CheckBox checkKill = view.findViewById(R.id.check_kill);
                            checkKill.setButtonDrawable(CHECKBOX_THEME[numberTheme]);
                            // position rises only alongside killAppList.add, so this value equals
                            // the entry's index in killAppList.
                            final int finalPosition = position;
                            checkKill.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Flips the model's selection flag instead of reading the
                                    // checkbox. The reduce button only consults this flag.
                                    killAppList.get(finalPosition).setCheck(!killAppList.get(finalPosition).isCheck());
                                }
                            });
                            TextView nameApp = view.findViewById(R.id.name_app);
                            TextView totalSizeAppCache = view.findViewById(R.id.total_size_app_cache);
                            ImageView iconApp = view.findViewById(R.id.icon_app);
                            // Converts kB to bytes, e.g. 2048 kB gives 2,097,152. The product is
                            // a long, so differences above 2,097,151 kB do not wrap around.
                            totalSizeAppCache.setText(AppUtils.formatSizeApp((vmData - vmSwap) * 1024L));
                            totalSizeAppCache.setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
                            totalSizeAppCache.setVisibility(View.VISIBLE);
                            nameApp.setText(title);
                            nameApp.setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
                            iconApp.setImageDrawable(icon);
                            // Tapping the row body, not its checkbox, opens a dialog that receives
                            // this row's view, pid, package and label.
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    DialogUtils.killProcessDialog(BatterySaverActivity.this, finalView, activityManager,
                                            runningProcesses.get(finalI).pid, packageName, title);
                                }
                            });
                            // The increment and add happen together after every step that can
                            // throw, so a failed row never shifts the indexes.
                            ++position;
                            killAppList.add(new KillApp(view, runningProcesses.get(i).pid, packageName, true));
                            listApp.addView(view);
                        }
                    }
                } catch (Exception e) {

                    Log.e("exception_cleaner", Log.getStackTraceString(e));
                }
            }
            // view holds the last inflated row; its divider line is hidden so the list ends
            // without a trailing line.
            if (view != null) {
                view.findViewById(R.id.line).setVisibility(View.GONE);
            }
        }
        // With no process rows, the settings block is expanded with a down arrow, and Bluetooth
        // and auto-rotation start checked.
        if (killAppList.size() == 0) {
            findViewById(R.id.body_phone_settings).setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ((ImageView) findViewById(R.id.arrow_icon)).setImageDrawable(getResources().getDrawable(R.drawable.arrow_bottom, getTheme()));
            } else {
                ((ImageView) findViewById(R.id.arrow_icon)).setImageDrawable(getResources().getDrawable(R.drawable.arrow_bottom));
            }
            checkBoxBluetooth.setChecked(true);
            checkBoxAutoRotation.setChecked(true);

        }
    }


    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level at
     * once and then every change.
     */
    private void receivingBatteryLevel() {
        startReceiver = true;
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                levelBattery = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                if (startReceiver) {
                    // Picks a color band by level: 20 uses the first color, 50 the second, 70 the
                    // third and 90 the fourth. A level above 100 leaves the colors unchanged.
                    if (levelBattery < 25) {
                        appBarLayout.setBackgroundColor(getResources().getColor(COLOR_CPU_BACKGROUND[numberTheme]));
                        drawable.setColor(getResources().getColor(COLOR_CPU_BACKGROUND[numberTheme]));

                    } else if (levelBattery < 60) {
                        appBarLayout.setBackgroundColor(getResources().getColor(COLOR_PERCENT_LOAD_MEMORY_BACKGROUND[numberTheme]));
                        drawable.setColor(getResources().getColor(COLOR_PERCENT_LOAD_MEMORY_BACKGROUND[numberTheme]));
                    } else if (levelBattery < 85) {
                        appBarLayout.setBackgroundColor(getResources().getColor(COLOR_TEMP_CPU[numberTheme]));
                        drawable.setColor(getResources().getColor(COLOR_TEMP_CPU[numberTheme]));
                    } else if (levelBattery <= 100) {
                        appBarLayout.setBackgroundColor(getResources().getColor(COLOR_PERCENT_LOAD_RAM_BACKGROUND[numberTheme]));
                        drawable.setColor(getResources().getColor(COLOR_PERCENT_LOAD_RAM_BACKGROUND[numberTheme]));
                    }
                    // setBackground exists only from API 16, so older releases use the deprecated
                    // setBackgroundDrawable.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        reduceBatteryConsumptionBtn.setBackgroundDrawable(drawable);
                    } else {
                        reduceBatteryConsumptionBtn.setBackground(drawable);
                    }
                    // The level is shown as a percent with no scaling by EXTRA_SCALE.
                    volumeBattery.setText(levelBattery + "%");
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //Reduce battery consumption button
            case R.id.reduce_battery_consumption_button:
                boolean isCheck = false;
                isAnimation = true;
                // The result text is computed and saved before any feature is changed. The success
                // label and the app-wall parameters read it back from preferences.
                String resultTime = AppUtils.getRandomTimeBatteryOptimizate(BatterySaverActivity.this, levelBattery);
                SharedPreferencesFile.setValueOfferWall(resultTime);
                //Disable Wi-Fi
                try {
                    // Each feature has its own try block, so one failure is logged without
                    // stopping the rest. The finally block unchecks the box even when the change
                    // failed.
                    if (checkBoxWifi.isChecked()) {
                        isCheck = true;
                        WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
                        // Turns the Wi-Fi radio off, then drops any current connection.
                        wifiManager.setWifiEnabled(false);
                        wifiManager.disconnect();
                    }
                } catch (Exception e) {
                    Log.e("exception_cleaner", Log.getStackTraceString(e));
                } finally {
                    ((CheckBox) findViewById(R.id.check_app_0)).setChecked(false);
                }
                //Disable bluetooth
                try {
                    if (checkBoxBluetooth.isChecked()) {
                        isCheck = true;
                        // getDefaultAdapter returns null on a device without Bluetooth; the
                        // resulting exception is caught and logged.
                        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        mBluetoothAdapter.disable();
                    }
                } catch (Exception e) {
                    Log.e("exception_cleaner", Log.getStackTraceString(e));
                } finally {
                    ((CheckBox) findViewById(R.id.check_app_2)).setChecked(false);
                }
                //Auto-rotation screen
                try {
                    if (checkBoxAutoRotation.isChecked()) {
                        isCheck = true;
                        // Writing this system setting throws SecurityException when the app lacks
                        // permission. The exception is caught, and isCheck has already been set.
                        android.provider.Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                    }
                } catch (Exception e) {
                    Log.e("exception_cleaner", Log.getStackTraceString(e));
                } finally {
                    ((CheckBox) findViewById(R.id.check_app_3)).setChecked(false);
                }
                //Disable mobile intertnet
                try {
                    if (checkBoxMobileData.isChecked()) {
                        isCheck = true;
                        // Reads ConnectivityManager's private mService field by reflection and
                        // calls setMobileDataEnabled(false) on it. If the field or method does not
                        // exist, the reflective lookup throws and is logged.
                        final ConnectivityManager conman = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        final Class iConnectivityManagerClass = Class.forName(conman.getClass().getName());
                        final Field iConnectivityManagerField = iConnectivityManagerClass.getDeclaredField("mService");
                        iConnectivityManagerField.setAccessible(true);
                        final Object iConnectivityManager = iConnectivityManagerField.get(conman);
                        final Class iConnectivityManagerClass2 = Class.forName(iConnectivityManager.getClass().getName());
                        final Method setMobileDataEnabledMethod = iConnectivityManagerClass2.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
                        setMobileDataEnabledMethod.setAccessible(true);
                        setMobileDataEnabledMethod.invoke(iConnectivityManager, false);
                    }
                } catch (Exception e) {
                    Log.e("exception_cleaner", Log.getStackTraceString(e));
                } finally {
                    ((CheckBox) findViewById(R.id.check_app_1)).setChecked(false);
                }
                if (killAppList != null && killAppList.size() > 0) {
                    for (KillApp killApp : killAppList) {
                        // For each selected process, sends SIGKILL, calls killProcess, hides its
                        // row and asks ActivityManager to kill the package's background processes.
                        if (killApp.isCheck()) {
                            isCheck = true;
                            android.os.Process.sendSignal(killApp.getPid(), android.os.Process.SIGNAL_KILL);
                            android.os.Process.killProcess(killApp.getPid());
                            killApp.getView().setVisibility(View.GONE);
                            activityManager.killBackgroundProcesses(killApp.getPackageName());
                        }
                    }
                }
                // isCheck is set as soon as any option was checked, before its action runs. The
                // result screen therefore appears even if every action failed.
                if (isCheck) {

                    findViewById(R.id.root).setBackgroundResource(BG_APP_FUNCTION[numberTheme]);
                    labelAllClear.setText(getResources().getString(R.string.label_battery_optimization) + "\n" + SharedPreferencesFile.getValueOfferWall());
                    footerLayout.setVisibility(View.GONE);
                    bodyNavigation.setVisibility(View.GONE);
                    volumeBattery.setVisibility(View.GONE);
                    appBarLayout.setBackgroundResource(COLOR_MAIN_APP_BAR[numberTheme]);
                    // Stops later battery broadcasts from repainting the app bar and button over
                    // the result screen.
                    startReceiver = false;
                    AnimationTimer.startAnimation(BatterySaverActivity.this, loadingAppManager, "amin_", 100);
                    loadingAppManager.setVisibility(View.VISIBLE);
                    // Runs for 6000 ms and ticks every 25 ms. The switch fires on the first tick
                    // with 1500 ms or less remaining, about 4.5 s in. onFinish runs at 6 s.
                    timerAnimation = new CountDownTimer(5000 + 1000, 25) {
                        @Override
                        public void onTick(final long l) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The flag is cleared inside, so later ticks under 1500 ms do
                                    // nothing.
                                    if (isAnimation) {
                                        if (l <= 1500) {
                                            AnimationTimer.destroy();
                                            isAnimation = false;
                                            loadingAppManager.setVisibility(View.GONE);
                                            iconClearingCache.setVisibility(View.VISIBLE);
                                            labelAllClear.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFinish() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The analytics event and the app wall require a connection.
                                    // finish runs whether or not one exists.
                                    if (ConnectivityHelper.isInternetConnected(BatterySaverActivity.this)) {
                                        ModernTracker.getInstance(BatterySaverActivity.this).sendEvent(FINAL_SCREEN_OFERWALL, AnalyticsHelper.constructParamsAppWall(BatterySaverActivity.this));
                                        passParamsToAppwall();
                                        SDKManager.get().showAppWall(BatterySaverActivity.this, true, getString(R.string.title_success), false);
                                    }
                                    finish();
                                }
                            });
                        }
                    };
                    timerAnimation.start();

                } else {
                    Toast.makeText(this, getResources().getString(R.string.none_selected), Toast.LENGTH_LONG).show();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Saves the result text, label, share event and offer-wall value to the APPWALL_PREFS file.
     * commit writes them synchronously, before onFinish calls showAppWall.
     */
    private void passParamsToAppwall() {
        SharedPreferences sharedPreferences = getSharedPreferences("APPWALL_PREFS", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The format string takes the saved offer-wall value, and the market link is appended
        // after formatting.
        String shareResultText = String.format(getResources().getString(R.string.shate_text_optimizer_battery), SharedPreferencesFile.getValueOfferWall()) + URL_MARKET;
        editor.putString("share_result_text", shareResultText);
        editor.putString("result_label", getString(R.string.label_battery_optimization));
        editor.putString("event_to_click", SHARE_BATTERY);
        editor.putString("value_offerwall", SharedPreferencesFile.getValueOfferWall());
        editor.commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }


    /**
     * Resets the push flags and help text so the next launch starts without them. It then
     * unregisters the receiver and stops the animation and timer, so onFinish cannot call finish
     * or show the app wall after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        SharedPreferencesFile.setPushActivityBattery(false);
        SharedPreferencesFile.setPushActivitySmallBattery(false);
        SharedPreferencesFile.setTextHelpPush("");
        if (batteryReceiver != null) {
            startReceiver = false;
            batteryReceiver.clearAbortBroadcast();
            unregisterReceiver(batteryReceiver);
        }
        AnimationTimer.destroy();
        if (timerAnimation != null) {
            timerAnimation.cancel();
        }
        super.onDestroy();
    }

    /**
     * Dialog dismissals need no handling on this screen.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the help text here keeps it from reappearing when the activity is recreated.
        SharedPreferencesFile.setTextHelpPush("");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Records this screen as the open activity before the base class resumes.
        SharedPreferencesFile.setCurrentOpenActivityName(BatterySaverActivity.class.getSimpleName());
        super.onResume();
    }
}
