/*
 * Runs the app under Robolectric the way a phone would start it, and reports what it shows.
 * start() first gives the shadow system this machine's memory and disk figures and a sticky
 * battery broadcast, so screens that read them when created see real values. It then resolves and
 * launches the launcher activity, taps through the splash if its next button is shown, and
 * launches whatever activity the splash started. The final screen's visible texts, and those of
 * any dialog over it, go to standard output, and its decor view is drawn to target/screen.png.
 */
package cache.system.cleaner;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start (not a test: `mvn test -Dtest=StartApp`): launches the manifest's LAUNCHER activity as a
 * phone's launcher would, follows the splash to the next screen, prints that screen and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The phone's memory figures: this machine's, from /proc/meminfo.
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Every line's digits are joined and parsed, but only MemTotal and MemAvailable are kept;
        // e.g. "MemTotal: 16384 kB" gives 16384 * 1024 = 16777216 bytes.
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            long kB = Long.parseLong(line.replaceAll("\\D", "")) * 1024;
            if (line.startsWith("MemTotal:")) memoryInfo.totalMem = kB;
            if (line.startsWith("MemAvailable:")) memoryInfo.availMem = kB;
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setMemoryInfo(memoryInfo);
        // Its storage: this machine's disk, in 4 KiB blocks.
        File disk = new File("/");
        // Shifting by 12 divides by 4096, so 512 GiB (2^39 bytes) becomes 2^27 blocks; the int
        // cast holds up to 2^31 - 1 blocks, just under 8 TiB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (disk.getTotalSpace() >> 12),
                (int) (disk.getFreeSpace() >> 12), (int) (disk.getUsableSpace() >> 12));
        // Sticky, so a receiver the app registers later still gets it: 80 of scale 100 reads as 80
        // percent, and temperature is in tenths of a degree, so 312 is 31.2 °C.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("temperature", 312).putExtra("level", 80).putExtra("scale", 100));
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = launch(intent);
        View next = activity.findViewById(R.id.button_next);
        // Only a shown button is clicked; a screen without one counts as the final screen unless
        // it starts another activity itself.
        if (next != null && next.isShown()) {
            next.performClick();
        }
        // The 1500 ms of main-looper time runs delayed posts such as a splash timer, so the
        // activity it starts is recorded before it is read below.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            activity = launch(started);
        }
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        System.out.println("Screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog over it:");
            printTexts(dialog.getWindow().getDecorView());
        }
        // Bitmap.createBitmap rejects a zero width or height, so this relies on setup and the
        // idling above having laid out the decor view.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws Exception {
        // Only the component's class name is used, so an intent without an explicit component
        // fails here with a NullPointerException.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        // A hidden view and everything under it are skipped, so only what is on screen is printed,
        // one indented line per non-empty TextView, in depth-first order.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
