/*
 * Checks the dashboard's settings and skin dialogs. It covers which stored options the settings
 * checkboxes show, what Apply and Cancel write back, how the battery-level service and its
 * notification follow the display option, and how choosing a skin relaunches the app in another
 * theme. Each test opens a dialog by clicking its dashboard icon and takes the newest dialog from
 * ShadowDialog. It then edits views inside the dialog, presses a button, and reads the stored
 * preferences, started or stopped services and posted notifications. In these dialogs the negative
 * button applies and the positive button cancels.
 */
package cache.system.cleaner.dialogs;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import cache.system.cleaner.R;
import cache.system.cleaner.activities.MainActivity;
import cache.system.cleaner.activities.SplashActivity;
import cache.system.cleaner.receivers.BatteryLevelService;
import cache.system.cleaner.utils.SharedPreferencesFile;
import cache.system.cleaner.views.CircularProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardDialogsTest {
    /**
     * Order matters: the expected values in the settings test are listed in this same order.
     */
    private static final int[] BOXES = {R.id.check_low_battery, R.id.check_excess_garbage_files,
            R.id.check_unnecessary_back_proc, R.id.check_temp_fahrenheit, R.id.check_display_level_battery,
            R.id.push_connect_charge_battery};
    private final Application app = RuntimeEnvironment.getApplication();

    private MainActivity launchMain() {
        // The update check (declined here) would reach the shared stand-in server.
        SharedPreferencesFile.setDontShowUpdate(false);
        // setup() brings the dashboard to resumed, so its icons and battery receiver are live.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private AlertDialog open(MainActivity main, int icon) {
        main.findViewById(icon).performClick();
        // Relies on the click showing its dialog at once; the latest dialog is whichever was shown
        // last.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private CheckBox box(AlertDialog dialog, int id) {
        return dialog.findViewById(id);
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles the looper so work the button posts, such as service stops and redraws, has run
        // before the asserts.
        ShadowLooper.idleMainLooper();
    }

    private String serviceName(Intent intent) {
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void settingsApplyStoresOptionsStopsBatteryLevelAndRedrawsInFahrenheit() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The level notification exists only while this service runs, so the service is started
        // before the reading is sent.
        Robolectric.buildService(BatteryLevelService.class).create().startCommand(0, 1);
        SharedPreferencesFile.setCheckLowBattery(false);
        MainActivity main = launchMain();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 312).putExtra("level", 80));
        ShadowLooper.idleMainLooper();
        // A reading while the service runs leaves the ongoing level notification under id 101.
        assertNotNull(shadowOf(notifications).getNotification(101));

        AlertDialog dialog = open(main, R.id.icon_menu);
        // Stored defaults in BOXES order; low battery reads false only because it was set so
        // above.
        boolean[] stored = {false, true, true, false, true, true};
        for (int i = 0; i < BOXES.length; i++) {
            assertEquals(stored[i], box(dialog, BOXES[i]).isChecked());
        }
        box(dialog, R.id.check_low_battery).setChecked(true);
        box(dialog, R.id.check_temp_fahrenheit).setChecked(true);
        box(dialog, R.id.check_display_level_battery).setChecked(false);
        // Applying writes all three changes and stops the level service, which removes its
        // notification; it also redraws the stored temperature reading in Fahrenheit.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);

        assertTrue(SharedPreferencesFile.getCheckLowBattery());
        assertTrue(SharedPreferencesFile.getCheckTempFahrenheit());
        assertFalse(SharedPreferencesFile.getDisplayLevelBattery());
        assertEquals(BatteryLevelService.class.getName(), serviceName(shadowOf(app).getNextStoppedService()));
        assertNull(shadowOf(notifications).getNotification(101));
        assertEquals("96 \u2109", ((CircularProgressBar) main.findViewById(R.id.temp_level)).getTitle());
    }

    @Test
    public void settingsCancelStoresNothingAndDisplayOnStartsTheService() {
        MainActivity main = launchMain();
        // Drops services started by the dashboard's launch so the later check sees only what the
        // dialog starts.
        shadowOf(app).clearStartedServices();
        SharedPreferencesFile.setDisplayLevelBattery(false);
        SettingsDialog.setComponentName(null);

        AlertDialog dialog = open(main, R.id.icon_menu);
        box(dialog, R.id.check_display_level_battery).setChecked(true);
        box(dialog, R.id.check_temp_fahrenheit).setChecked(true);
        // Cancel discards both ticked boxes and starts nothing.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(SharedPreferencesFile.getDisplayLevelBattery());
        assertFalse(SharedPreferencesFile.getCheckTempFahrenheit());
        assertNull(shadowOf(app).getNextStartedService());

        dialog = open(main, R.id.icon_menu);
        box(dialog, R.id.check_display_level_battery).setChecked(true);
        // Applying with the display option ticked starts the level service again.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(SharedPreferencesFile.getDisplayLevelBattery());
        assertEquals(BatteryLevelService.class.getName(), serviceName(shadowOf(app).getNextStartedService()));
    }

    @Test
    public void skinTwoAppliedRelaunchesTheAppInThemeTwo() {
        // The start count is set so the relaunch can be shown not to change it.
        SharedPreferencesFile.setCountStart(3);
        MainActivity main = launchMain();
        AlertDialog dialog = open(main, R.id.icon_skin);
        dialog.findViewById(R.id.skin_2).performClick();
        // skin_2 is stored as theme number 1 and the change-theme flag is set; the dashboard then
        // starts the splash with a cleared task and finishes.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);

        assertEquals(1, SharedPreferencesFile.getNumberThemeApp());
        assertTrue(SharedPreferencesFile.isChangeTheme());
        Intent relaunch = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(main.isFinishing());

        // The splash gets the relaunch intent, draws its background in theme 2 and, because of the
        // flag, goes straight on without raising the count.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, relaunch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(3, SharedPreferencesFile.getCountStart());
        assertEquals(app.getColor(R.color.theme_2_bg_app_manager),
                ((ColorDrawable) splash.findViewById(R.id.root).getBackground()).getColor());
        // The dashboard opened from the splash uses theme 2 colours for its toolbar and labels and
        // clears the flag, so the next start behaves normally.
        MainActivity themed = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(app.getColor(R.color.theme_2_main_app_bar_color),
                ((ColorDrawable) themed.findViewById(R.id.my_awesome_toolbar).getBackground()).getColor());
        assertEquals(app.getColor(R.color.theme_2_text_color_button),
                ((TextView) themed.findViewById(R.id.label_ram)).getCurrentTextColor());
        assertFalse(SharedPreferencesFile.isChangeTheme());
    }
}
