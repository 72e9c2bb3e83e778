/*
 * Shows the launch screen. It sets up crash reporting, the SDK manager and shared preferences,
 * picks a background image by screen aspect ratio and applies the stored colour theme. A start
 * counter kept in preferences then chooses the path. When the counter reads 0 after being raised,
 * a root or non-root event is sent and the user sees a privacy policy link and a next button.
 * Otherwise a loading animation plays and MainActivity opens after one second. When the
 * theme-change flag is set, MainActivity opens at once, and onDestroy cancels any pending jump and
 * stops the animation.
 */
package cache.system.cleaner.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cache.system.cleaner.R;
import cache.system.cleaner.analytics.AnalyticsHelper;
import cache.system.cleaner.interfaces.Constants;
import cache.system.cleaner.interfaces.EventConstants;
import cache.system.cleaner.utils.AppUtils;
import cache.system.cleaner.utils.CrashReportHandler;
import cache.system.cleaner.utils.SharedPreferencesFile;

import com.inappertising.ads.SDKManager;
import com.inappertising.ads.tracking.ModernTracker;

public class SplashActivity extends BaseActivity implements Constants, EventConstants {
    /**
     * Layout whose background setBackgroundWindow picks by aspect ratio, so it must be found
     * before that call.
     */
    private LinearLayout splashLayout;
    /**
     * Handler and runnable are set only on the delayed path, and onDestroy uses them to cancel the
     * pending jump; on other paths both stay null.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Loading animation, set only on the delayed path and stopped in onDestroy.
     */
    private AnimationDrawable animationDrawable;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        CrashReportHandler.attach(this);

        SDKManager.get().init(this);
        // Preferences are set up here, ahead of setStyleApp and the theme and counter reads below,
        // which all go through SharedPreferencesFile.
        SharedPreferencesFile.initSharedReferences(this);
        splashLayout = (LinearLayout) findViewById(R.id.splash_layout);
        setBackgroundWindow();
        setStyleApp();

        // A set theme-change flag skips both the counter and the splash content entirely.
        if (!SharedPreferencesFile.isChangeTheme()) {
            // The counter is raised before it is read, so the first branch is taken only when the
            // stored value is exactly 0 after this increment.
            SharedPreferencesFile.setCountStart(SharedPreferencesFile.getCountStart() + 1);
            if (SharedPreferencesFile.getCountStart() == 0) {
                // Sends one analytics event whose name depends on whether the device is reported
                // as rooted.
                ModernTracker.getInstance(this).sendEvent(AppUtils.isDeviceRooted() ? ROOT : NOT_ROOT,
                        AnalyticsHelper.constructParams(this));

                final TextView urlPrivacyPolicy = (TextView) findViewById(R.id.url_privacy_policy);
                final SpannableString content = new SpannableString(getResources().getString(R.string.title_url_privacy_policy));
                // The underline covers the whole string, from index 0 to its length, so the text
                // reads as a link.
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                urlPrivacyPolicy.setText(content);
                urlPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://developer.example/index.php?r=site%2Fprivacy"));
                        startActivity(browserIntent);
                    }
                });

                findViewById(R.id.button_next).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                        startActivity(intent);
                        // finish takes the splash off the back stack, so pressing back in
                        // MainActivity does not return here.
                        finish();
                    }
                });
                // On this path no loading animation is shown, and the user leaves only through the
                // next button.
                findViewById(R.id.loading_apps_manager).setVisibility(View.GONE);
            } else {
                findViewById(R.id.viewpager_layout).setVisibility(View.GONE);
                final ImageView loadingAppManager = (ImageView) findViewById(R.id.loading_apps_manager);
                loadingAppManager.setVisibility(View.VISIBLE);
                loadingAppManager.setBackgroundResource(R.drawable.animation_loading_splash);
                animationDrawable = (AnimationDrawable) loadingAppManager.getBackground();
                animationDrawable.start();

                handler = new Handler();
                runnable = new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                nextActivity();
                            }
                        });
                    }
                };
                // Waits 1000 ms; if the activity is destroyed first, onDestroy removes this
                // callback so MainActivity is not started afterwards.
                handler.postDelayed(runnable, 1000);
            }
        } else {
            nextActivity();
        }
    }

    /**
     * Colours the window, the root view and both privacy-policy texts by indexing the theme arrays
     * from Constants with the stored theme number, which must be a valid index into each array.
     */
    private void setStyleApp() {
        final int numberTheme = SharedPreferencesFile.getNumberThemeApp();
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(BG_APP_FUNCTION[numberTheme]));
        findViewById(R.id.root).setBackgroundResource(BG_APP_FUNCTION[numberTheme]);
        ((TextView) findViewById(R.id.title_privacy_policy)).setTextColor(getResources().getColor(PRIVACY_POLICY_COLOR[numberTheme]));
        ((TextView) findViewById(R.id.url_privacy_policy)).setTextColor(getResources().getColor(PRIVACY_POLICY_COLOR[numberTheme]));
    }

    private void setBackgroundWindow() {
        final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();

        // Integer ratio of height to width times 100, truncated: 1920x1080 gives 192000/1080 = 177
        // and 1024x768 gives 102400/768 = 133. Any other value, such as 56 for a landscape 1080 by
        // 1920 display, falls back to the 16:9 image.
        switch (display.getHeight() * 100 / display.getWidth()) {
            case 133:
                splashLayout.setBackgroundResource(R.drawable.splash_4_3);
                break;
            case 177:
                splashLayout.setBackgroundResource(R.drawable.splash_16_9);
                break;
            default:
                splashLayout.setBackgroundResource(R.drawable.splash_16_9);
        }
    }

    /**
     * Opens MainActivity and finishes the splash; both the delayed runnable and the theme-change
     * path end here.
     */
    public void nextActivity() {
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing null as the token removes every pending callback and message of this
            // handler, which covers the previous call as well.
            handler.removeCallbacksAndMessages(runnable);
            handler.removeCallbacksAndMessages(null);
        }
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }
}
