/*
 * Shows a device dashboard with storage use, RAM load, CPU load and battery temperature in
 * circular progress bars, plus buttons that open the cache, file manager, battery and history
 * screens. onCreate sets up analytics, the ad SDK and preferences, binds the views, applies theme
 * colours chosen by the stored theme index, and then starts the readings. onResume restarts the
 * readings, while onPause and onDestroy stop the timers and the battery receiver. The storage bar
 * is animated by a short CountDownTimer whose fiftieth tick starts a once-a-second CPU poll on a
 * Handler, and the flag startCPU decides whether that poll writes to the screen. Battery
 * broadcasts keep currentTemp, which onDismiss uses to redraw the temperature in the chosen unit,
 * and a remote response handled in onSuccess can open an update dialog.
 */
package cache.system.cleaner.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cache.system.cleaner.R;
import cache.system.cleaner.dialogs.DialogUtils;
import cache.system.cleaner.dialogs.SkinDialog;
import cache.system.cleaner.interfaces.Constants;
import cache.system.cleaner.interfaces.EventConstants;
import cache.system.cleaner.utils.AppInstallSearch;
import cache.system.cleaner.utils.CrashReportHandler;
import cache.system.cleaner.utils.HelperFullScreen;
import cache.system.cleaner.utils.InfoDeviceUtils;
import cache.system.cleaner.utils.RequestTask;
import cache.system.cleaner.utils.SharedPreferencesFile;
import cache.system.cleaner.views.CircularProgressBar;

