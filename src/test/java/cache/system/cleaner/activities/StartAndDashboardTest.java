/*
 * Drives the start screen and the dashboard under Robolectric. It checks what the app starts,
 * which screen follows, how storage, RAM, CPU and battery temperature are shown, and which actions
 * reach the tracker and the app wall. Each test builds its activities through the launch helpers,
 * then reads views, started intents and registered receivers from Robolectric shadows. A battery
 * reading reaches the screen only after its broadcast is sent and the main looper is idled, so the
 * helper always does both. The ads library's static event lists are cleared before every test so
 * their counts start at zero.
 */
package cache.system.cleaner.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import cache.system.cleaner.R;
import cache.system.cleaner.receivers.BatteryLevelService;
import cache.system.cleaner.receivers.DateTimeService;
import cache.system.cleaner.utils.SharedPreferencesFile;
import cache.system.cleaner.views.CircularProgressBar;

import com.inappertising.ads.SDKManager;
import com.inappertising.ads.tracking.ModernTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartAndDashboardTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Both lists are static, so without clearing they would carry entries from earlier tests
        // into the size and content checks below.
        ModernTracker.events.clear();
        SDKManager.appWallsShown.clear();
    }

    /**
     * setup() runs create, start and resume, so the returned activity is already visible and has
     * registered its receivers.
     */
    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static MainActivity launchMain() {
        // The update check (declined here) would reach the shared stand-in server.
        SharedPreferencesFile.setDontShowUpdate(false);
        return launch(MainActivity.class, null);
    }

    private static void battery(int temperature) {
        // The level is fixed at 80 so that only the temperature varies between calls.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("temperature", temperature).putExtra("level", 80));
        // Receivers run on the main looper, so the reading is not applied until the looper is
        // idled here.
        ShadowLooper.idleMainLooper();
    }

    private static String title(Activity activity, int id) {
        return ((CircularProgressBar) activity.findViewById(id)).getTitle();
    }

    private Intent launchIntent() {
        // Uses the package's launcher intent so the splash screen sees the same action and
        // categories as a real start.
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    private String next(Activity activity) {
        // getNextStartedActivity consumes the intent it returns, so each call sees only activities
        // started since the previous call; null means nothing was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsPrivacyPageAndNextOpensDashboard() {
        // Before any activity is launched, both start dates are already stored and both services
        // started; getNextStartedService pops in order, so DateTimeService must have been started
        // before BatteryLevelService.
        assertTrue(SharedPreferencesFile.getStartDate() > 0 && SharedPreferencesFile.getStartDateClean() > 0);
        assertEquals(DateTimeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(BatteryLevelService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        SplashActivity splash = launch(SplashActivity.class, launchIntent());
        TextView link = splash.findViewById(R.id.url_privacy_policy);
        // The privacy-policy text must carry exactly one underline span across its whole length.
        assertEquals(1, ((Spanned) link.getText()).getSpans(0, link.length(), UnderlineSpan.class).length);
        assertEquals(View.GONE, splash.findViewById(R.id.loading_apps_manager).getVisibility());
        splash.findViewById(R.id.button_next).performClick();
        assertEquals(MainActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterLaunchWaitsOneSecondAndThemeChangeGoesStraightOn() {
        // With the start count at 0 the splash treats this as a later launch, shows its loading
        // view and raises the count to 1.
        SharedPreferencesFile.setCountStart(0);
        long start = SystemClock.uptimeMillis();
        SplashActivity splash = launch(SplashActivity.class, launchIntent());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.loading_apps_manager).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.viewpager_layout).getVisibility());
        assertEquals(1, SharedPreferencesFile.getCountStart());
        // Idles until 999 ms have passed since just before the launch, so one more millisecond is
        // needed for the delayed switch to MainActivity; measuring from start absorbs the time the
        // launch itself took.
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(start + 999 - SystemClock.uptimeMillis()));
        assertNull(next(splash));
        shadowOf(splash.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(MainActivity.class.getName(), next(splash));

        // With the theme-change flag set the splash neither waits nor counts the start, which the
        // count staying at 1 confirms.
        SharedPreferencesFile.setChangeTheme(true);
        splash = launch(SplashActivity.class, launchIntent());
        assertEquals(MainActivity.class.getName(), next(splash));
        assertEquals(1, SharedPreferencesFile.getCountStart());
    }

    @Test
    public void dashboardShowsStorageRamCpuAndTemperature() {
        // With Robolectric's 4096-byte blocks, 2097152 blocks make 8 GiB and 524288 free blocks
        // make 2 GiB, so 6 GiB used of 8 gives "6.00GB / 8.00GB" and 75%.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2097152, 524288, 524288);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 GiB total and 1 GiB available give 3 GiB used, shown as "3.0GB / 4.0GB" and 75%; RAM
        // text uses one decimal where storage uses two.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

        MainActivity main = launchMain();
        battery(312);
        assertEquals("6.00GB / 8.00GB", ((TextView) main.findViewById(R.id.load_memory)).getText().toString());
        assertEquals("75%", title(main, R.id.space_progress));
        assertEquals("3.0GB / 4.0GB", ((TextView) main.findViewById(R.id.load_ram)).getText().toString());
        assertEquals("75%", title(main, R.id.ram_progress));
        assertEquals("36 \u2103", title(main, R.id.temp_level));
        // The CPU bar has no title until its first measurement, which arrives later on the looper.
        assertEquals("", title(main, R.id.cpu_progress));

        // After 800 ms of looper time the RAM bar has reached 75 and the CPU label holds a
        // whole-number percentage that the bar's title mirrors.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(75, ((CircularProgressBar) main.findViewById(R.id.ram_progress)).getProgress());
        String cpu = ((TextView) main.findViewById(R.id.load_CPU)).getText().toString();
        assertTrue(cpu, cpu.matches("\\d+%"));
        assertEquals(cpu, title(main, R.id.cpu_progress));
    }

    /** The dashboard's battery receivers that are registered. */
    private int batteryReceivers() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Counts receivers declared inside MainActivity, which tells the dashboard's battery
            // receiver apart from receivers registered by the services.
            if (wrapper.broadcastReceiver.getClass().getEnclosingClass() == MainActivity.class) count++;
        }
        return count;
    }

    @Test
    public void dashboardHoldsOneBatteryReceiverWhileShown() {
        SharedPreferencesFile.setDontShowUpdate(false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, batteryReceivers());
        // Pausing must unregister the receiver and resuming must register exactly one again, never
        // a second copy.
        main.pause();
        assertEquals(0, batteryReceivers());
        main.resume();
        assertEquals(1, batteryReceivers());
    }

    @Test
    public void temperatureInFahrenheitAndItsLimits() {
        SharedPreferencesFile.setCheckTempFahrenheit(true);
        MainActivity main = launchMain();
        CircularProgressBar bar = main.findViewById(R.id.temp_level);
        // The same 312 reading that shows 36 ℃ on the dashboard shows 96 ℉ here, since 36 ℃ is
        // 96.8 ℉; the bar's maximum becomes 212.
        battery(312);
        assertEquals("96 \u2109", bar.getTitle());
        assertEquals(96, bar.getProgress());
        assertEquals(212, bar.getMax());

        SharedPreferencesFile.setCheckTempFahrenheit(false);
        // 960 shows as 96 ℃ with a maximum of 100; the following reading of 5 leaves the title at
        // 96, so that reading is not displayed.
        battery(960);
        assertEquals("96 \u2103", bar.getTitle());
        assertEquals(100, bar.getMax());
        battery(5);
        assertEquals("96 \u2103", bar.getTitle());
    }

    @Test
    public void buttonsOpenToolsAndGamesIconOpensAppWall() {
        MainActivity main = launchMain();
        // The two arrays are parallel: the button at index i must open the screen at the same
        // index.
        int[] buttons = {R.id.button_delete_cache, R.id.button_manager_file, R.id.button_battery_saver, R.id.button_phone};
        Class<?>[] screens = {ClearingCacheActivity.class, FileManagerActivity.class, BatterySaverActivity.class,
                HistoryActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), next(main));
        }
        main.findViewById(R.id.icon_game).performClick();
        // The games icon opens exactly one app wall, named Games.
        assertEquals("[Games]", SDKManager.appWallsShown.toString());
    }

    @Test
    public void conversionGoesOutAtStartCountTwoNotOne() {
        // The conversion event depends on the stored start count: 1 sends nothing, 2 sends exactly
        // one CONVERSION event.
        SharedPreferencesFile.setCountStart(1);
        launchMain();
        assertTrue(ModernTracker.events.isEmpty());
        SharedPreferencesFile.setCountStart(2);
        launchMain();
        assertEquals(1, ModernTracker.events.size());
        assertEquals(ModernTracker.TrackEvent.CONVERSION, ModernTracker.events.get(0).name);
    }
}
