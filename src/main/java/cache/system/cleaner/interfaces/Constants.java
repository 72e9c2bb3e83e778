/*
 * Maps each visual element of the app to a pair of Android resource IDs, one per theme. Entry 0
 * refers to a theme_1 resource and entry 1 to a theme_2 resource where the two differ. Picking an
 * element by theme position works only while every array keeps this order, and every array shown
 * has exactly two entries. Adding a theme therefore means extending each array in the same slot.
 * Besides the theme tables, the interface holds a list of app package names and a text suffix
 * pointing to the store page.
 */
package cache.system.cleaner.interfaces;

import cache.system.cleaner.R;

/**
 * Fields declared in an interface are implicitly public, static and final, so any class can read
 * these tables without implementing the interface.
 */
public interface Constants {
    /**
     * Position 0 is the theme_1 header colour and position 1 the theme_2 one. Reading with an
     * index other than 0 or 1 throws ArrayIndexOutOfBoundsException at the point of the read, for
     * this array and every other array here.
     */
    public static final int COLOR_HEADER_BLOCK[] = {R.color.color_header_block_theme_1, R.color.color_header_block_theme_2};
    public static final int COLOR_CPU_BACKGROUND[] = {R.color.theme_1_color_progress_3, R.color.theme_2_color_progress_3};
    public static final int COLOR_HELP_BLOCH[] = {R.color.theme_1_color_help, R.color.theme_2_color_help};
    public static final int COLOR_PERCENT_LOAD_MEMORY_BACKGROUND[] = {R.color.theme_1_color_progress_1, R.color.theme_2_color_progress_1};
    public static final int COLOR_PERCENT_LOAD_RAM_BACKGROUND[] = {R.color.theme_1_color_progress_2, R.color.theme_2_color_progress_2};

    public static final int COLOR_TEMP_CPU[] = {R.color.theme_1_color_progress_4, R.color.theme_2_color_progress_4};
    public static final int COLOR_GLOB_MAIN[] = {R.color.theme_1_main_background_color, R.color.theme_2_main_background_color};
    public static final int COLOR_BG_MAIN[] = {R.color.theme_1_main_bg, R.color.theme_2_main_bg};
    public static final int COLOR_MAIN_APP_BAR[] = {R.color.theme_1_main_app_bar_color, R.color.theme_2_main_app_bar_color};
    public static final int COLOR_BG_BUTTON_MAIN[] = {R.color.theme_1_background_button_main, R.color.theme_2_background_button_main};
    public static final int COLOR_TEXT[] = {R.color.theme_1_text_color_button, R.color.theme_2_text_color_button};
    public static final int COLOR_TEXT_MAIN[] = {R.color.theme_1_text_color_main, R.color.theme_2_text_color_main};
    public static final int BG_CIRCULAR_PROGRESS_DEFAULT[] = {R.color.theme_1_circular_progress_default_background, R.color.theme_2_circular_progress_default_background};

    /**
     * Both entries name the same drawable, so switching theme leaves this icon unchanged. This
     * pattern repeats across the icon arrays below; only arrays whose two entries differ, such as
     * CHECKBOX_THEME, restyle with the theme.
     */
    public static final int ICON_SCAN_JUNK[] = {R.drawable.trash, R.drawable.trash};
    public static final int ICON_APPS_MANAGER[] = {R.drawable.folder, R.drawable.folder};
    public static final int ICON_BATTERY_OPTIMIZATION[] = {R.drawable.battery, R.drawable.battery};
    public static final int ICON_HISTORY[] = {R.drawable.icon_history, R.drawable.icon_history};

    //For Application Manager
    public static final int BG_APP_FUNCTION[] = {R.color.theme_1_bg_app_manager, R.color.theme_2_bg_app_manager};

    /**
     * Clicked and not-clicked sort-button colours are kept in two separate arrays. Choosing the
     * array by button state and then indexing it by theme gives the final colour.
     */
    public static final int BG_CLICK_SORT_BTN[] = {R.color.theme_1_color_sort_click, R.color.theme_2_color_sort_click};
    public static final int BG_NOT_CLICK_SORT_BTN[] = {R.color.theme_1_color_sort_not_click, R.color.theme_2_color_sort_not_click};
    public static final int COLOR_ACCENT[] = {R.color.theme_1_colorAccent, R.color.theme_2_colorAccent};