import com.gameanalytics.sdk.GAPlatform;
import com.gameanalytics.sdk.GameAnalytics;
import com.inappertising.ads.SDKManager;
import com.inappertising.ads.tracking.ModernTracker;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener,
        RequestTask.OnTaskListener, Constants, EventConstants {

    static {
        // Loads the native library when the class loads, before onCreate calls GAPlatform; if the
        // library is missing, an UnsatisfiedLinkError is thrown here.
        System.loadLibrary("GameAnalytics");
    }

    /**
     * Handler and task of the CPU poll; receivingCPULoad replaces both on each call, and onClick,
     * onPause and onDestroy remove their pending runs.
     */
    private Handler timerHandler;
    private Runnable timerRunnable;
    /**
     * Registered by receivingCPUTemperature only while null; onPause unregisters it and sets it to
     * null so the next onResume registers a fresh one.
     */
    private BroadcastReceiver batteryReceiver;

    /**
     * Last Celsius value shown, including the +5 added in onReceive; stays -1 until a broadcast
     * with a positive temperature arrives, and onDismiss redraws from it.
     */
    private int currentTemp = -1;

    private CircularProgressBar ramProgressBar, spaceProgressBar,
            cpuProgressBar, tempProgressBar;
    private CountDownTimer countDownTimerSpace;

    private TextView cpuLoad, infoRam, temperatureCPU,
            memoryLoad, textAppsManager, textScanJunk;
    private ImageView panelAppsManager, iconScanJunk;

    /**
     * Counts the ticks of countDownTimerSpace; tick 50 ends the animation. It is reset to 0 on
     * each start of the animation and on resume, pause and destroy.
     */
    private int countTick = 0;
    /**
     * Gates the CPU poll so readings reach the screen only while this is true; it is set true at
     * tick 50 and false on any click, resume, pause and destroy.
     */
    private boolean startCPU = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        CrashReportHandler.attach(this);

        String SECRET_KEY = "YOUR_GAMEANALYTICS_SECRET_KEY";
        String GAME_KEY = "YOUR_GAMEANALYTICS_GAME_KEY";

        GAPlatform.initializeWithActivity(this);
        GameAnalytics.initializeWithGameKey(GAME_KEY, SECRET_KEY);

        // Runs before the other SharedPreferencesFile calls below, which read and write the stored
        // settings.
        SharedPreferencesFile.initSharedReferences(this);

        SDKManager.get().init(this);

        SharedPreferencesFile.setChangeTheme(false);

        sendConversion();

        // initView binds the view fields that setStyleApp and receivingInfoDevice dereference, so
        // it has to run before both of them.
        initView();

        setStyleApp();

        receivingInfoDevice();
    }

    /**
     * Binds the view fields and click listeners; the game and skin icons get their own listeners,
     * while the four buttons and the menu icon go to this activity's onClick.
     */
    private void initView() {
        findViewById(R.id.icon_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SDKManager.get().showAppWall(MainActivity.this, true, getString(R.string.label_games_apps), false);
            }
        });

        findViewById(R.id.icon_skin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SkinDialog.showSkinDialog(MainActivity.this);
            }
        });

        cpuLoad = (TextView) findViewById(R.id.load_CPU);
        infoRam = (TextView) findViewById(R.id.load_ram);
        memoryLoad = (TextView) findViewById(R.id.load_memory);
        temperatureCPU = (TextView) findViewById(R.id.temperature_cpu);
        spaceProgressBar = (CircularProgressBar) findViewById(R.id.space_progress);
        ramProgressBar = (CircularProgressBar) findViewById(R.id.ram_progress);
        cpuProgressBar = (CircularProgressBar) findViewById(R.id.cpu_progress);
        tempProgressBar = (CircularProgressBar) findViewById(R.id.temp_level);
        panelAppsManager = (ImageView) findViewById(R.id.icon_apps_manager);
        textAppsManager = (TextView) findViewById(R.id.text_apps_manager);
        iconScanJunk = (ImageView) findViewById(R.id.icon_scan_junk);
        textScanJunk = (TextView) findViewById(R.id.text_scan_junk);
        findViewById(R.id.button_manager_file).setOnClickListener(this);
        findViewById(R.id.button_battery_saver).setOnClickListener(this);
        findViewById(R.id.button_delete_cache).setOnClickListener(this);
        findViewById(R.id.button_phone).setOnClickListener(this);
        findViewById(R.id.icon_menu).setOnClickListener(this);

        // The update request runs only when getDontShowUpdate returns true; its result comes back
        // through onSuccess or onError.
        if (SharedPreferencesFile.getDontShowUpdate())
            new RequestTask(this, this).execute();
    }

    /**
     * Colours and icons come from Constants arrays indexed by the stored theme number, so each
     * array needs an entry for every index the preference can hold, or an
     * ArrayIndexOutOfBoundsException is thrown.
     */
    private void setStyleApp() {
        int numberTheme = SharedPreferencesFile.getNumberThemeApp();
        getWindow().getDecorView().setBackgroundColor
                (getResources().getColor(COLOR_BG_MAIN[numberTheme]));
        findViewById(R.id.my_awesome_toolbar).setBackgroundColor
                (getResources().getColor(COLOR_MAIN_APP_BAR[numberTheme]));
        findViewById(R.id.appBar).setBackgroundResource(COLOR_MAIN_APP_BAR[numberTheme]);
        temperatureCPU.setBackgroundResource(COLOR_TEMP_CPU[numberTheme]);
        findViewById(R.id.global_main_layout).setBackgroundResource(COLOR_GLOB_MAIN[numberTheme]);
        findViewById(R.id.bg_button_main).setBackgroundResource(COLOR_BG_BUTTON_MAIN[numberTheme]);
        findViewById(R.id.line_1).setBackgroundResource(COLOR_LINE[numberTheme]);
        findViewById(R.id.line_2).setBackgroundResource(COLOR_LINE[numberTheme]);
        findViewById(R.id.line_3).setBackgroundResource(COLOR_LINE[numberTheme]);

        memoryLoad.setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        ((TextView) findViewById(R.id.label_memory)).setTextColor
                (getResources().getColor(COLOR_TEXT[numberTheme]));

        infoRam.setTextColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        ((TextView) findViewById(R.id.label_ram)).setTextColor
                (getResources().getColor(COLOR_TEXT[numberTheme]));

        ((TextView) findViewById(R.id.label_cpu)).setTextColor
                (getResources().getColor(COLOR_TEXT[numberTheme]));

        ((TextView) findViewById(R.id.label_temp)).setTextColor
                (getResources().getColor(COLOR_TEXT[numberTheme]));

        textScanJunk.setTextColor(getResources().getColor(COLOR_TEXT_MAIN[numberTheme]));

        textAppsManager.setTextColor(getResources().getColor(COLOR_TEXT_MAIN[numberTheme]));

        ((TextView) findViewById(R.id.label_battery_saver)).setTextColor
                (getResources().getColor(COLOR_TEXT_MAIN[numberTheme]));

        ((TextView) findViewById(R.id.label_sms_phone)).setTextColor
                (getResources().getColor(COLOR_TEXT_MAIN[numberTheme]));

        spaceProgressBar.setColorProgress
                (COLOR_PERCENT_LOAD_MEMORY_BACKGROUND[numberTheme]);
        spaceProgressBar.setColorProgressDefault
                (BG_CIRCULAR_PROGRESS_DEFAULT[numberTheme]);
        spaceProgressBar.setTitleColor
                (getResources().getColor(COLOR_TEXT[numberTheme]));
        spaceProgressBar.setSizeTextTitle
                (getResources().getInteger(R.integer.size_title_progress_space));

        ramProgressBar.setColorProgress(COLOR_PERCENT_LOAD_RAM_BACKGROUND[numberTheme]);
        ramProgressBar.setColorProgressDefault(BG_CIRCULAR_PROGRESS_DEFAULT[numberTheme]);
        ramProgressBar.setTitleColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        ramProgressBar.setSizeTextTitle(getResources().getInteger(R.integer.size_title_progress));

        cpuProgressBar.setColorProgress(COLOR_CPU_BACKGROUND[numberTheme]);
        cpuProgressBar.setColorProgressDefault(BG_CIRCULAR_PROGRESS_DEFAULT[numberTheme]);
        cpuProgressBar.setTitleColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        cpuProgressBar.setSizeTextTitle(getResources().getInteger(R.integer.size_title_progress));

        tempProgressBar.setColorProgress(COLOR_TEMP_CPU[numberTheme]);
        tempProgressBar.setColorProgressDefault(BG_CIRCULAR_PROGRESS_DEFAULT[numberTheme]);
        tempProgressBar.setTitleColor(getResources().getColor(COLOR_TEXT[numberTheme]));
        tempProgressBar.setSizeTextTitle(getResources().getInteger(R.integer.size_title_progress));

        // getDrawable with a Theme argument exists only from API 21, so older devices use the
        // one-argument overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((ImageView) findViewById(R.id.icon_scan_junk)).setImageDrawable
                    (getResources().getDrawable(ICON_SCAN_JUNK[numberTheme], getTheme()));

            ((ImageView) findViewById(R.id.icon_apps_manager)).setImageDrawable
                    (getResources().getDrawable(ICON_APPS_MANAGER[numberTheme], getTheme()));

            ((ImageView) findViewById(R.id.icon_battery_optimization)).setImageDrawable
                    (getResources().getDrawable(ICON_BATTERY_OPTIMIZATION[numberTheme], getTheme()));

            ((ImageView) findViewById(R.id.icon_phone)).setImageDrawable
                    (getResources().getDrawable(ICON_HISTORY[numberTheme], getTheme()));
        } else {
            ((ImageView) findViewById(R.id.icon_scan_junk)).setImageDrawable
                    (getResources().getDrawable(ICON_SCAN_JUNK[numberTheme]));

            ((ImageView) findViewById(R.id.icon_apps_manager)).setImageDrawable
                    (getResources().getDrawable(ICON_APPS_MANAGER[numberTheme]));

            ((ImageView) findViewById(R.id.icon_battery_optimization)).setImageDrawable
                    (getResources().getDrawable(ICON_BATTERY_OPTIMIZATION[numberTheme]));

            ((ImageView) findViewById(R.id.icon_phone)).setImageDrawable
                    (getResources().getDrawable(ICON_HISTORY[numberTheme]));
        }
    }

    /**
     * Sends a conversion event on every third start.
     */
    private void sendConversion() {
        // With a stored count of 2 the test is 3 % 3 == 0 and the event is sent; counts 5, 8 and
        // so on also send, while 0, 1, 3 and 4 do not. The count itself is not changed here.
        int analyticsCount = SharedPreferencesFile.getCountStart();
        if ((analyticsCount + 1) % 3 == 0 && analyticsCount != 0) {
            Map<String, String> analyticsParams = new HashMap<>();
            analyticsParams.put("aff", getString(R.string.aff_id));
            analyticsParams.put("pub", getString(R.string.user_id));
            analyticsParams.put("app", getString(R.string.user_id));
            analyticsParams.put("market", getString(R.string.market));
            analyticsParams.put("created_date", getString(R.string.created_date));
            ModernTracker.getInstance(getApplicationContext()).
                    sendEvent(ModernTracker.TrackEvent.CONVERSION, analyticsParams);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click stops the CPU poll first, so it does not keep updating behind the screen being
        // opened.
        startCPU = false;
        if (timerHandler != null && timerRunnable != null) {
            timerHandler.removeCallbacks(timerRunnable);
        }
        switch (v.getId()) {
            case R.id.button_delete_cache:
                textScanJunk.setText(getString(R.string.label_please_wait));
                Intent intent = new Intent(this, ClearingCacheActivity.class);
                startActivity(intent);
                break;
            case R.id.button_manager_file:
                textAppsManager.setText(getString(R.string.label_please_wait));
                // A new search starts only when isFinished returns true.
                if (AppInstallSearch.isFinished())
                    new AppInstallSearch(this).execute();
                // Clears the stored package list with an empty string before the file manager
                // opens.
                SharedPreferencesFile.setListPackageAppDelete("");
                Intent intentList = new Intent(this, FileManagerActivity.class);
                startActivity(intentList);
                break;
            case R.id.button_battery_saver:
                Intent intentOptimization = new Intent(this, BatterySaverActivity.class);
                startActivity(intentOptimization);
                break;
            case R.id.button_phone:
                Intent intentHistory = new Intent(this, HistoryActivity.class);
                startActivity(intentHistory);
                break;
            // Other ids, such as the menu icon, go to the superclass handler.
            default:
                super.onClick(v);
                break;
        }
    }

    private void receivingInfoDevice() {
        receivingMemoryLoad();
        InfoDeviceUtils.getLoadRAMDevicesPercent(this, infoRam, ramProgressBar);
        receivingCPUTemperature();
    }

    /**
     * Polls CPU usage once a second: the first run happens at once, and each run reposts itself
     * with a 1000 ms delay until its callbacks are removed. The reading is scaled by 100 and
     * truncated, e.g. 0.437 gives 43, shown as "43%". A zero reading or a false startCPU leaves
     * the display unchanged, but polling goes on.
     */
    private void receivingCPULoad() {
        timerHandler = new Handler();
        timerRunnable = new Runnable() {
            @Override
            public void run() {
                int cpu = (int) (InfoDeviceUtils.readUsage() * 100f);
                if (cpu != 0 && startCPU) {
                    cpuLoad.setText(cpu + "%");
                    cpuProgressBar.setProgress(cpu);
                    cpuProgressBar.setTitle(cpu + "%");
                }
                timerHandler.postDelayed(this, 1000L);
            }
        };
        timerRunnable.run();
    }

    /**
     * Reads the total and available blocks of external storage, shows used and total in GB, and
     * animates the space bar up to the used percentage. Any exception is logged and the remaining
     * steps are skipped.
     */
    private void receivingMemoryLoad() {
        double totalSize = 0;
        double availableSize = 0;
        try {
            // The volume that holds the external storage, the user's files
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            // blockSize is a long, so each block count is multiplied in long arithmetic and large
            // volumes do not overflow int.
            long blockSize = statFs.getBlockSize();
            totalSize = statFs.getBlockCount() * blockSize;
            availableSize = statFs.getAvailableBlocks() * blockSize;

            // Divides by 1024 three times, so the values are in binary gigabytes, which the label
            // shows as GB.
            double total = totalSize / 1024 / 1024 / 1024;
            double free = availableSize / 1024 / 1024 / 1024;
            double used = total - free;
            // With total 32 GB and free 8 GB this gives 100 - 25 = 75. A total of 0 gives NaN,
            // which casts to 0.
            final int percentLoad = (int) (100 - ((free * 100) / total));
            spaceProgressBar.setTitle(percentLoad + "%");

            countTick = 0;
            // onCreate and onResume both come here: the timer started before is stopped.
            if (countDownTimerSpace != null)
                countDownTimerSpace.cancel();
            // Ticks every 15 ms for up to 5000 ms, but the fiftieth tick cancels it, so the
            // animation lasts about 750 ms. onFinish runs only if 5000 ms pass without that
            // cancel, and then it draws the final percentage.
            countDownTimerSpace = new CountDownTimer(5000, 15) {
                @Override
                public void onTick(long millisUntilFinished) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            countTick += 1;
                            if (countTick >= 50) {
                                // Only the tick that reaches exactly 50 starts the CPU poll; any
                                // later tick that arrives before the cancel takes effect skips
                                // that step.
                                if (countTick == 50) {
                                    startCPU = true;
                                    receivingCPULoad();
                                }
                                // cancel resolves to the enclosing CountDownTimer, since Runnable
                                // has no such method.
                                cancel();
                            } else {
                                // Grows linearly: with percentLoad 75, tick 10 gives 75 * 10 / 50
                                // = 15 and tick 49 gives 73.
                                int resultAngle = percentLoad * countTick / 50;
                                spaceProgressBar.setProgress(resultAngle);
                            }

                        }
                    });
                }

                @Override
                public void onFinish() {
                    countTick = 0;
                    spaceProgressBar.setProgress(percentLoad);
                }
            };

            countDownTimerSpace.start();

            // The %1$,.2f pattern uses the default locale, groups thousands and keeps two
            // decimals, e.g. 24.5 becomes "24.50" in an English locale.
            memoryLoad.setText(String.format("%1$,.2f", used) + "GB / " +
                    String.format("%1$,.2f", total) + "GB");
        } catch (Exception ex) {
            Log.e("exception_cleaner", Log.getStackTraceString(ex));
        }
    }

    /**
     * Receiving data temp smart phone
     */
    private void receivingCPUTemperature() {
        // onCreate and onResume both come here: a receiver still registered is kept.
        if (batteryReceiver != null)
            return;
        // EXTRA_TEMPERATURE is in tenths of a degree Celsius, and ACTION_BATTERY_CHANGED is
        // sticky, so the current value arrives right after registering.
        batteryReceiver = new BroadcastReceiver() {
            int temp = -1;

            @Override
            public void onReceive(Context context, Intent intent) {
                temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
                // Integer division drops the tenths, so 345 gives 34.
                temp = temp / 10;
                // A missing extra gives -1 / 10 = 0, which is skipped along with any other
                // non-positive reading.
                if (temp > 0) {
                    int textResult = temp;
                    // Adds 5 unless the sum would reach 100, so 34 shows as 39 while 96 stays 96.
                    if (temp + 5 < 100) {
                        textResult += 5;
                    }
                    currentTemp = textResult;
                    tempProgressBar.setProgress(currentTemp);
                    if (!SharedPreferencesFile.getCheckTempFahrenheit()) {
                        tempProgressBar.setTitle(Integer.toString(textResult) + " \u2103");
                        tempProgressBar.setMax(100);
                    } else {
                        // Converts to Fahrenheit and truncates on a 212 scale, so 39 gives 102.2,
                        // shown as 102.
                        textResult = (int) ((textResult * 1.8) + 32);
                        tempProgressBar.setMax(212);
                        tempProgressBar.setProgress(textResult);
                        tempProgressBar.setTitle(Integer.toString(textResult) + " \u2109");
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        HelperFullScreen.initFullScreen(this);
        SharedPreferencesFile.setCurrentOpenActivityName(MainActivity.class.getSimpleName());
        // The bars are reset to 0, so the animations start from empty each time the screen comes
        // back.
        if (spaceProgressBar != null)
            spaceProgressBar.setProgress(0);

        if (ramProgressBar != null)
            ramProgressBar.setProgress(0);

        if (textAppsManager != null)
            textAppsManager.setText(getString(R.string.label_apps_manager));

        if (panelAppsManager != null)
            panelAppsManager.setVisibility(View.VISIBLE);

        if (textScanJunk != null)
            textScanJunk.setText(getString(R.string.label_scan_junk));

        if (iconScanJunk != null)
            iconScanJunk.setVisibility(View.VISIBLE);

        // Restarts all readings; receivingCPUTemperature registers again only because onPause
        // cleared batteryReceiver.
        InfoDeviceUtils.getLoadRAMDevicesPercent(this, infoRam, ramProgressBar);
        receivingMemoryLoad();
        receivingCPUTemperature();
        // Set after receivingMemoryLoad has started its timer, whose ticks run later on the main
        // thread, so the poll stays off until the fiftieth tick turns it on.
        startCPU = false;
        countTick = 0;
    }

    @Override
    protected void onPause() {
        super.onPause();
        startCPU = false;
        // removeCallbacksAndMessages(null) drops every pending CPU poll run on this handler.
        if (timerHandler != null)
            timerHandler.removeCallbacksAndMessages(null);
        if (countDownTimerSpace != null) {
            countDownTimerSpace.cancel();
            countDownTimerSpace = null;
        }
        if (batteryReceiver != null) {
            try {
                batteryReceiver.clearAbortBroadcast();
                // Unregistering a receiver that is not registered throws IllegalArgumentException,
                // which the catch block logs.
                unregisterReceiver(batteryReceiver);
            } catch (Exception ex) {
                Log.e("exception_cleaner", Log.getStackTraceString(ex));
            }
            // onResume registers a new one.
            batteryReceiver = null;
        }

        // Also cancels the timer that InfoDeviceUtils returns, if any.
        if (InfoDeviceUtils.getCountDownTimer() != null)
            InfoDeviceUtils.getCountDownTimer().cancel();
        countTick = 0;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Forwards the stop event to the ad SDK, paired with onStart.
        SDKManager.get().onStop(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SDKManager.get().onStart(this);
    }

    @Override
    protected void onDestroy() {
        // Stops the poll, the receiver and the timers before super.onDestroy, so no callback
        // touches views of a destroyed activity.
        startCPU = false;
        if (timerHandler != null)
            timerHandler.removeCallbacksAndMessages(null);

        if (batteryReceiver != null) {
            try {
                batteryReceiver.clearAbortBroadcast();
                unregisterReceiver(batteryReceiver);
            } catch (Exception ex) {
                Log.e("exception_cleaner", Log.getStackTraceString(ex));
            }
        }
        if (countDownTimerSpace != null) {
            countDownTimerSpace.cancel();
            countDownTimerSpace = null;
        }
        if (InfoDeviceUtils.getCountDownTimer() != null)
            InfoDeviceUtils.getCountDownTimer().cancel();
        countTick = 0;
        super.onDestroy();
    }

    @Override
    public void onError() {

    }

    /**
     * Expects a JSON object with messages keyed by language code, a "default" message and a
     * numeric "version". For language "fr" the "fr" entry is used, otherwise "default", and
     * otherwise the empty message.
     */
    @Override
    public void onSuccess(String response) {
        try {
            Locale current = getResources().getConfiguration().locale;
            String currentLocale = current.getLanguage();
            String messageDialog = "";
            JSONObject data = new JSONObject(response);
            if (data.has(currentLocale)) {
                messageDialog = data.getString(currentLocale);
            } else if (data.has("default")) {
                messageDialog = data.getString("default");
            }
            // getDouble throws JSONException when "version" is missing or not numeric; the catch
            // logs it and no dialog is shown.
            Double version = data.getDouble("version");
            if (version != null){
                String finalMessageDialog = messageDialog;
                // Posts to the UI thread, so the dialog is created there whichever thread delivers
                // the response.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showUpdateDialog(MainActivity.this, version, finalMessageDialog);
                    }
                });
            }

        } catch (Exception e) {
            Log.e("exception_cleaner", Log.getStackTraceString(e));
        }
    }

    /**
     * Redraws the temperature from currentTemp when a dialog closes, so the unit now stored in
     * preferences is applied without waiting for the next battery broadcast. For currentTemp 39
     * this gives 39 Celsius on a 100 scale, or (int)(39 * 1.8 + 32) = 102 Fahrenheit on a 212
     * scale.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!SharedPreferencesFile.getCheckTempFahrenheit()) {
            tempProgressBar.setMax(100);
            tempProgressBar.setTitle(Integer.toString(currentTemp) + " \u2103");
            tempProgressBar.setProgress(currentTemp);
        } else {
            tempProgressBar.setMax(212);
            tempProgressBar.setTitle(Integer.toString((int) ((currentTemp * 1.8) + 32)) + " \u2109");
            tempProgressBar.setProgress((int) ((currentTemp * 1.8) + 32));
        }
    }
}
