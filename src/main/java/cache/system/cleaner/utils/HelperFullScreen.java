/*
 * Holds one static flag shared by all screens. initFullScreen sets it to true and ignores the
 * activity it receives.
 */
package cache.system.cleaner.utils;

import android.app.Activity;

/**
 * Allows one full-screen ad from the tools, which clear the flag before showing it.
 */
public class HelperFullScreen {

    public static boolean isFullScreen;

    public static void initFullScreen(Activity activity) {
        isFullScreen = true;
    }
}