    public static final int ICON_BLUETOOTH[] = {R.drawable.ic_bluetooth, R.drawable.ic_bluetooth};
    public static final int ICON_WIFI[] = {R.drawable.ic_wifi, R.drawable.ic_wifi};
    public static final int ICON_SIGNAL[] = {R.drawable.ic_signal, R.drawable.ic_signal};
    public static final int ICON_AUTOROTATE[] = {R.drawable.ic_rotate_left_variant, R.drawable.ic_rotate_left_variant};
    public static final int ARROW_ICON_TOP[] = {R.drawable.arrow_top, R.drawable.arrow_top};
    public static final int ARROW_ICON_BOTTOM[] = {R.drawable.arrow_bottom, R.drawable.arrow_bottom};
    public static final int SPLASH_ANIMATION[] = {R.drawable.animation_loading_splash, R.drawable.animation_loading_splash};

    /**
     * Unlike the icon arrays, this one points at two distinct drawables, so the checkbox look
     * follows the theme.
     */
    public static final int CHECKBOX_THEME[] = {R.drawable.theme_1_checkbox, R.drawable.theme_2_checkbox};
    public static final int PRIVACY_POLICY_COLOR[] = {R.color.privacy_policy_theme_1, R.color.privacy_policy_theme_2};

    public static final int COLOR_LINE[] = {R.color.color_line_theme_1, R.color.color_line_theme_2};
    public static final int COLOR_TEXT_TOTAL[] = {R.color.color_total_text_theme_1, R.color.color_total_text_theme_2};

    //For SkinActivity
    public static final int COLOR_LAYOUT_CHOICE_SKIN[] = {R.color.theme_1_layout_choice_skin, R.color.theme_2_layout_choice_skin};
    public static final int COLOR_TEXT_BLUE_SKIN[] = {R.color.theme_1_text_blue_skin, R.color.theme_2_text_blue_skin};
    public static final int COLOR_TEXT_DARK_SKIN[] = {R.color.theme_1_text_dark_skin, R.color.theme_2_text_dark_skin};
    public static final int COLOR_TEXT_COIN_SKIN[] = {R.color.theme_1_text_coin_skin, R.color.theme_2_text_coin_skin};
    public static final int COLOR_BUTTON_APPLY_SKIN[] = {R.color.theme_1_button_apply_skin, R.color.theme_2_button_apply_skin};

    /**
     * Same drawable in both slots, as with the other icons, so these call, SMS and browser icons
     * look the same under either theme.
     */
    public static final int ICON_PHONE_BLOCK[] = {R.drawable.phone_block, R.drawable.phone_block};
    public static final int ICON_SMS_BLOCK[] = {R.drawable.icon_sms, R.drawable.icon_sms};
    public static final int ICON_HISTORY_BROWSER[] = {R.drawable.icon_history_browser, R.drawable.icon_history_browser};
    public static final int ICON_SEARCH_BROWSER[] = {R.drawable.icon_browser_searche, R.drawable.icon_browser_searche};
    public static final int ICON_OUTGOING_CALL[] = {R.drawable.phone_send_white, R.drawable.phone_send_white};
    public static final int ICON_INCOMING_CALL[] = {R.drawable.phone_delivered_white, R.drawable.phone_delivered_white};
    public static final int ICON_MISSED_CALL[] = {R.drawable.phone_new_white, R.drawable.phone_new_white};

    public static final int ICON_INBOX_SMS[] = {R.drawable.email_delivered_white, R.drawable.email_delivered_white};
    public static final int ICON_UNREAD_SMS[] = {R.drawable.email_new_white, R.drawable.email_new_white};
    public static final int ICON_SEND_SMS[] = {R.drawable.email_send_white, R.drawable.email_send_white};

    public static final int ICON_BRUSH_CLEANING[] = {R.drawable.icon_brush_cleaning, R.drawable.icon_brush_cleaning};

    /**
     * BROWSER_LIST
     */
    public static final String browserPacks[] = {
            "com.android.chrome", "org.mozilla.firefox", "com.UCMobile.intl",
            "mobi.mgeek.TunnyBrowser", "com.apusapps.browser", "com.opera.browser",
            "com.uc.browser.en", "com.ksmobile.cb", "com.yandex.browser",
            "com.baidu.browser.inter", "acr.browser.barebones", "com.orbitum.browser",
            "com.cloudmosa.puffinFree", "com.wisesharksoftware.browser",
            "com.explore.web.browser", "com.opera.mini.native", "com.opera.mini.android",
            "com.google.android.youtube", "com.skype.raider", "com.android.vending", "com.google.android.apps.maps"};

    /**
     * The value begins with a space and a dash, so it reads as a suffix when concatenated after
     * other text, such as a share message. Placing it first would leave a leading separator.
     */
    public static final String URL_MARKET = " - https://play.google.com/store/apps/details?id=cache.system.cleaner";
}
