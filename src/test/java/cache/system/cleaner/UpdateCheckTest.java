/*
 * Drives the app's update check against a local version server, through MainActivity and through a
 * connectivity broadcast. AsyncTask work is queued on a paused executor, so each test decides when
 * the HTTP requests run and counts them with runAll. It then idles the main looper so their
 * results reach the UI. The tests check four cases: a newer version brings a dialog or a
 * notification; an older version or an unreachable server brings nothing; three declines stop the
 * checks; being offline asks nothing.
 */
package cache.system.cleaner;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import cache.system.cleaner.activities.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Run under `flock /tmp/ports.lock`: the version server listens on port 80. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tasks submitted here wait until runAll, which runs them and returns how many ran; that count
     * is what the tests assert as the number of requests.
     */
    private final PausedExecutorService requests = new PausedExecutorService();
    private StubServer server;
    private MainActivity main;

    @Before
    public void setUp() {
        // RequestTask's background work runs on a real thread, when the test lets it.
        ShadowPausedAsyncTask.overrideExecutor(requests);
    }

    @After
    public void tearDown() {
        // Stopping the server frees port 80 for the next test; the test that begins with the
        // server down leaves this null until it starts one.
        if (server != null) server.stop();
    }

    /** Starts MainActivity, lets the requests it made run and returns how many there were. */
    private int startMain() {
        // Reset first so getLatestDialog sees only a dialog from this start, not one left by an
        // earlier start in the same test.
        ShadowDialog.reset();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int asked = requests.runAll();
        // Request results are posted back to the main looper, so a dialog appears only after this
        // idle.
        ShadowLooper.idleMainLooper();
        return asked;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void newerVersionOffersUpdateUntilDeclinedThreeTimes() throws Exception {
        server = StubServer.start(2000, 80);
        assertEquals(1, startMain());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("New version 2.0\nA new version of the app is available.", message(dialog));
        // Accepting opens the store page for the app's own package and is not counted among the
        // three declines below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=cache.system.cleaner", market.getDataString());

        // Each of these three starts still asks and shows the dialog, which is declined with the
        // negative button; after the third, the next start makes no request at all.
        for (int i = 0; i < 3; i++) {
            assertEquals(1, startMain());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, startMain());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void dialogOnlyForReachableNewerVersionInDeviceLanguageOrDefault() throws Exception {
        // With no server listening the request is still made, but its failure shows no dialog.
        assertEquals(1, startMain());
        assertNull("server down", ShadowDialog.getLatestDialog());

        server = StubServer.start(2000, 80);
        server.versionBody = "{\"version\": 0.9, \"default\": \"Old\"}";
        startMain();
        assertNull("older version", ShadowDialog.getLatestDialog());

        server.versionBody = null;
        // With the body back to null and the locale switched to French, the dialog's second line
        // differs from the English one in the first test.
        RuntimeEnvironment.setQualifiers("fr");
        startMain();
        assertEquals("New version 2.0\nA new version is available.", message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void connectivityChangeWhileOnlineNotifiesNewerVersionOnly() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        server = StubServer.start(2000, 80);
        // While a network is active the broadcast alone queues one request; idling first lets the
        // receiver run before runAll.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals(1, requests.runAll());
        ShadowLooper.idleMainLooper();
        // The newer-version notification is read back under id 10.
        Notification n = shadowOf(nm).getNotification(10);
        assertEquals("New version 2.0 is available", shadowOf(n).getContentText().toString());

        nm.cancelAll();
        // An older version with no text fields posts nothing once the earlier notifications are
        // cleared.
        server.versionBody = "{\"version\": 0.9}";
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        requests.runAll();
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(nm).getNotification(10));

        // With no active network the receiver queues nothing, so runAll reports zero.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        assertEquals("offline asks nothing", 0, requests.runAll());
    }
}
