/*
 * Tests the skin screen's coin purchase, its theme choice and result, and how ad parameters and
 * analytics fields are built. The ad SDK's test doubles keep reward listeners, shown walls and
 * tracked events in static lists, cleared in setUp, so tests read only what they caused. A test
 * opens the activity, acts on its views or dialogs, then checks the stored preferences, the
 * activity result and the events sent on pause.
 */
package cache.system.cleaner.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import cache.system.cleaner.R;
import cache.system.cleaner.analytics.AnalyticsHelper;
import cache.system.cleaner.utils.AdParamUtils;
import cache.system.cleaner.utils.SharedPreferencesFile;

import com.inappertising.ads.SDKManager;
import com.inappertising.ads.ad.AdParameters;
import com.inappertising.ads.ad.AdSize;
import com.inappertising.ads.tracking.ModernTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SkinActivityTest {

    @Before
    public void setUp() {
        // These static lists outlive a test, so clearing them keeps one test's listeners and
        // events out of the next.
        SDKManager.rewardListeners.clear();
        SDKManager.incentAppWallsShown.clear();
        ModernTracker.events.clear();
    }

    private ActivityController<SkinActivity> open() {
        return Robolectric.buildActivity(SkinActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SkinActivity.class)).setup();
    }

    private static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void coinsFromTheWallUnlockAndApplyTheDarkSkin() {
        SharedPreferencesFile.setCoinCount(50);
        ActivityController<SkinActivity> controller = open();
        SkinActivity activity = controller.get();
        TextView coins = activity.findViewById(R.id.count_coins);
        assertEquals("Coins: 50", coins.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.icon_skin_1).getVisibility());

        activity.findViewById(R.id.button_theme_two).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // With 50 coins, confirming the dialog opens the incentive wall once and spends nothing.
        assertEquals(1, SDKManager.incentAppWallsShown.size());
        assertEquals(50, SharedPreferencesFile.getCoinCount());

        SDKManager.rewardListeners.get(0).onInstallOffer(60);
        // Two reward callbacks of 60 each both count: 50 + 60 + 60 = 110, and the coin label shows
        // the new total.
        SDKManager.rewardListeners.get(0).onInstallOffer(60);
        ShadowLooper.idleMainLooper();
        assertEquals(110, SharedPreferencesFile.getCoinCount());
        assertEquals("60 coins added", ShadowToast.getTextOfLatestToast());
        assertEquals("Coins: 110", coins.getText().toString());

        activity.findViewById(R.id.button_theme_two).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(SharedPreferencesFile.getIsThemeTwoBought());
        // Buying theme two costs 100 coins, 110 - 100 = 10; the theme is applied and returned as
        // result code 1.
        assertEquals(10, SharedPreferencesFile.getCoinCount());
        assertEquals(1, SharedPreferencesFile.getNumberThemeApp());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.icon_skin_2).getVisibility());

        controller.pause();
        // The chosen-theme event is sent on pause and carries the theme number.
        assertEquals("CHOSEN_THEME_NUMBER1", ModernTracker.events.get(ModernTracker.events.size() - 1).name);
    }

    @Test
    public void boughtSkinAppliesWithoutCoinsAndUnchangedSkinSendsNoEvent() {
        SharedPreferencesFile.setIsThemeTwoBought(true);
        ActivityController<SkinActivity> controller = open();
        controller.get().findViewById(R.id.layout_skin_two).performClick();
        // An owned theme applies at once, with no dialog and no coins spent.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, SharedPreferencesFile.getNumberThemeApp());
        assertEquals(0, SharedPreferencesFile.getCoinCount());

        controller.get().findViewById(R.id.button_theme_one).performClick();
        controller.pause();
        assertEquals(0, SharedPreferencesFile.getNumberThemeApp());
        // The theme goes 0 to 1 and back to 0, so at pause it equals the starting theme and no
        // chosen-theme event is sent.
        assertFalse(ModernTracker.events.stream().anyMatch(e -> e.name.startsWith("CHOSEN_THEME_NUMBER")));

        // Back with theme two unchanged: the caller gets it as the result.
        SharedPreferencesFile.setNumberThemeApp(1);
        SkinActivity again = open().get();
        again.onBackPressed();
        assertTrue(again.isFinishing());
        assertEquals(1, shadowOf(again).getResultCode());
    }

    @Test
    public void adParametersComeFromTheStringResources() {
        Activity context = Robolectric.buildActivity(Activity.class).get();
        AdParameters params = AdParamUtils.getAdParams(context);
        assertEquals(context.getString(R.string.app_key), params.appKey);
        assertEquals(context.getString(R.string.user_id), params.publisherId);
        assertEquals(context.getString(R.string.aff_id), params.affId);
        assertEquals(context.getString(R.string.market), params.market);
        // Every ad parameter comes from a string resource except the size, which is always the
        // smart banner.
        assertEquals(AdSize.SMART_BANNER, params.size);

        Map<String, String> event = AnalyticsHelper.constructParams(context, params);
        // placement and app are fixed values here; aff and pub copy the parameters' affiliate and
        // publisher ids.
        assertEquals("r_game", event.get("placement"));
        assertEquals(context.getString(R.string.aff_id), event.get("aff"));
        assertEquals(context.getString(R.string.user_id), event.get("pub"));
        assertEquals("mobicleaner", event.get("app"));
    }
}
