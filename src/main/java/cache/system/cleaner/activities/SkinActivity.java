/*
 * Lets the user pick between two app skins, where the second must first be unlocked with coins
 * earned from an incentive app wall. The chosen skin number is kept in numberTheme and saved
 * through SharedPreferencesFile, and each change runs changeSkin, which saves it, redraws the
 * screen through initViewElements and setStyleApp, and sets it as the activity result. The coin
 * balance lives in preferences; setStyleApp copies it into coinCount, and onClick compares that
 * copy with themeCost to choose between the buy dialog and the not-enough-coins dialog. Rewards
 * arrive through revardListener, which credits the payout once per app wall opening and redraws
 * the screen.
 */
package cache.system.cleaner.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cache.system.cleaner.R;
import cache.system.cleaner.analytics.AnalyticsHelper;
import cache.system.cleaner.interfaces.Constants;
import cache.system.cleaner.interfaces.EventConstants;
import cache.system.cleaner.utils.CrashReportHandler;
import cache.system.cleaner.utils.SharedPreferencesFile;

import com.inappertising.ads.SDKManager;
import com.inappertising.ads.appwall.utils.AppwallRewardListener;
import com.inappertising.ads.tracking.ModernTracker;

public class SkinActivity extends BaseActivity implements View.OnClickListener, Constants, EventConstants {
    private ImageView iconSkinOne;
    private ImageView iconSkinTwo;
    private Button buttouOneSkin;
    private Button buttouTwoSkin;
    private Toolbar toolbar;
    private Button buttonGetCoin;

    /**
     * Selected skin: the index into every theme array from Constants, the value saved by
     * changeSkin and the activity result code. Only 0 and 1 are assigned here; any other value
     * comes from preferences.
     */
    private int numberTheme;
    /**
     * Copy of the stored coin balance, refreshed only by setStyleApp, so it stays current because
     * every path that changes the balance ends in changeSkin.
     */
    private int coinCount;
    /**
     * Price of the second skin, parsed from a string resource in onCreate.
     */
    private int themeCost;
    private LayoutInflater inflater;

    private LinearLayout header;
    private TextView totalCoinsCount;
    private LinearLayout skinTwoCost;
    private LinearLayout layoutSkinOneChoice;
    private LinearLayout layoutSkinTwoChoice;
    private TextView labelLightSkin;
    private TextView textCoinNeed;
    private TextView labelDarkSkin;

    private FrameLayout skinOneLayout;
    private FrameLayout skinTwoLayout;
    /**
     * Skin number loaded at creation, never updated, so onPause can tell whether the user picked a
     * different skin.
     */
    private int numberSkin;

