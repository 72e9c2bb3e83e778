/*
 * Exercises the battery saver screen end to end. It lists running user apps with their memory,
 * shows the battery level in its text and colours, and on its button kills the checked apps and
 * switches off Wi-Fi, Bluetooth and auto-rotation. Each listed app is backed by a real python3
 * process whose pid is handed to the shadow ActivityManager, so the figures the activity reads
 * from /proc are real; tearDown kills those processes. The first test enters from MainActivity and
 * follows the whole clean-up until the activity finishes. The second enters from the battery push
 * broadcast, then returns with a process present and nothing selected.
 */
package cache.system.cleaner.activities;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cache.system.cleaner.R;
import cache.system.cleaner.utils.AppUtils;
import cache.system.cleaner.utils.SharedPreferencesFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatterySaverActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds every helper process started by running(), so tearDown can kill them even when an
     * assertion fails midway.
     */
    private final List<Process> sleepers = new ArrayList<>();

    @After
    public void tearDown() {
        for (Process p : sleepers) {
            // A forcible kill, since each helper sleeps 60 s and would otherwise outlast the test.
            p.destroyForcibly();
        }
    }

    /**
     * A real process of our own standing for the app's process, with 3 GiB of data mapped as apps on 64-bit
     * phones have, and the app installed.
     */
    private RunningAppProcessInfo running(String pkg, int flags) throws IOException {
        // 3 << 30 is 3221225472 bytes; the private anonymous mapping counts toward VmData without
        // its pages being touched, then the script prints an empty line and sleeps.
        Process p = new ProcessBuilder("python3", "-c",
                "import mmap, time; m = mmap.mmap(-1, 3 << 30, mmap.MAP_PRIVATE); print(flush=True); time.sleep(60)").start();
        sleepers.add(p);
        // read blocks until that newline arrives, so the mapping exists before the pid is handed
        // out.
        p.getInputStream().read(); // mapped
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        // For the user package the label becomes "com.example.user app", which the row's name must
        // show.
        info.applicationInfo.nonLocalizedLabel = pkg + " app";
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable());
        // The real pid is what the activity reads VmData for, and what ShadowProcess records as
        // killed.
        return new RunningAppProcessInfo(pkg, (int) p.pid(), new String[]{pkg});
    }

    private ActivityManager am() {
        return (ActivityManager) app.getSystemService(Activity.ACTIVITY_SERVICE);
    }

    /** A battery broadcast at this level shows it and colours the app bar and the button. */
    private void battery(Activity a, int level, int colour) {
        // With scale 100 the level is the percentage itself, e.g. 15 must show as "15%".
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100));
        ShadowLooper.idleMainLooper();
        assertEquals(level + "%", text(a.getWindow().getDecorView(), R.id.volume_battery));
        // The app bar's ColorDrawable and the button's GradientDrawable must carry the same colour
        // for the level: progress_3 at 15 and progress_2 at 90 in these tests.
        assertEquals(a.getColor(colour), ((ColorDrawable) a.findViewById(R.id.appBar).getBackground()).getColor());
        assertEquals(a.getColor(colour), ((GradientDrawable) a.findViewById(R.id.reduce_battery_consumption_button)
                .getBackground()).getColor().getDefaultColor());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static ActivityController<BatterySaverActivity> launch(Intent intent) {
        // setup takes the activity through create, start, resume and visible, so its dialog and
        // list exist on return.
        return Robolectric.buildActivity(BatterySaverActivity.class, intent).setup();
    }

    @Test
    public void reducesConsumptionFromDashboard() throws Exception {
        RunningAppProcessInfo user = running("com.example.user", 0);
        // The system-flagged package's process is passed too, but only the user one is expected in
        // the list.
        shadowOf(am()).setProcesses(Arrays.asList(user, running("com.example.system", ApplicationInfo.FLAG_SYSTEM)));
        WifiManager wifi = (WifiManager) app.getSystemService(Activity.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();
        // All three switches start on, so the test can see the button turn each one off.
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_battery_saver).performClick();
        // The intent MainActivity started is built into the BatterySaverActivity under test.
        BatterySaverActivity activity = launch(shadowOf(main).getNextStartedActivity()).get();

        assertEquals(activity.getString(R.string.message_dialog_attention_process),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        ViewGroup list = activity.findViewById(R.id.list_app);
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("com.example.user app", text(row, R.id.name_app));
        // VmData in /proc/<pid>/status is in kB, e.g. "VmData: 3146000 kB" gives 3146000 * 1024
        // bytes, which after formatSizeApp must equal the row's size text.
        String vmData = Files.readAllLines(Paths.get("/proc/" + user.pid + "/status")).stream()
                .filter(l -> l.startsWith("VmData:")).findFirst().get().replaceAll("\\D", "");
        assertEquals(AppUtils.formatSizeApp(Long.parseLong(vmData) * 1024), text(row, R.id.total_size_app_cache));
        assertTrue(((CheckBox) row.findViewById(R.id.check_kill)).isChecked());

        battery(activity, 15, R.color.theme_1_color_progress_3);

        ((CheckBox) activity.findViewById(R.id.check_app_0)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.check_app_2)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.check_app_3)).setChecked(true);
        // With check_app_0, 2 and 3 set and the row's kill box pre-checked, one click acts on all
        // of them, as the assertions below show.
        activity.findViewById(R.id.reduce_battery_consumption_button).performClick();

        assertTrue(ShadowProcess.wasKilled(user.pid));
        // Besides the pid being killed, the package goes to killBackgroundProcesses, which the
        // shadow records as the last background package.
        assertEquals("com.example.user", shadowOf(am()).getBackgroundPackage());
        assertEquals(View.GONE, row.getVisibility());
        assertFalse(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));

        // 4600 ms of looper time brings up the result label while the activity is still open; it
        // finishes only after 1500 ms more, 6100 ms in all.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(4600));
        TextView result = activity.findViewById(R.id.label_all_is_clear);
        assertTrue(result.isShown());
        assertEquals(activity.getString(R.string.label_battery_optimization) + "\n" + SharedPreferencesFile.getValueOfferWall(),
                result.getText().toString());
        // The saved offer-wall text sits under the optimisation label and ends with the minutes
        // word.
        assertTrue(SharedPreferencesFile.getValueOfferWall().endsWith(activity.getString(R.string.minutes)));
        assertFalse(activity.isFinishing());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterVisitsAfterPushAndWithNothingChecked() throws Exception {
        // This custom broadcast makes the app start BatterySaverActivity from its application
        // context, read back from the application's shadow.
        app.sendBroadcast(new Intent("android.intent.DATE_BATTERY"));
        ShadowLooper.idleMainLooper();
        ActivityController<BatterySaverActivity> first = launch(shadowOf(app).getNextStartedActivity());
        BatterySaverActivity a = first.get();
        // Entered from the push, the screen shows the excess-process help text and exactly one
        // dialog.
        assertEquals(app.getString(R.string.help_text_excess_process), text(a.getWindow().getDecorView(), R.id.help_text));
        assertTrue(a.findViewById(R.id.help_text).isShown());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        // No process to list: Bluetooth and auto-rotation come pre-checked.
        assertTrue(((CheckBox) a.findViewById(R.id.check_app_2)).isChecked());
        assertTrue(((CheckBox) a.findViewById(R.id.check_app_3)).isChecked());
        // Tearing the first activity down leaves the push help text stored as the empty string, so
        // the next visit shows no help.
        first.pause().stop().destroy();
        assertEquals("", SharedPreferencesFile.getTextHelpPush());

        RunningAppProcessInfo user = running("com.example.user", 0);
        shadowOf(am()).setProcesses(Arrays.asList(user));
        a = launch(new Intent(app, BatterySaverActivity.class)).get();
        assertFalse(a.findViewById(R.id.help_text).isShown());
        // The count is still 1, so this second visit showed no further dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        battery(a, 90, R.color.theme_1_color_progress_2);
        View row = ((ViewGroup) a.findViewById(R.id.list_app)).getChildAt(0);
        // Clicking the pre-checked kill box unchecks the only row.
        row.findViewById(R.id.check_kill).performClick();
        a.findViewById(R.id.reduce_battery_consumption_button).performClick();
        // With nothing selected the button only toasts: the process lives, the row stays visible
        // and no result label appears.
        assertEquals(a.getString(R.string.none_selected), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(user.pid));
        assertEquals(View.VISIBLE, row.getVisibility());
        assertFalse(a.findViewById(R.id.label_all_is_clear).isShown());
    }
}
