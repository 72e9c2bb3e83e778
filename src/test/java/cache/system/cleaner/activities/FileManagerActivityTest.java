/*
 * Drives the Apps manager end to end under Robolectric: each test opens it from the dashboard over
 * four shadowed packages and checks its tabs through the rendered list rows. Packages, their
 * sizes, launcher filters and APK files are put into the shadow package manager before the
 * activity starts, because the activity reads them when it builds its list. The activity keeps its
 * list in the static FileManagerActivity.appInfosAM and the receiver keeps static flags, so setUp
 * clears both before each test. Helpers run in a fixed order: start or open first, then page to
 * get a tab, then names, check or click on that tab's rows.
 */
package cache.system.cleaner.activities;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cache.system.cleaner.R;
import cache.system.cleaner.adapters.AppManListAppAdapter;
import cache.system.cleaner.enumerations.TypeAction;
import cache.system.cleaner.fragments.FragmentMFInstallApk;
import cache.system.cleaner.models.AppInfoAM;
import cache.system.cleaner.receivers.AppInstallingReceiver;
import cache.system.cleaner.utils.AppInstallSearch;

import org.junit.After;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Apps manager (FileManagerActivity) and its four tabs, opened from the dashboard button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class FileManagerActivityTest {

    /**
     * One mebibyte, 1 << 20 = 1,048,576 bytes, used to give every package exact code, data and
     * cache sizes.
     */
    private static final long MB = 1 << 20;
    /**
     * Temp files and directories made by a test, removed in tearDown.
     */
    private final List<File> made = new ArrayList<>();
    private ShadowPackageManager pm;
    private ActivityController<FileManagerActivity> controller;
    private FileManagerActivity activity;

    @Before
    public void setUp() throws Exception {
        pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // The activity reuses this static list when it is not null, so clearing it makes each test
        // build its list from the packages installed below.
        FileManagerActivity.appInfosAM = null;
        AppInstallingReceiver.setFlagInstallDelete(false);
        AppInstallingReceiver.setAdapterInstall(null);
        // Install days 1, 3, 2 and 4 make the newest-first order Beta, Gamma, Alpha among user
        // apps, and code sizes 20, 5 and 30 MB give totals of 22, 7 and 32 MB once 2 MB of data
        // and cache are added. Gamma's installLocation of -1 keeps it off the Move tab, and the
        // system flag keeps Settings off every tab.
        install("com.example.alpha", "Alpha", 1, 20 * MB, 0, 0);
        install("com.example.beta", "Beta", 3, 5 * MB, 2, 0);
        install("com.example.gamma", "Gamma", 2, 30 * MB, -1, 0);
        install("com.android.settings", "Settings", 4, 40 * MB, 0, ApplicationInfo.FLAG_SYSTEM);
    }

    @After
    public void tearDown() throws Exception {
        for (File f : made) {
            // rm -rf is used because File.delete cannot remove a directory that is not empty, such
            // as the /storage trees of the Install test.
            Runtime.getRuntime().exec(new String[]{"rm", "-rf", f.getPath()}).waitFor();
        }
    }

    /** An installed user app with a launcher activity, its APK file and code + 1 MB data + 1 MB cache. */
    private void install(String name, String label, int day, long code, int location, int flags) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        // A day count becomes milliseconds since the epoch, so day 3 is 259,200,000 and sorts
        // after day 2 when the newest comes first.
        info.firstInstallTime = day * 86_400_000L;
        info.installLocation = location;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        // The file holds only the label's bytes, so the Backup tests can tell each copy by its
        // content, for example "Gamma".
        File apk = made(File.createTempFile(label, ".apk"));
        Files.write(apk.toPath(), label.getBytes());
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        PackageStats stats = new PackageStats(name);
        stats.codeSize = code;
        stats.dataSize = MB;
        // Data and cache of 1 MB each make every total its code size plus 2 MB; Beta's is 5 + 1 +
        // 1 = 7 MB, the "7.0MB" its row shows.
        stats.cacheSize = MB;
        pm.addPackage(info, stats);
        // Every package gets a launcher activity so that the activity's query for launchable apps
        // finds it.
        addActivity(new ComponentName(name, name + ".Main"), Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER, null);
    }

    private void addActivity(ComponentName component, String action, String category, String scheme) {
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(category);
        // A scheme is given only for the app-details filter of the Move test, which has to match
        // "package:" URIs.
        if (scheme != null) {
            filter.addDataScheme(scheme);
        }
        pm.addIntentFilterForActivity(component, filter);
    }

    private File made(File file) {
        made.add(file);
        return file;
    }

    /** A real APK file of the package, built by aapt from a manifest. */
    private void apk(File file, String name, String label) throws Exception {
        // aapt needs a manifest file on disk; its temp directory is recorded so tearDown removes
        // it.
        File manifest = new File(made(Files.createTempDirectory("apk").toFile()), "AndroidManifest.xml");
        Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + name + "\"><application android:label=\"" + label + "\"/></manifest>").getBytes());
        file.getParentFile().mkdirs();
        // Needs aapt on the PATH and framework-res.apk at this path on the host; the exit code is
        // asserted so a failed build stops the test here rather than as a missing row later.
        Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", file.getPath()).inheritIO().start();
        assertEquals(0, aapt.waitFor());
    }

    /** Opens the Apps manager as the dashboard button does (closing the one open before). */
    private void start() {
        if (controller != null) {
            // The previous instance is destroyed first so that only one Apps manager is alive when
            // a test reopens it.
            controller.pause().stop().destroy();
        }
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_manager_file).performClick();
        // The intent comes from the dashboard's click, so a change in how the dashboard starts the
        // Apps manager shows up here.
        controller = Robolectric.buildActivity(FileManagerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        activity = controller.get();
    }

    /** Opens the Apps manager and waits for the APK search and the tabs. */
    private void open() throws Exception {
        start();
        // The APK search runs on its own thread; this polls for at most 100 × 100 ms = 10 s and
        // carries on even if it has not finished.
        for (int i = 0; i < 100 && !AppInstallSearch.isFinished(); i++) {
            Thread.sleep(100);
        }
        // Lets posted main-thread work, such as filling the tabs, run over 1.5 s of simulated
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** Taps the tab and returns its page. */
    private View page(int position) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(position).select();
        // Idling lets the pager create the selected tab's fragment before it is looked up.
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.manager_file_pager + ":" + position).getView();
    }

    private List<String> names(View page) {
        ListView list = page.findViewById(R.id.list_app);
        List<String> names = new ArrayList<>();
        // Only rows laid out as children are read, which is why the class sets a 1200dp screen
        // height; a hidden list yields an empty list, so an emptied tab reads as [].
        for (int i = 0; list.isShown() && i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.name_app)).getText().toString());
        }
        return names;
    }

    private void check(View page, int row) {
        // Rows are counted from the top of the current order, so row 1 on the Delete tab right
        // after opening is Gamma.
        click(((ListView) page.findViewById(R.id.list_app)).getChildAt(row).findViewById(R.id.check_app));
    }

    private void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * The system's package broadcast, handed to the receiver registered from the manifest: Robolectric registers
     * it for the manifest's actions but drops the filter's "package" scheme, so sendBroadcast would not reach it.
     */
    private void broadcast(String action, String name) {
        int delivered = 0;
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // Exactly one receiver must take the action, so a second registration or none at all
            // fails on the count below.
            if (wrapper.broadcastReceiver instanceof AppInstallingReceiver && wrapper.intentFilter.hasAction(action)) {
                wrapper.broadcastReceiver.onReceive(wrapper.context, new Intent(action, Uri.parse("package:" + name)));
                delivered++;
            }
        }
        assertEquals(1, delivered);
        // The receiver posts its list update to the main looper, which is run here so callers can
        // check the rows at once.
        ShadowLooper.idleMainLooper();
    }

    private Intent assertStarted(String action, String data) {
        // Pops the oldest started intent, so each call checks the next launch in the order the
        // actions happened.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
        return intent;
    }

    private void assertEmptyText(View page) {
        assertTrue(page.findViewById(R.id.text_not_file).isShown());
        assertFalse(page.findViewById(R.id.list_app).isShown());
    }

    @Test
    public void appsManagerShowsFourSortableTabsOfUserApps() throws Exception {
        start();
        // The loading view shows until the list is built on the main looper; 500 ms of simulated
        // time is enough for it to go away.
        assertTrue(activity.findViewById(R.id.loading_apps_manager).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(activity.findViewById(R.id.loading_apps_manager).isShown());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Delete", "Move", "Backup", "Install"), titles);
        // Delete and Backup list the same apps: newest first by default, then by total size 32, 22
        // and 7 MB, then by name, then back to date.
        for (int position : new int[]{0, 2}) {
            View page = page(position);
            assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), names(page));
            click(page.findViewById(R.id.sort_data_size));
            assertEquals(Arrays.asList("Gamma", "Alpha", "Beta"), names(page));
            click(page.findViewById(R.id.sort_name));
            assertEquals(Arrays.asList("Alpha", "Beta", "Gamma"), names(page));
            click(page.findViewById(R.id.sort_data_date));
            assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), names(page));
        }
    }

    @Test
    public void deleteTabUninstallsAppsAndDropsThemOnceGone() throws Exception {
        open();
        View page = page(0);
        check(page, 1);
        click(page.findViewById(R.id.button_delete_app));
        assertStarted(Intent.ACTION_UNINSTALL_PACKAGE, "package:com.example.gamma");
        // Tapping a row itself, and not its box, also asks to uninstall that row's app.
        click(((ListView) page.findViewById(R.id.list_app)).getChildAt(2));
        assertStarted(Intent.ACTION_UNINSTALL_PACKAGE, "package:com.example.alpha");
        // The list is rebuilt on resume, so the packages are removed while paused, as happens
        // while the system uninstaller is in front.
        controller.pause();
        pm.deletePackage("com.example.gamma");
        pm.deletePackage("com.example.alpha");
        controller.resume();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("Beta"), names(page));

        check(page, 0);
        click(page.findViewById(R.id.button_delete_app));
        assertStarted(Intent.ACTION_UNINSTALL_PACKAGE, "package:com.example.beta");
        controller.pause();
        pm.deletePackage("com.example.beta");
        controller.resume();
        ShadowLooper.idleMainLooper();
        // With the last user app gone, the list hides and the empty-text view shows in its place.
        assertEmptyText(page);
    }

    @Test
    public void moveTabOpensAppDetailsOfCheckedApp() throws Exception {
        // Without an activity for the details action with a "package" scheme, the Move button
        // would have nothing to start.
        addActivity(new ComponentName("com.android.settings", "com.android.settings.AppDetails"),
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Intent.CATEGORY_DEFAULT, "package");
        open();
        View page = page(1);
        // Gamma, with installLocation -1, is the one left off this tab.
        assertEquals(Arrays.asList("Beta", "Alpha"), names(page));
        check(page, 1);
        click(page.findViewById(R.id.button_transfer_app));
        assertEquals(activity.getString(R.string.label_click_button_move), ShadowToast.getTextOfLatestToast());
        assertStarted(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "package:com.example.alpha");
    }

    /** Presses Backup and waits for its thread to finish. */
    private void backup(View page) throws Exception {
        Button button = page.findViewById(R.id.button_backup_app);
        click(button);
        // The button is unclickable while the copy runs; this waits up to 100 × 50 ms, idling so
        // the thread's posted updates reach the button.
        for (int i = 0; i < 100 && !button.isClickable(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(activity.getString(R.string.label_backup), button.getText().toString());
    }

    @Test
    public void backupCopiesCheckedApksWhenTheirVolumeHasRoom() throws Exception {
        // The external storage volume gets 50,000 free and available blocks, enough for the
        // checked APKs.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        open();
        View page = page(2);
        // Rows 1 and 2 in date order are Gamma and Alpha; Beta stays unchecked and must not be
        // copied.
        check(page, 1);
        check(page, 2);
        // Alpha's size is not known yet: it counts as nothing.
        Field size = AppInfoAM.class.getDeclaredField("totalSize");
        size.setAccessible(true);
        // Item 2 of the adapter's list is Alpha; a null totalSize must not stop the backup.
        size.set(((AppManListAppAdapter) ((ListView) page.findViewById(R.id.list_app)).getAdapter()).getAppInfos().get(2), null);
        backup(page);
        File dir = new File(Environment.getExternalStorageDirectory(), "clean/backup");
        // Copies land in clean/backup under external storage, named by label, with the source
        // file's bytes.
        assertEquals("Gamma", new String(Files.readAllBytes(new File(dir, "Gamma.apk").toPath())));
        assertEquals("Alpha", new String(Files.readAllBytes(new File(dir, "Alpha.apk").toPath())));
        assertFalse(new File(dir, "Beta.apk").exists());
        assertEquals(activity.getString(R.string.label_backup_made_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backupRefusesWithoutRoomOnItsVolume() throws Exception {
        // With 5,000 free blocks the test expects the 7 MB plus 32 MB of Beta and Gamma to be
        // refused before anything is written.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 5_000, 5_000);
        open();
        View page = page(2);
        check(page, 0);
        check(page, 1);
        backup(page);
        assertEquals(activity.getString(R.string.not_enough_memory_backup), ShadowToast.getTextOfLatestToast());
        // The backup directory exists but is empty, so list() returns zero entries, not null.
        assertEquals(0, new File(Environment.getExternalStorageDirectory(), "clean/backup").list().length);

        // Registering more room lets the same checked rows be backed up on a second press.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        backup(page);
        assertEquals(2, new File(Environment.getExternalStorageDirectory(), "clean/backup").list().length);
    }

    @Test
    public void backupCopiesOffTheMainThread() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        // Alpha's APK is a pipe: copying it waits until the test writes into it.
        File apk = new File(RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.example.alpha", 0).applicationInfo.publicSourceDir);
        assertTrue(apk.delete());
        // Opening a FIFO for reading blocks until a writer opens it, so the copy of Alpha cannot
        // end before the writer thread writes.
        assertEquals(0, new ProcessBuilder("mkfifo", apk.getPath()).start().waitFor());
        CountDownLatch seen = new CountDownLatch(1);
        Thread writer = new Thread(() -> {
            try {
                // The writer waits for the latch for at most five seconds; if the copy ran on the
                // main thread, the click would block until that timeout and the label checks below
                // would then fail.
                seen.await(5, TimeUnit.SECONDS);
                Files.write(apk.toPath(), "Alpha".getBytes());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        writer.start();
        open();
        View page = page(2);
        check(page, 2);
        Button button = page.findViewById(R.id.button_backup_app);
        click(button);
        // Right after the click the main thread has already returned, with the button showing the
        // loading label and no longer clickable.
        assertEquals(activity.getString(R.string.loading_loading_appwall), button.getText().toString());
        assertFalse(button.isClickable());
        seen.countDown();
        // The writer is joined before the helper waits, so the FIFO has its bytes when the copy
        // thread reads them.
        writer.join();
        backup(page);
        assertEquals("Alpha", new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "clean/backup/Alpha.apk").toPath())));
    }

    @Test
    public void rowsOfEveryActionShowTheirOwnSize() throws Exception {
        open();
        ListView list = page(0).findViewById(R.id.list_app);
        // A fresh adapter over the shared list in the cache-clearing mode checks how rows render
        // in that mode, apart from the tab's own adapter.
        AppManListAppAdapter adapter = new AppManListAppAdapter(activity, FileManagerActivity.appInfosAM, TypeAction.CLEARING_CACHE);
        // Item 1 gets total size 0; its row below must show an empty size text.
        adapter.getAppInfos().get(1).setTotalSize(0);
        View row = adapter.getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.total_size_app_cache).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.total_size_app_data).getVisibility());
        assertEquals("7.0MB", ((TextView) row.findViewById(R.id.total_size_app)).getText().toString());
        // The row built for item 0 is passed in as the view to reuse, so the 0-size item must
        // clear Beta's "7.0MB" text and not keep it.
        assertEquals("", ((TextView) adapter.getView(1, row, list).findViewById(R.id.total_size_app)).getText().toString());
    }

    /** A platform without the hidden size query: it refuses, as those from Android 8 on do. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class NoPackageSizes extends ShadowApplicationPackageManager {
        @Implementation
        protected void getPackageSizeInfoAsUser(String name, int user, IPackageStatsObserver observer) {
            // Throwing stands for a platform that refuses the size query; the list must still
            // build without sizes.
            throw new UnsupportedOperationException("getPackageSizeInfo");
        }
    }

    @Test
    @Config(shadows = NoPackageSizes.class)
    public void appsAreListedWhenTheirSizesCannotBeHad() {
        start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(activity.findViewById(R.id.loading_apps_manager).isShown());
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), names(page(0)));
    }

    @Test
    public void installTabInstallsApkFilesOfAppsNotInstalled() throws Exception {
        File storage = new File("/storage");
        // /storage is recorded for removal only when this test made it, so an existing one is left
        // in place.
        if (storage.mkdir()) {
            made(storage);
        }
        File sd0 = made(new File(storage, "sdcard0"));
        File sd1 = made(new File(storage, "sdcard1"));
        apk(new File(sd0, "Download/delta.apk"), "com.example.delta", "Delta");
        apk(new File(sd1, "epsilon.apk"), "com.example.epsilon", "Epsilon");
        // alpha.apk belongs to an installed package and must not be offered.
        apk(new File(sd0, "alpha.apk"), "com.example.alpha", "Alpha");
        Files.copy(new File(sd0, "Download/delta.apk").toPath(), new File(sd0, ".delta.apk").toPath());
        new File(sd0, "DCIM").mkdir();
        // A hidden copy and a DCIM copy of delta's APK, plus a non-APK file, must add no further
        // rows.
        Files.copy(new File(sd0, "Download/delta.apk").toPath(), new File(sd0, "DCIM/delta.apk").toPath());
        Files.write(new File(sd0, "notes.txt").toPath(), "notes".getBytes());
        open();
        View page = page(3);
        assertEquals(Arrays.asList("Delta", "Epsilon"), names(page));
        check(page, 1);
        click(page.findViewById(R.id.button_install_app));
        assertEquals("application/vnd.android.package-archive",
                assertStarted(Intent.ACTION_VIEW, "file:///storage/sdcard1/epsilon.apk").getType());

        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.epsilon");
        // Each installed package's row goes when its package-added broadcast arrives.
        assertEquals(Arrays.asList("Delta"), names(page));
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.delta");
        assertEmptyText(page);
    }

    @Test
    public void packageBroadcastsMakeTheAppsManagerRebuildItsList() throws Exception {
        open();
        install("com.example.delta", "Delta", 5, MB, 0, 0);
        // Without a broadcast the static list is reused, so Delta, installed after the first open,
        // is still not shown.
        open();
        assertEquals(Arrays.asList("Beta", "Gamma", "Alpha"), names(page(0)));
        broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.delta");
        open();
        // After the broadcast the list is rebuilt, and Delta, installed on day 5, comes first.
        assertEquals(Arrays.asList("Delta", "Beta", "Gamma", "Alpha"), names(page(0)));
        pm.deletePackage("com.example.beta");
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.beta");
        open();
        assertEquals(Arrays.asList("Delta", "Gamma", "Alpha"), names(page(0)));
    }
}
