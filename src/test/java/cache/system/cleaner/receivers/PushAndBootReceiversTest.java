/*
 * Robolectric tests that send broadcasts into the application and check what they start. The push
 * test walks a table of rows; for each one it resets the help text, broadcasts the action, drains
 * the main looper, then takes the next started activity from the shadow application. The boot test
 * clears recorded services, broadcasts ACTION_BOOT_COMPLETED and reads back two service starts.
 */
package cache.system.cleaner.receivers;

import android.app.Application;
import android.content.Intent;

import cache.system.cleaner.activities.BatterySaverActivity;
import cache.system.cleaner.activities.ClearingCacheActivity;
import cache.system.cleaner.utils.SharedPreferencesFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushAndBootReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushTapOpensItsScreenWithHelpText() {
        // Each row holds the action, the expected activity class name, and the help text expected
        // afterwards; a row with no text expects the value the loop resets it to.
        String[][] pushes = {
                {"android.intent.BATTERY_LEVEL_NATIFICATION", BatterySaverActivity.class.getName(), ""},
                {"android.intent.CHARGE_BATTERY", BatterySaverActivity.class.getName(),
                        "The phone is charging. Stop the apps you don't need to charge it faster."},
                {"android.intent.DATE_BATTERY", BatterySaverActivity.class.getName(),
                        "These apps run in the background. Tick the ones to stop and tap Optimize."},
                {"android.intent.DATE_BATTERY_SMALL", BatterySaverActivity.class.getName(),
                        "The battery is low. Stop background apps and switch off what you don't need."},
                {"android.intent.DATE_CLEARING_CACHE", ClearingCacheActivity.class.getName(), ""}};
        for (String[] push : pushes) {
            // The help text is shared state, so each row resets it so that one row's text can't
            // pass the next row's check.
            SharedPreferencesFile.setTextHelpPush("");
            app.sendBroadcast(new Intent(push[0]));
            // Broadcast delivery waits on the main looper; without idling, no activity start would
            // be recorded yet.
            ShadowLooper.idleMainLooper();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(push[0], push[1], started.getComponent().getClassName());
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that isn't an activity, such as a receiver's.
            assertTrue(push[0], (started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            assertEquals(push[0], push[2], SharedPreferencesFile.getTextHelpPush());
        }
    }

    @Test
    public void bootStartsBothServices() {
        ShadowApplication shadowApp = shadowOf(app);
        // Drop services already recorded so the two reads below see only the boot broadcast's
        // starts.
        shadowApp.clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        // getNextStartedService returns starts oldest first, so these two lines also require
        // BatteryLevelService to start before DateTimeService.
        assertEquals(BatteryLevelService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        assertEquals(DateTimeService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
    }
}