    /**
     * The SDK calls onInstallOffer, possibly off the UI thread, so the work is posted to the UI
     * thread before any views are touched. The IsCoinsAdded flag is cleared just before each app
     * wall opening and set here, so only the first payout after an opening is credited; later
     * calls do nothing until the wall is opened again.
     */
    private AppwallRewardListener revardListener = new AppwallRewardListener() {
        @Override
        public void onInstallOffer(final int payout) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!SharedPreferencesFile.getIsCoinsAdded()) {

                        String addedCoinsText = String.format(getString(R.string.added_coins), payout);
                        Toast.makeText(getApplicationContext(), addedCoinsText, Toast.LENGTH_SHORT).show();

                        // Adds to the stored balance, not to coinCount, then changeSkin redraws
                        // the screen, which rereads the new balance into coinCount and the label.
                        // For example, a stored 30 plus a payout of 20 shows 50.
                        SharedPreferencesFile.setCoinCount(SharedPreferencesFile.getCoinCount() + payout);
                        SharedPreferencesFile.setIsCoinsAdded(true);

                        // Also saves the current skin and sets the change-theme flag, even though
                        // only the coins changed.
                        changeSkin();

                        ModernTracker.getInstance(getApplicationContext()).sendEvent("GET_FREE_COINS", AnalyticsHelper.constructParams(getApplicationContext()));
                    }
                }
            });
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin);

        // A resource that is not a plain integer makes parseInt throw NumberFormatException and
        // stops creation.
        themeCost = Integer.parseInt(getString(R.string.coins_count_buy));

        // numberSkin starts equal to numberTheme, so onPause sends no event unless a later click
        // changes the skin.
        numberTheme = SharedPreferencesFile.getNumberThemeApp();
        numberSkin = this.numberTheme;
        // The result is in place before any finish: one set in onPause comes too late for Back.
        setResult(this.numberTheme);
        CrashReportHandler.attach(this);

        // Local variable that hides the field; initViewElements looks up the same id again to fill
        // the field used by setStyleApp.
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        this.setTitle(getString(R.string.label_skin));

        SharedPreferencesFile.initSharedReferences(this);

        initViewElements();

        if (null != revardListener) {
            SDKManager.addRewardListener(revardListener);
        }

        // Each skin has two click targets, its frame and its button, and onClick treats both the
        // same.
        buttouOneSkin.setOnClickListener(this);
        buttouTwoSkin.setOnClickListener(this);
        skinOneLayout.setOnClickListener(this);
        skinTwoLayout.setOnClickListener(this);
        buttonGetCoin.setOnClickListener(this);

        buttonGetCoin.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up every view and then applies the style. changeSkin calls it again after each change,
     * so the lookups run again and setStyleApp redraws for the new numberTheme and the new
     * balance.
     */
    private void initViewElements() {
        skinOneLayout = (FrameLayout) findViewById(R.id.layout_skin_one);
        skinTwoLayout = (FrameLayout) findViewById(R.id.layout_skin_two);

        buttonGetCoin = (Button) findViewById(R.id.button_add_coins);
        iconSkinOne = (ImageView) findViewById(R.id.icon_skin_1);
        buttouOneSkin = (Button) findViewById(R.id.button_theme_one);
        iconSkinTwo = (ImageView) findViewById(R.id.icon_skin_2);
        buttouTwoSkin = (Button) findViewById(R.id.button_theme_two);
        header = (LinearLayout) findViewById(R.id.head);
        toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        totalCoinsCount = (TextView) findViewById(R.id.count_coins);
        skinTwoCost = (LinearLayout) findViewById(R.id.skin_two_cost);
        layoutSkinOneChoice = (LinearLayout) findViewById(R.id.layout_skin_1_choice);
        layoutSkinTwoChoice = (LinearLayout) findViewById(R.id.layout_skin_2_choice);
        labelLightSkin = (TextView) findViewById(R.id.label_light_skin);
        labelDarkSkin = (TextView) findViewById(R.id.label_dark_skin);
        textCoinNeed = (TextView) findViewById(R.id.coin_need);

        setStyleApp();
    }

    /**
     * Colors every themed view from the arrays indexed by numberTheme, then shows the coin balance
     * and sets the two skin buttons. Only numberTheme 0 and 1 have branches for button visibility;
     * any other value keeps the colors but leaves visibility as it was. Each branch sets
     * visibility and clickability itself, because this runs again on every change and must undo
     * the other branch's state.
     */
    private void setStyleApp() {
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(COLOR_MAIN_APP_BAR[numberTheme]));
        header.setBackgroundResource(BG_APP_FUNCTION[numberTheme]);
        findViewById(R.id.root).setBackgroundResource(COLOR_GLOB_MAIN[numberTheme]);
        toolbar.setBackgroundResource(COLOR_MAIN_APP_BAR[numberTheme]);
        layoutSkinOneChoice.setBackgroundColor(getResources().getColor(COLOR_LAYOUT_CHOICE_SKIN[numberTheme]));
        layoutSkinTwoChoice.setBackgroundColor(getResources().getColor(COLOR_LAYOUT_CHOICE_SKIN[numberTheme]));

        // The only place coinCount is refreshed from preferences.
        coinCount = SharedPreferencesFile.getCoinCount();

        totalCoinsCount.setTextColor(getResources().getColor(R.color.white));
        String coinsCountText = String.format(getString(R.string.current_coins_count), coinCount);
        totalCoinsCount.setText(coinsCountText);
        labelLightSkin.setTextColor(getResources().getColor(COLOR_TEXT_BLUE_SKIN[numberTheme]));
        labelDarkSkin.setTextColor(getResources().getColor(COLOR_TEXT_DARK_SKIN[numberTheme]));
        textCoinNeed.setTextColor(getResources().getColor(COLOR_TEXT_COIN_SKIN[numberTheme]));

        buttouOneSkin.setTextSize(9f);
        buttouTwoSkin.setTextSize(9f);

        // Removing the state list animator on Lollipop and later drops the default elevation
        // animation of the two buttons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            buttouOneSkin.setStateListAnimator(null);
            buttouTwoSkin.setStateListAnimator(null);
        }

        // Rounded background for the unlock button. setBackgroundDrawable serves API levels below
        // Jelly Bean, where setBackground does not exist.
        GradientDrawable buttonRectangleDrawable = new GradientDrawable();
        buttonRectangleDrawable.setCornerRadius(7f);
        buttonRectangleDrawable.setColor(getResources().getColor(R.color.skins_buttons_collor));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            buttouTwoSkin.setBackgroundDrawable(buttonRectangleDrawable);
        } else {
            buttouTwoSkin.setBackground(buttonRectangleDrawable);
        }

        // Skin 0 active: its own button is hidden and the icon shown. Skin two then shows either
        // Apply, if bought, with a flat background that replaces the rounded one, or Unlock on the
        // rounded background.
        if (this.numberTheme == 0) {
            buttouOneSkin.setVisibility(View.GONE);
            buttouOneSkin.setClickable(false);
            iconSkinOne.setVisibility(View.VISIBLE);
            if (SharedPreferencesFile.getIsThemeTwoBought()) {
                buttouTwoSkin.setBackgroundColor(getResources().getColor(COLOR_LAYOUT_CHOICE_SKIN[numberTheme]));
                buttouTwoSkin.setText(R.string.apply);
                buttouTwoSkin.setClickable(true);
                buttouTwoSkin.setVisibility(View.VISIBLE);
                skinTwoCost.setVisibility(View.GONE);
                iconSkinTwo.setVisibility(View.GONE);
                buttouTwoSkin.setTextColor(getResources().getColor(COLOR_BUTTON_APPLY_SKIN[numberTheme]));
            } else {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    buttouTwoSkin.setBackgroundDrawable(buttonRectangleDrawable);
                } else {
                    buttouTwoSkin.setBackground(buttonRectangleDrawable);
                }
                buttouTwoSkin.setText(R.string.dialog_button_unlock_skin);
                buttouTwoSkin.setClickable(true);
                buttouTwoSkin.setVisibility(View.VISIBLE);
                iconSkinTwo.setVisibility(View.GONE);
                buttouTwoSkin.setTextColor(getResources().getColor(R.color.white));
            }
        }

        // Skin 1 active: the mirror case, where skin one offers Apply and its price row is hidden,
        // since skin 1 can only be active once it is bought.
        if (this.numberTheme == 1) {
            buttouTwoSkin.setVisibility(View.GONE);
            buttouTwoSkin.setClickable(false);
            iconSkinTwo.setVisibility(View.VISIBLE);
            skinTwoCost.setVisibility(View.GONE);
            buttouOneSkin.setBackgroundColor(getResources().getColor(COLOR_LAYOUT_CHOICE_SKIN[numberTheme]));
            buttouOneSkin.setText(R.string.apply);
            buttouOneSkin.setClickable(true);
            buttouOneSkin.setVisibility(View.VISIBLE);
            iconSkinOne.setVisibility(View.GONE);
            buttouOneSkin.setTextColor(getResources().getColor(COLOR_BUTTON_APPLY_SKIN[numberTheme]));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears the credit flag before opening the app wall, so revardListener accepts one
            // payout from this opening.
            case R.id.button_add_coins:
                SharedPreferencesFile.setIsCoinsAdded(false);

                SDKManager.showIncentAppWall(this, true, getString(R.string.label_skin), false, getString(R.string.coin), 1);
                break;
            case R.id.layout_skin_one:
                numberTheme = 0;
                changeSkin();
                break;
            case R.id.button_theme_one:
                numberTheme = 0;
                changeSkin();
                break;
            // Unbought skin two routes by the cached balance: for example, with themeCost 50, a
            // balance of 50 or more opens the buy dialog and 49 opens the not-enough-coins dialog.
            // Clicking the frame or the button gives the same result.
            case R.id.layout_skin_two:
                if (SharedPreferencesFile.getIsThemeTwoBought()) {
                    this.numberTheme = 1;
                    changeSkin();
                } else {
                    if (this.coinCount >= themeCost) {
                        buySkinDialog();
                    } else {
                        noCoinsDialog();
                    }
                }
                break;
            case R.id.button_theme_two:
                if (SharedPreferencesFile.getIsThemeTwoBought()) {
                    this.numberTheme = 1;
                    changeSkin();
                } else {
                    if (this.coinCount >= themeCost) {
                        buySkinDialog();
                    } else {
                        noCoinsDialog();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Saves the skin, raises the change-theme flag, redraws and sets the result. A negative number
     * is stored as 0, while the result and numberTheme keep the unclamped value.
     */
    private void changeSkin() {
        SharedPreferencesFile.setChangeTheme(true);
        SharedPreferencesFile.setNumberThemeApp(this.numberTheme < 0 ? 0 : this.numberTheme);
        initViewElements();

        setResult(this.numberTheme);
    }

    private void noCoinsDialog() {
        // Not cancelable, so only its two buttons close it. The message shows the stored balance,
        // which can differ from coinCount only between a preference write and the next redraw.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Dialog_Alert)
                .setCancelable(false)
                .setMessage(String.format(getString(R.string.message_not_enough_coins), SharedPreferencesFile.getCoinCount()))
                .setPositiveButton(getString(R.string.dialog_button_free_coins), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferencesFile.setIsCoinsAdded(false);
                        SDKManager.showIncentAppWall(SkinActivity.this, true, getString(R.string.label_skin), false, getString(R.string.coin), 1);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        // Does not show a dialog while the activity is finishing, since its window may already be
        // gone.
        if (isFinishing()) return;
        dialog.show();
    }

    /**
     * Confirms the purchase. Confirming marks skin two bought, deducts its price, sends the
     * BOUGHT_DARK_SKIN event, then switches to skin 1 through changeSkin, which redraws with the
     * new balance.
     */
    private void buySkinDialog() {
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Dialog_Alert)
                .setCancelable(false)
                .setMessage(getString(R.string.message_buy_skins_dialog))
                .setPositiveButton(getString(R.string.dialog_button_unlock_skin), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferencesFile.setIsThemeTwoBought(true);
                        ModernTracker.getInstance(getApplicationContext()).sendEvent("BOUGHT_DARK_SKIN", AnalyticsHelper.constructParams(getApplicationContext()));

                        // The equality test uses the cached coinCount, while the other branch
                        // subtracts from the stored balance. For example, a balance of 150 and a
                        // price of 100 stores 50, and a balance of exactly 100 stores 0.
                        if (coinCount == themeCost) {
                            SharedPreferencesFile.setCoinCount(0);
                        } else {
                            SharedPreferencesFile.setCoinCount(SharedPreferencesFile.getCoinCount() - themeCost);
                        }

                        Toast.makeText(getApplicationContext(), getString(R.string.theme_two_bought), Toast.LENGTH_LONG).show();
                        numberTheme = 1;
                        changeSkin();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create();
        // Same finishing check as in noCoinsDialog.
        if (isFinishing()) return;
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Records this screen's simple class name as the open activity each time it comes to the
        // front.
        SharedPreferencesFile.setCurrentOpenActivityName(SkinActivity.class.getSimpleName());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The result is set again here; onCreate and changeSkin have set it before any finish.
        setResult(this.numberTheme);

        // The event name ends with the skin number, such as CHOSEN_THEME_NUMBER1. Because
        // numberSkin never changes, every pause after a change sends it again.
        if (this.numberSkin != this.numberTheme) {
            ModernTracker.getInstance(getApplicationContext()).sendEvent("CHOSEN_THEME_NUMBER" + numberTheme, AnalyticsHelper.constructParams(getApplicationContext()));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    protected void onDestroy() {
        System.gc();
        super.onDestroy();
    }
}
