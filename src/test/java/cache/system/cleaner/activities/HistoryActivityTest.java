/*
 * Checks the History cleaner, reached from the dashboard or opened directly, against message, call
 * and browser providers backed by one in-memory SQLite database. The Host provider maps each
 * content URI to a table and a WHERE clause over the static db, which setUp creates again before
 * each test so tests share no rows. Each test inserts rows, launches the activity, waits for its
 * footer and then checks the counts shown, the rows the cleaner deletes through the providers and
 * which cards stay visible.
 */
package cache.system.cleaner.activities;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import cache.system.cleaner.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Static because Robolectric creates the provider instances, which have no other way to reach
     * the test's database.
     */
    private static SQLiteDatabase db;

    /** The phone's sms, call_log and browser providers, on one in-memory database. */
    public static class Host extends ContentProvider {
        private static String[] target(Uri uri, String selection) {
            String last = uri.getLastPathSegment();
            String where = !uri.getAuthority().equals("sms") ? "1" : last.equals("inbox") ? "type=1"
                    : last.equals("sent") ? "type=2" : "_id=" + Long.parseLong(last);
            return new String[]{where.equals("1") ? last : "sms", selection == null ? where : where + " AND (" + selection + ")"};
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] t = target(uri, selection);
            return db.query(t[0], projection, t[1], args, null, null, order);
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            String[] t = target(uri, selection);
            return db.delete(t[0], t[1], args);
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // Passing null makes the database in-memory, so each test starts empty.
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"sms (type INTEGER, read INTEGER)", "calls (type INTEGER)", "bookmarks (url, bookmark INTEGER)", "searches (search)"}) {
            // Every table gets an _id primary key as its first column, for example "calls (_id
            // INTEGER PRIMARY KEY, type INTEGER)".
            db.execSQL("CREATE TABLE " + table.replace("(", "(_id INTEGER PRIMARY KEY, "));
        }
        for (String authority : new String[]{"sms", "call_log", "browser"}) {
            // One provider class serves all three authorities; target tells them apart by the URI.
            Robolectric.setupContentProvider(Host.class, authority);
        }
    }

    private static String ids(String column, String table) {
        // group_concat gives NULL over no rows, so ifnull turns an emptied table into "" and the
        // remaining values read as a space-separated string.
        return DatabaseUtils.stringForQuery(db, "SELECT ifnull(group_concat(" + column + ", ' '), '') FROM " + table, null);
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg + " app";
        shadowOf(app.getPackageManager()).installPackage(info);
        // Each package gets an icon so the manual-cleaning cards can show one.
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new ColorDrawable());
    }

    private static HistoryActivity launch(Intent intent) throws InterruptedException {
        HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        // Loading ends off the main thread; this polls up to 100 × 100 ms, running posted
        // main-looper work between tries, until the footer shows.
        for (int i = 0; i < 100 && !activity.findViewById(R.id.footer_layout_navigation).isShown(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        return activity;
    }

    private static String text(View v, int... ids) {
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            // Each text is followed by '|', so one assertion can check several views in order.
            s.append(((TextView) v.findViewById(id)).getText()).append('|');
        }
        return s.toString();
    }

    @Test
    public void cleansTickedGroupsFromDashboard() throws Exception {
        // Rows 1 and 2 are read inbox messages, 3 is an unread inbox message and 4 is sent, giving
        // counts 2, 1 and 1.
        db.execSQL("INSERT INTO sms (type, read) VALUES (1, 1), (1, 1), (1, 0), (2, 1)");
        db.execSQL("INSERT INTO calls (type) VALUES (1), (1), (2)");
        db.execSQL("INSERT INTO bookmarks (bookmark) VALUES (0), (0), (0), (0), (0), (0), (0), (0)");
        db.execSQL("INSERT INTO searches (search) VALUES ('a')");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.button_phone).performClick();
        HistoryActivity activity = launch(shadowOf(main).getNextStartedActivity());
        View root = activity.getWindow().getDecorView();

        assertEquals("Total: 2|Total: 1|Total: 1|Total: 2|Total: 1|Visited sites: 2|Search requests: 1|",
                text(root, R.id.count_inbox_sms, R.id.count_unread_sms, R.id.count_sent_sms, R.id.count_incoming,
                        R.id.count_outgoing, R.id.count_visited_site, R.id.count_search_site));
        // No call has type 3, so the missed-calls card is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.card_missed).getVisibility());

        ((CheckBox) activity.findViewById(R.id.check_unread_sms)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.check_incoming)).setChecked(true);
        activity.findViewById(R.id.reduce_battery_consumption_button).performClick();
        // Ticking unread deletes only row 3, and ticking incoming deletes both type-1 calls; the
        // inbox and sent rows stay.
        assertEquals("1 2 4", ids("_id", "sms"));
        assertEquals("2", ids("type", "calls"));
        assertEquals(View.GONE, activity.findViewById(R.id.card_unread_sms).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_incoming).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_inbox_sms).getVisibility());

        // After 4.6 s of simulated time the all-clear label shows while the activity stays open;
        // after 1.5 s more it finishes.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(4600));
        assertTrue(activity.findViewById(R.id.label_all_is_clear).isShown());
        assertEquals("All clear!|", text(root, R.id.label_all_is_clear));
        assertFalse(activity.isFinishing());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void manualCleaningListsInstalledBrowsersOnly() throws Exception {
        install("com.android.chrome");
        install("com.android.vending");
        install("com.example.notes");
        Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.android.chrome"));
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        // The details intent resolves to a settings activity, so clicking the first card can start
        // it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(details, settings);
        HistoryActivity activity = launch(new Intent(app, HistoryActivity.class));

        ViewGroup body = activity.findViewById(R.id.body_manual_cleaning);
        // Of the three packages installed, only the first two get cards.
        assertEquals(2, body.getChildCount());
        assertEquals("com.android.chrome app|", text(body.getChildAt(0), R.id.name_app));
        assertEquals("com.android.vending app|", text(body.getChildAt(1), R.id.name_app));
        body.getChildAt(0).findViewById(R.id.card_app).performClick();
        assertTrue(details.filterEquals(shadowOf(activity).getNextStartedActivity()));
        body.getChildAt(1).findViewById(R.id.card_app).performClick();
        // The second card starts an explicit component of this class name instead of the details
        // screen.
        assertEquals("com.google.android.finsky.activities.SettingsActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherGroupsAndEmptySections() throws Exception {
        db.execSQL("INSERT INTO sms (type, read) VALUES (1, 1), (1, 0), (2, 0)");
        // Two calls of type 3 give a missed-calls total of 2.
        db.execSQL("INSERT INTO calls (type) VALUES (1), (2), (3), (3)");
        db.execSQL("INSERT INTO bookmarks (bookmark) VALUES (1), (1), (1), (1), (1), (1), (0), (0), (0)");
        db.execSQL("INSERT INTO searches (search) VALUES ('a'), ('b')");
        HistoryActivity activity = launch(new Intent(app, HistoryActivity.class));
        View root = activity.getWindow().getDecorView();
        assertEquals("Total: 2|Visited sites: 3|", text(root, R.id.count_missed, R.id.count_visited_site));
        // With no listed apps installed, the manual-cleaning header stays hidden.
        assertFalse(activity.findViewById(R.id.header_manual_cleaning).isShown());

        // Pressing with nothing ticked leaves the screen up, with the footer still shown.
        activity.findViewById(R.id.reduce_battery_consumption_button).performClick();
        assertTrue(activity.findViewById(R.id.footer_layout_navigation).isShown());
        for (int id : new int[]{R.id.check_inbox_sms, R.id.check_sent_sms, R.id.check_missed, R.id.check_outgoing,
                R.id.check_history_browser, R.id.check_search_browser}) {
            ((CheckBox) activity.findViewById(id)).setChecked(true);
        }
        activity.findViewById(R.id.reduce_battery_consumption_button).performClick();
        // Only the unread inbox row 2 is left, since unread was not ticked.
        assertEquals("2", ids("_id", "sms"));
        assertEquals("1", ids("type", "calls"));
        // Rows with bookmark 1 stay; the others are removed by the browser-history tick.
        assertEquals("1 1 1 1 1 1", ids("bookmark", "bookmarks"));
        assertEquals("", ids("_id", "searches"));
        assertEquals(View.GONE, activity.findViewById(R.id.header_standard_browser).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_missed).getVisibility());
        // Unread messages remain, so their card stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_unread_sms).getVisibility());
    }
}
