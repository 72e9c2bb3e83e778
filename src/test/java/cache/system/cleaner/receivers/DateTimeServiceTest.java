/*
 * Tests the service that reacts to minute ticks and battery changes with pushes. These are
 * low-battery warnings, a junk-files push once the user's app caches reach a total, and a
 * background-process push; a tick also resets an expired cleaning state. Tests fill in the package
 * manager and activity manager shadows and move stored dates into the past so a check is due. They
 * then send a tick or battery broadcast, idle the main looper and read the single push left under
 * id 10.
 */
package cache.system.cleaner.receivers;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;

import cache.system.cleaner.activities.BatterySaverActivity;
import cache.system.cleaner.utils.SharedPreferencesFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DateTimeServiceTest {
    /**
     * Bytes in one MiB, used for cache sizes.
     */
    private static final long MIB = 1024 * 1024;
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private ServiceController<DateTimeService> service;

    @Before
    public void startService() {
        SharedPreferencesFile.setCountStart(1);
        // The controller is kept so a test can start the same service again or destroy it.
        service = Robolectric.buildService(DateTimeService.class).create().startCommand(0, 1);
    }

    /** The registrations of the service's receiver: one for minute ticks, one for the battery. */
    private int registrations() {
        int count = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Counts registrations rather than receivers, so one receiver registered for two
            // broadcasts counts twice.
            if (wrapper.broadcastReceiver instanceof DateTimeService.DateTimePushReceiver) count++;
        }
        return count;
    }

    @Test
    public void startedAgainKeepsItsReceiverUntilDestroyed() {
        // A second start must not register the receiver again: the count stays at two, and destroy
        // removes both.
        service.startCommand(0, 2);
        assertEquals(2, registrations());
        service.destroy();
        assertEquals(0, registrations());
    }

    private void battery(int level) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        ShadowLooper.idleMainLooper();
    }

    /** Delivers a minute tick and returns the push it left (the previous one is cleared first). */
    private Notification tick() {
        // Clears every push first so the returned one comes from this tick alone.
        nm.cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        ShadowLooper.idleMainLooper();
        return shadowOf(nm).getNotification(10);
    }

    private String text(Notification n) {
        return shadowOf(n).getContentText().toString();
    }

    /** A launcher app of the user's with the given cache. */
    private void userApp(String name, long cache) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        PackageStats stats = new PackageStats(name);
        stats.cacheSize = cache;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
        // The resolve entry answers the launcher intent, ACTION_MAIN with CATEGORY_LAUNCHER, and
        // shares the package's ApplicationInfo.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = name;
        launcher.activityInfo.name = name + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    @Test
    public void lowBatteryPostsPush() throws Exception {
        // 15% counts as low; the push text is one of two variants.
        battery(15);
        Notification n = shadowOf(nm).getNotification(10);
        assertTrue(Arrays.asList("Battery is low! Tap to save power.",
                "Low battery: stop background apps to make it last longer.").contains(text(n)));
        assertEquals("android.intent.DATE_BATTERY_SMALL", shadowOf(n.contentIntent).getSavedIntent().getAction());
        // Sending the content intent acts like a tap, and the push must be gone afterwards.
        n.contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertNull("a tap closes the push", shadowOf(nm).getNotification(10));
    }

    @Test
    public void lowBatteryPushOncePerDropAndNotOverBatterySaver() {
        // 20% is already low enough to warn.
        battery(20);
        assertTrue(shadowOf(nm).getNotification(10) != null);
        nm.cancelAll();
        // Dropping further without recovering first does not warn again.
        battery(10);
        assertNull("second low reading", shadowOf(nm).getNotification(10));
        // Rising to 21 re-arms the warning, so the next drop to 19 posts again.
        battery(21);
        battery(19);
        assertTrue("re-armed", shadowOf(nm).getNotification(10) != null);

        nm.cancelAll();
        battery(80);
        // With the battery-saver screen open, even 5% posts nothing.
        Robolectric.buildActivity(BatterySaverActivity.class).setup();
        battery(5);
        assertNull("battery saver open", shadowOf(nm).getNotification(10));
    }

    @Test
    public void dueMinuteTickPostsJunkAndProcessPushes() throws Exception {
        userApp("com.example.big", 30 * MIB);
        // 30 MiB plus 20 MiB less one byte is one byte short of 50 MiB, so no push follows.
        userApp("com.example.small", 20 * MIB - 1);
        // A clean-start date of 1 lies in the past, which makes the junk check due on the next
        // tick.
        SharedPreferencesFile.setStartDateClean(1);
        assertNull("49.99 MiB of caches", tick());

        // One more byte makes exactly 50 MiB, which posts the junk push showing "50.0MB".
        userApp("com.example.more", 1);
        SharedPreferencesFile.setStartDateClean(1);
        Notification junk = tick();
        assertTrue(text(junk), text(junk).contains("50.0MB"));
        assertEquals("android.intent.DATE_CLEARING_CACHE", shadowOf(junk.contentIntent).getSavedIntent().getAction());
        // After posting, the junk check is not due again, so an immediate second tick posts
        // nothing.
        assertNull("next clean-start date not yet reached", tick());

        // A real process supplies a live pid for the running-process entry; the finally block
        // destroys it so it never outlives the test.
        Process sleep = new ProcessBuilder("sleep", "30").start();
        try {
            ActivityManager.RunningAppProcessInfo proc = new ActivityManager.RunningAppProcessInfo(
                    "com.example.big", (int) sleep.pid(), new String[]{"com.example.big"});
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(proc));
            // A past start date makes the process check due; it is set again before the last tick
            // so that only the option decides the outcome.
            SharedPreferencesFile.setStartDate(1);
            Notification process = tick();
            assertEquals("android.intent.DATE_BATTERY", shadowOf(process.contentIntent).getSavedIntent().getAction());
            SharedPreferencesFile.setStartDate(1);
            SharedPreferencesFile.setCheckUnnecessaryBackProc(false);
            assertNull("process option off", tick());
        } finally {
            sleep.destroy();
        }
    }

    @Test
    public void passedCleanDateResetsCleaningState() {
        // An active clean date one second in the past counts as passed.
        SharedPreferencesFile.setActiveDateClean(System.currentTimeMillis() - 1000);
        SharedPreferencesFile.setClearingCache(true);
        SharedPreferencesFile.setSizeCacheCleared(5 * MIB);
        tick();
        assertEquals(0, SharedPreferencesFile.getActiveDateClean());
        assertFalse(SharedPreferencesFile.isClearingCache());
        // Reading with a default of -1 tells a stored 0 apart from a missing key, so the size must
        // have been written as 0.
        assertEquals(0, app.getSharedPreferences("cleaner_preferences", 0).getLong("size_cache_cleared", -1));
    }
}
