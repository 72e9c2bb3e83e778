/*
 * Tests the battery-level service. Each battery broadcast updates an ongoing notification with the
 * charge level. Plugging in a charger posts a one-off push when the stored options and timing
 * allow it. The service is created and started before every test, and readings are sent as sticky
 * broadcasts and delivered by idling the main looper.
 */
package cache.system.cleaner.receivers;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import cache.system.cleaner.R;
import cache.system.cleaner.utils.SharedPreferencesFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryLevelServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void startService() {
        // A start count of 1 is stored before the service starts.
        SharedPreferencesFile.setCountStart(1);
        Robolectric.buildService(BatteryLevelService.class).create().startCommand(0, 1);
    }

    /** Delivers a battery reading and returns the charge push it left (the previous one is cleared first). */
    private Notification battery(int level, int plugged) {
        // Clearing the push first means the returned notification can only come from this reading.
        nm.cancel(10);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        ShadowLooper.idleMainLooper();
        return shadowOf(nm).getNotification(10);
    }

    @Test
    public void batteryReadingShowsOngoingLevel() {
        battery(57, 0);
        Notification n = shadowOf(nm).getNotification(101);
        // A level of 57 gives the text "Battery level 57%" and the per-level icon
        // battery_level_57.
        assertEquals("Battery level 57%", shadowOf(n).getContentText().toString());
        assertEquals(R.drawable.battery_level_57, n.getSmallIcon().getResId());
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("android.intent.BATTERY_LEVEL_NATIFICATION", shadowOf(n.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void chargePushOncePerPlugInWhenDue() {
        Notification push = battery(50, BatteryManager.BATTERY_PLUGGED_USB);
        assertEquals("Charger connected. Tap to optimize charging.", shadowOf(push).getContentText().toString());
        assertEquals("android.intent.CHARGE_BATTERY", shadowOf(push.contentIntent).getSavedIntent().getAction());
        // Resetting the stored push time leaves only the plug state to decide the next check.
        SharedPreferencesFile.setTimePushChargeBattery(0);
        // Staying plugged, even when switching from USB to AC, posts nothing; only a change from
        // unplugged to plugged re-arms the push.
        assertNull("still plugged", battery(51, BatteryManager.BATTERY_PLUGGED_AC));
        battery(51, 0);
        assertNotNull("unplugged re-arms", battery(51, BatteryManager.BATTERY_PLUGGED_AC));
        battery(51, 0);
        // This plug-in follows a push just sent, so the stored push time blocks it even though the
        // charger was unplugged first.
        assertNull("within the hour", battery(51, BatteryManager.BATTERY_PLUGGED_USB));

        battery(51, 0);
        SharedPreferencesFile.setTimePushChargeBattery(0);
        SharedPreferencesFile.setPushBatteryCharge(false);
        SharedPreferencesFile.setDisplayLevelBattery(false);
        nm.cancelAll();
        // With both options off, neither the charge push nor the level notification appears.
        assertNull("charge option off", battery(60, BatteryManager.BATTERY_PLUGGED_USB));
        assertNull("display option off", shadowOf(nm).getNotification(101));
    }
}
