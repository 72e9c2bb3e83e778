/*
 * Exercises the rating and feedback dialogs on a bare activity. The like dialog leads either to
 * the store page or to the feedback form. The feedback form validates its fields, checks
 * connectivity and posts to a local stub server. Results surface as dialog messages, a stored
 * rate-us flag, a started market intent or a toast, and the helpers wait for these.
 */
package cache.system.cleaner.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import cache.system.cleaner.R;
import cache.system.cleaner.utils.SharedPreferencesFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stub.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RateAndFeedbackTest {
    /**
     * JUnit makes a new test instance per test, so every test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private StubServer server;

    @After
    public void tearDown() {
        if (server != null) {
            // Stops the stub server even when a test fails, so it does not outlive the test.
            server.stop();
        }
    }

    private static AlertDialog press(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Runs whatever the click posted before the caller looks at the next dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Fills the latest feedback form, presses Send and returns the toast that follows. */
    private static String send(String name, String email, String message) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.name)).setText(name);
        ((EditText) dialog.findViewById(R.id.email)).setText(email);
        ((EditText) dialog.findViewById(R.id.message)).setText(message);
        int toasts = ShadowToast.shownToastCount();
        // In the feedback form the negative button is Send.
        press(AlertDialog.BUTTON_NEGATIVE);
        // The result toast comes back from a background request, so the main looper is idled every
        // 50 ms for at most 200 rounds, about 10 seconds, until the toast count grows.
        for (int i = 0; i < 200 && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static String message() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void likeLeadsToStoreOrFeedback() {
        DialogUtils.likeDialog(activity);
        assertEquals(activity.getString(R.string.message_like_dialog), message());
        // Yes on the like dialog opens the rate dialog, and that alone does not set the rate-us
        // flag.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.message_rate_as), message());
        assertFalse(SharedPreferencesFile.getRateUsFlag());
        // Rating sets the flag and opens the app's market page.
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(SharedPreferencesFile.getRateUsFlag());
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=cache.system.cleaner", market.getDataString());

        SharedPreferencesFile.setRateUsFlag(false);
        DialogUtils.likeDialog(activity);
        // Declining the like dialog also sets the flag, then opens the feedback form, recognised
        // by its email field.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(SharedPreferencesFile.getRateUsFlag());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.email));
    }

    @Test
    public void feedbackReachesServer() throws Exception {
        server = StubServer.start(2000, 80);
        DialogUtils.feedbackDialog(activity);
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.message_sent), send("Ann", "ann@mail.example", "Works well"));
        Map<String, String> got = server.feedbacks.get(0);
        // The server receives the name with a "[Cleaner] " prefix and the other fields unchanged;
        // a successful send also closes the form.
        assertEquals("[Cleaner] Ann", got.get("name"));
        assertEquals("ann@mail.example", got.get("email"));
        assertEquals("Works well", got.get("body"));
        assertFalse(form.isShowing());
    }

    @Test
    public void feedbackRefusedOrFailed() throws Exception {
        server = StubServer.start(2000, 80);
        DialogUtils.feedbackDialog(activity);
        // Each invalid field is rejected with its own toast and nothing is sent: an empty name, an
        // email such as ann@mail, an empty message.
        assertEquals(activity.getString(R.string.check_name), send("", "ann@mail.example", "Hi"));
        assertEquals(activity.getString(R.string.check_email), send("Ann", "ann@mail", "Hi"));
        assertEquals(activity.getString(R.string.check_message), send("Ann", "ann@mail.example", ""));
        assertTrue(server.feedbacks.isEmpty());
        server.stop();
        // Nulling the field keeps tearDown from stopping the server a second time.
        server = null;
        assertEquals(activity.getString(R.string.error), send("Ann", "ann@mail.example", "Hi"));

        // With no active network the form reports the connection error instead of sending.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        DialogUtils.feedbackDialog(activity);
        assertEquals(activity.getString(R.string.toastInetError), send("Ann", "ann@mail.example", "Hi"));
    }
}
