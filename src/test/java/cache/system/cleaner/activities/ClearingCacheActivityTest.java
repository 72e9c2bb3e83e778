/*
 * Tests the junk cleaner, which scans launcher-listed apps for cache through the package manager.
 * It lists non-system apps with a non-zero cache, totals the checked ones and frees them on its
 * clear button. A shadow of the system package manager answers freeStorageAndNotify by reporting
 * success at once, and setUp resets AppUtils' static record of cleaned apps and installs four
 * packages with fixed cache sizes. Cleaned apps go to a properties file with an expiry an hour
 * ahead and are hidden from scans until then. The tests follow a full clean and rescan, then an
 * expired entry, row taps, refreshes on resume and an empty selection.
 */
package cache.system.cleaner.activities;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cache.system.cleaner.R;
import cache.system.cleaner.utils.AppUtils;
import cache.system.cleaner.utils.SharedPreferencesFile;

import com.inappertising.ads.SDKManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClearingCacheActivityTest.SystemPackageManager.class)
public class ClearingCacheActivityTest {
    /**
     * 1048576 bytes; every size below is a whole multiple, so totals format as e.g. "55.0MB".
     */
    private static final long MB = 1024 * 1024;

    /** The system's side of freeStorageAndNotify: it frees caches and calls the observer back. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class SystemPackageManager extends ShadowApplicationPackageManager {
        @Implementation
        protected void freeStorageAndNotify(long size, IPackageDataObserver observer) {
            try {
                observer.onRemoveCompleted(null, true);
            } catch (android.os.RemoteException e) {
                // Wrapped so the checked exception surfaces as a test failure.
                throw new RuntimeException(e);
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowPackageManager pm;
    private Intent scanIntent;
    /**
     * Under the external storage root; the scan reads this file and a clean writes it.
     */
    private final File propFile = new File(Environment.getExternalStorageDirectory(), "clean/.mobi_list_cache_cleaned_apps.properties");

    @Before
    public void setUp() throws Exception {
        // AppUtils keeps the cleaned list and its file in statics, which outlive a test's storage dir.
        setStatic("propCleanedCache", new Properties());
        setStatic("propFile", propFile);
        pm = shadowOf(app.getPackageManager());
        // Expected list: A with 30 MB and B with 20 MB plus 5 MB external, 25 MB; C has no cache
        // and Sys is a system app, so neither is listed.
        install("com.a", "A", 30 * MB, 0, 0);
        install("com.b", "B", 20 * MB, 5 * MB, 0);
        install("com.c", "C", 0, 0, 0);
        install("com.sys", "Sys", 40 * MB, 0, ApplicationInfo.FLAG_SYSTEM);
        scanIntent = new Intent(app, ClearingCacheActivity.class);
        SDKManager.appWallsShown.clear();
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = AppUtils.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private void install(String pkg, String label, long cache, long externalCache, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = pkg;
        activity.name = pkg + ".Main";
        activity.applicationInfo = info.applicationInfo;
        // Registering stats with the package makes the activity's size query return these cache
        // figures.
        pm.addPackage(info, stats(pkg, cache, externalCache));
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = activity;
        // Every package gets an entry under the same MAIN/LAUNCHER intent, which is how the scan
        // finds it.
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), launcher);
    }

    private static PackageStats stats(String pkg, long cache, long externalCache) {
        PackageStats stats = new PackageStats(pkg);
        stats.cacheSize = cache;
        stats.externalCacheSize = externalCache;
        return stats;
    }

    /** Opens the junk cleaner and waits for its scan to list the rows. */
    private ActivityController<ClearingCacheActivity> scan() throws Exception {
        ActivityController<ClearingCacheActivity> c = Robolectric.buildActivity(ClearingCacheActivity.class, scanIntent).setup();
        // Up to 200 rounds of 50 ms, about 10 s, until clear_junk shows; the controller is
        // returned either way, and later assertions fail if it never showed.
        for (int i = 0; i < 200 && c.get().findViewById(R.id.clear_junk).getVisibility() != View.VISIBLE; i++) {
            // The scan's results arrive as main-looper posts, so idling lets them reach the views.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.interrupted(); // updateProgress interrupts the thread it runs on
            Thread.sleep(50);
        }
        return c;
    }

    /** Name of each visible row, with its check box state. */
    private static List<String> rows(ClearingCacheActivity a) {
        List<String> rows = new ArrayList<>();
        LinearLayout list = a.findViewById(R.id.list_app);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Hidden rows, for cleaned or emptied apps, are skipped; A checked and B unchecked
            // gives ["A+", "B-"].
            if (row.getVisibility() == View.VISIBLE) {
                rows.add(((TextView) row.findViewById(R.id.name_app)).getText()
                        + (((CheckBox) row.findViewById(R.id.check_app)).isChecked() ? "+" : "-"));
            }
        }
        return rows;
    }

    private static String total(ClearingCacheActivity a) {
        return ((TextView) a.findViewById(R.id.total_size_cache_device)).getText().toString();
    }

    @Test
    public void scanCleanAndHideForAnHour() throws Exception {
        File cacheA = app.createPackageContext("com.a", 0).getExternalCacheDir();
        File cacheB = app.createPackageContext("com.b", 0).getExternalCacheDir();
        // A file in each of A's and B's external cache dirs shows which dir the clean deletes.
        assertTrue(new File(cacheA, "junk").createNewFile() && new File(cacheB, "junk").createNewFile());
        // Each clean adds one to this count, so starting at 2 the second clean below reaches 4.
        SharedPreferencesFile.setCountRateUs(2);
        // A launcher entry whose package can't be looked up is passed over.
        ResolveInfo gone = new ResolveInfo();
        gone.activityInfo = new ActivityInfo();
        gone.activityInfo.applicationInfo = new ApplicationInfo();
        // One name fills all three package fields of an entry that has no installed package.
        gone.activityInfo.name = gone.activityInfo.packageName = gone.activityInfo.applicationInfo.packageName = "com.gone";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), gone);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_delete_cache).performClick();
        scanIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ClearingCacheActivity.class.getName(), scanIntent.getComponent().getClassName());
        ClearingCacheActivity a = scan().get();
        // C and Sys are absent and A and B are checked: 30 + 25 = 55 MB.
        assertEquals(List.of("A+", "B+"), rows(a));
        assertEquals("55.0MB", total(a));
        CheckBox all = a.findViewById(R.id.global_check_system);
        assertTrue(all.isChecked());
        ((LinearLayout) a.findViewById(R.id.list_app)).getChildAt(1).findViewById(R.id.check_app).performClick();
        assertEquals("30.0MB", total(a));
        assertFalse(all.isChecked());

        int dialogs = ShadowDialog.getShownDialogs().size();
        long now = System.currentTimeMillis();
        a.findViewById(R.id.clear_junk).performClick();
        // Only the checked app's external cache dir is deleted; B's stays.
        assertFalse(cacheA.exists());
        assertTrue(cacheB.exists());
        // The observer logs the result the shadow reported.
        assertEquals("cache cleared: true", ShadowLog.getLogsForTag("CachePackageDataObserver").get(0).msg);
        assertEquals(List.of("B-"), rows(a));
        Properties stored = new Properties();
        stored.load(new FileInputStream(propFile));
        assertEquals(Set.of("A"), stored.stringPropertyNames());
        // The expiry is the clean time plus 3600000 ms, one hour, with a minute's slack allowed.
        assertEquals(now + 3600000, Long.parseLong(stored.getProperty("A")), 60000);
        // No dialog on the first clean, when the count becomes 3.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // After 4100 ms the all-clear label shows, one app wall has been shown and the activity is
        // finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(app.getString(R.string.label_all_is_clear), ((TextView) a.findViewById(R.id.label_all_is_clear)).getText().toString());
        assertEquals(1, SDKManager.appWallsShown.size());
        assertTrue(a.isFinishing());

        ClearingCacheActivity again = scan().get();
        // A is still within its hour, so only B is listed, checked, with its 25 MB.
        assertEquals(List.of("B+"), rows(again));
        assertEquals("25.0MB", total(again));
        again.findViewById(R.id.clear_junk).performClick();
        // The second clean brings the count from 3 to 4, and with it the like dialog.
        assertEquals(4, SharedPreferencesFile.getCountRateUs());
        TextView like = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.message_like_dialog), like.getText().toString());
    }

    @Test
    public void expiredEntryListedRowTapEmptyCacheAndNothingChecked() throws Exception {
        // mkdirs returns true only if it creates the dir, so clean/ must not exist yet in this
        // test's storage.
        assertTrue(propFile.getParentFile().mkdirs());
        // An expiry one millisecond in the past, so this entry no longer hides A.
        String expired = "A=" + (System.currentTimeMillis() - 1) + "\n";
        Files.writeString(propFile.toPath(), expired);
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.a"));
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.applicationInfo = new ApplicationInfo();
        settings.activityInfo.name = settings.activityInfo.packageName = settings.activityInfo.applicationInfo.packageName = "com.android.settings";
        // A settings activity resolves the app-details intent for com.a, so tapping A's row has
        // something to open.
        pm.addResolveInfoForIntent(details, settings);
        ActivityController<ClearingCacheActivity> c = scan();
        ClearingCacheActivity a = c.get();
        assertEquals(List.of("A+", "B+"), rows(a));
        assertEquals("55.0MB", total(a));
        LinearLayout list = a.findViewById(R.id.list_app);
        list.getChildAt(0).findViewById(R.id.check_app).performClick();
        assertEquals("25.0MB", total(a));

        // Tapping the row itself, not its check box, opens that package's details screen and shows
        // a hint toast.
        list.getChildAt(0).performClick();
        assertTrue(details.filterEquals(shadowOf(a).getNextStartedActivity()));
        assertEquals(app.getString(R.string.label_click_button_clear_cache), ShadowToast.getTextOfLatestToast());
        // Pausing and resuming rescans sizes: A still has its cache, so it stays listed and
        // unchecked, and the total is unchanged.
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("A-", "B+"), rows(a));
        assertEquals("25.0MB", total(a));
        // Re-registering A with zero cache makes the next resume hide its row.
        pm.addPackage(app.getPackageManager().getPackageInfo("com.a", 0), stats("com.a", 0, 0));
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("B+"), rows(a));
        assertEquals("25.0MB", total(a));
        // A was not selected, so clearing it by hand left the selected size as it was.
        list.getChildAt(1).findViewById(R.id.check_app).performClick();
        // Unchecking B leaves nothing selected, formatted "0.0B"; checking it again restores 25
        // MB.
        assertEquals("0.0B", total(a));
        list.getChildAt(1).findViewById(R.id.check_app).performClick();
        assertEquals("25.0MB", total(a));

        // Clicking select-all unchecks every row, here only B.
        a.findViewById(R.id.global_check_system).performClick();
        assertEquals(List.of("B-"), rows(a));
        assertEquals("0.0B", total(a));
        // Clearing with nothing selected changes nothing: 4100 ms later the row remains, the
        // activity stays open and the properties file still holds the expired entry exactly.
        a.findViewById(R.id.clear_junk).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertEquals(List.of("B-"), rows(a));
        assertFalse(a.isFinishing());
        assertEquals(expired, Files.readString(propFile.toPath()));
    }
}
