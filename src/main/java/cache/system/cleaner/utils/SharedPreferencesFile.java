/*
 * Wraps one private SharedPreferences file in static getters and setters, with one key constant
 * per stored value. Every getter supplies its own default for a missing key. Every setter writes
 * with apply, which updates the in-memory values at once and saves to disk in the background, so a
 * get right after a set already sees the new value. All methods use the single static
 * sharedPreferences field, so calling any of them before initSharedReferences throws
 * NullPointerException.
 */
package cache.system.cleaner.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Static access to the app's preferences. initSharedReferences must run first; the application
 * calls it in onCreate.
 */
public class SharedPreferencesFile {
    /**
     * Changing this file name or any key below makes previously stored values unreadable, since
     * every lookup uses these exact strings.
     */
    private static final String NAME = "cleaner_preferences";
    private static final String COUNT_START = "count_start";
    private static final String NUMBER_THEME_APP = "number_theme_app";
    private static final String CHANGE_THEME = "change_theme";
    private static final String CURRENT_OPEN_ACTIVITY_NAME = "current_open_activity_name";
    private static final String DONT_SHOW_UPDATE = "dont_show_update";
    private static final String COUNT_DIALOG_UPDATE = "count_dialog_update";
    private static final String RATE_US_FLAG = "rate_us_flag";
    private static final String COUNT_RATE_US = "count_rate_us";
    private static final String CHECK_LOW_BATTERY = "check_low_battery";
    private static final String CHECK_EXCESS_GARBAGE_FILES = "check_excess_garbage_files";
    private static final String CHECK_UNNECESSARY_BACK_PROC = "check_unnecessary_back_proc";
    private static final String CHECK_TEMP_FAHRENHEIT = "check_temp_fahrenheit";
    private static final String DISPLAY_LEVEL_BATTERY = "display_level_battery";
    private static final String PUSH_BATTERY_CHARGE = "push_battery_charge";
    private static final String TIME_PUSH_CHARGE_BATTERY = "time_push_charge_battery";
    private static final String IS_CHARGE_BATTERY = "is_charge_battery";
    private static final String SMALL_BATTERY = "small_battery";
    private static final String PUSH_ACTIVITY_BATTERY = "push_activity_battery";
    private static final String PUSH_ACTIVITY_SMALL_BATTERY = "push_activity_small_battery";
    private static final String PUSH_ACTIVITY_CACHE = "push_activity_cache";
    private static final String TEXT_HELP_PUSH = "text_help_push";
    private static final String ATTENTION_PROCESSES = "attention_processes";
    private static final String START_DATE = "start_date";
    private static final String START_DATE_CLEAN = "start_date_clean";
    private static final String ACTIVE_DATE_CLEAN = "active_date_clean";
    private static final String CLEARING_CACHE = "clearing_cache";
    private static final String EXCEPTION_CLEARING_CACHE = "exception_clearing_cache";
    private static final String SIZE_CACHE_CLEARED = "size_cache_cleared";
    private static final String SIZE_LOAD_RAM = "size_load_ram";
    private static final String SIZE_CACHE_NAME_APP = "size_cache_name_app";
    private static final String PACKAGE_NAME_CLEAR_APP = "package_name_clear_app";
    private static final String VALUE_OFFER_WALL = "value_offer_wall";
    private static final String COUNT_STARTED_SCAN_CACHE = "count_started_scan_cache";
    private static final String COUNT_STARTED_APP_MANAGER = "count_started_app_manager";
    private static final String COUNT_STARTED_BATTERY_SAVER = "count_started_battery_saver";
    private static final String VARIABLE_APP_PACKAGE_NAME = "variable_app_package_name";
    private static final String NUMBER_VARIABLE_APP = "number_variable_app";
    private static final String COIN_COUNT = "coin_count";
    private static final String IS_COINS_ADDED = "is_coins_added";
    private static final String IS_THEME_TWO_BOUGHT = "is_theme_two_bought";
    private static final String DATE_FLAG = "date_flag";
    private static final String LIST_PACKAGE_APP_DELETE = "list_package_app_delete";

    /**
     * Null until initSharedReferences runs. Every getter and setter dereferences it directly.
     */
    private static SharedPreferences sharedPreferences;

    /**
     * Calling this again is harmless: within one process, getSharedPreferences returns the same
     * instance for the same name.
     */
    public static void initSharedReferences(Context context) {
        sharedPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static int getCountStart() {
        // Returns -1 until a count is stored, so a caller can tell that nothing was ever saved
        // apart from a saved zero.
        return sharedPreferences.getInt(COUNT_START, -1);
    }

    public static void setCountStart(int countStart) {
        // Each setter opens its own editor, so two setters called in a row are two separate
        // writes. apply never reports a failed disk write to the caller.
        sharedPreferences.edit().putInt(COUNT_START, countStart).apply();
    }

    public static int getNumberThemeApp() {
        // The default 0 is also the first index into the per-theme colour table that
        // CircularProgressBar reads. Any stored value must stay within that table's bounds or the
        // view throws when built.
        return sharedPreferences.getInt(NUMBER_THEME_APP, 0);
    }

    public static void setNumberThemeApp(int numberThemeApp) {
        sharedPreferences.edit().putInt(NUMBER_THEME_APP, numberThemeApp).apply();
    }

    public static boolean isChangeTheme() {
        return sharedPreferences.getBoolean(CHANGE_THEME, false);
    }

    public static void setChangeTheme(boolean changeTheme) {
        sharedPreferences.edit().putBoolean(CHANGE_THEME, changeTheme).apply();
    }

    public static String getCurrentOpenActivityName() {
        // String getters return an empty string, never null, when nothing is stored.
        return sharedPreferences.getString(CURRENT_OPEN_ACTIVITY_NAME, "");
    }

    public static void setCurrentOpenActivityName(String currentOpenActivityName) {
        sharedPreferences.edit().putString(CURRENT_OPEN_ACTIVITY_NAME, currentOpenActivityName).apply();
    }

    public static boolean getDontShowUpdate() {
        // Defaults to true, unlike most flags here, so the value reads as set before anything has
        // been saved.
        return sharedPreferences.getBoolean(DONT_SHOW_UPDATE, true);
    }

    public static void setDontShowUpdate(boolean dontShowUpdate) {
        sharedPreferences.edit().putBoolean(DONT_SHOW_UPDATE, dontShowUpdate).apply();
    }

    public static int getCountDialogUpdate() {
        // Counters in this class default to 0. This class only stores the number it is given and
        // never increments anything itself.
        return sharedPreferences.getInt(COUNT_DIALOG_UPDATE, 0);
    }

    public static void setCountDialogUpdate(int countDialogUpdate) {
        sharedPreferences.edit().putInt(COUNT_DIALOG_UPDATE, countDialogUpdate).apply();
    }

    public static boolean getRateUsFlag() {
        // Reads false until a caller stores true.
        return sharedPreferences.getBoolean(RATE_US_FLAG, false);
    }

    public static void setRateUsFlag(boolean rateUsFlag) {
        sharedPreferences.edit().putBoolean(RATE_US_FLAG, rateUsFlag).apply();
    }

    public static int getCountRateUs() {
        return sharedPreferences.getInt(COUNT_RATE_US, 0);
    }

    public static void setCountRateUs(int countRateUs) {
        sharedPreferences.edit().putInt(COUNT_RATE_US, countRateUs).apply();
    }

    public static boolean getCheckLowBattery() {
        // This flag and the next two read true until a caller stores false.
        return sharedPreferences.getBoolean(CHECK_LOW_BATTERY, true);
    }

    public static void setCheckLowBattery(boolean checkLowBattery) {
        sharedPreferences.edit().putBoolean(CHECK_LOW_BATTERY, checkLowBattery).apply();
    }

    public static boolean getCheckExcessGarbageFiles() {
        return sharedPreferences.getBoolean(CHECK_EXCESS_GARBAGE_FILES, true);
    }

    public static void setCheckExcessGarbageFiles(boolean checkExcessGarbageFiles) {
        sharedPreferences.edit().putBoolean(CHECK_EXCESS_GARBAGE_FILES, checkExcessGarbageFiles).apply();
    }

    public static boolean getCheckUnnecessaryBackProc() {
        return sharedPreferences.getBoolean(CHECK_UNNECESSARY_BACK_PROC, true);
    }

    public static void setCheckUnnecessaryBackProc(boolean checkUnnecessaryBackProc) {
        sharedPreferences.edit().putBoolean(CHECK_UNNECESSARY_BACK_PROC, checkUnnecessaryBackProc).apply();
    }

    public static boolean getCheckTempFahrenheit() {
        // Reads false until stored, unlike the check flags before it.
        return sharedPreferences.getBoolean(CHECK_TEMP_FAHRENHEIT, false);
    }

    public static void setCheckTempFahrenheit(boolean checkTempFahrenheit) {
        sharedPreferences.edit().putBoolean(CHECK_TEMP_FAHRENHEIT, checkTempFahrenheit).apply();
    }

    public static boolean getDisplayLevelBattery() {
        // Reads true until a caller stores false.
        return sharedPreferences.getBoolean(DISPLAY_LEVEL_BATTERY, true);
    }

    public static void setDisplayLevelBattery(boolean displayLevelBattery) {
        sharedPreferences.edit().putBoolean(DISPLAY_LEVEL_BATTERY, displayLevelBattery).apply();
    }

    public static boolean getPushBatteryCharge() {
        // Reads true until a caller stores false.
        return sharedPreferences.getBoolean(PUSH_BATTERY_CHARGE, true);
    }

    public static void setPushBatteryCharge(boolean pushBatteryCharge) {
        sharedPreferences.edit().putBoolean(PUSH_BATTERY_CHARGE, pushBatteryCharge).apply();
    }

    public static long getTimePushChargeBattery() {
        // Long values read 0 until stored. The stored number comes back unchanged, with no unit
        // conversion here.
        return sharedPreferences.getLong(TIME_PUSH_CHARGE_BATTERY, 0);
    }

    public static void setTimePushChargeBattery(long timePushChargeBattery) {
        sharedPreferences.edit().putLong(TIME_PUSH_CHARGE_BATTERY, timePushChargeBattery).apply();
    }

    public static boolean getIsChargeBattery() {
        // Reads false until a caller stores true.
        return sharedPreferences.getBoolean(IS_CHARGE_BATTERY, false);
    }

    public static void setIsChargeBattery(boolean isChargeBattery) {
        sharedPreferences.edit().putBoolean(IS_CHARGE_BATTERY, isChargeBattery).apply();
    }

    public static boolean getSmallBattery() {
        // This flag and the three push flags after it all read false until set.
        return sharedPreferences.getBoolean(SMALL_BATTERY, false);
    }

    public static void setSmallBattery(boolean smallBattery) {
        sharedPreferences.edit().putBoolean(SMALL_BATTERY, smallBattery).apply();
    }

    public static boolean getPushActivityBattery() {
        return sharedPreferences.getBoolean(PUSH_ACTIVITY_BATTERY, false);
    }

    public static void setPushActivityBattery(boolean pushActivityBattery) {
        sharedPreferences.edit().putBoolean(PUSH_ACTIVITY_BATTERY, pushActivityBattery).apply();
    }

    public static boolean getPushActivitySmallBattery() {
        return sharedPreferences.getBoolean(PUSH_ACTIVITY_SMALL_BATTERY, false);
    }

    public static void setPushActivitySmallBattery(boolean pushActivitySmallBattery) {
        sharedPreferences.edit().putBoolean(PUSH_ACTIVITY_SMALL_BATTERY, pushActivitySmallBattery).apply();
    }

    public static boolean getPushActivityCache() {
        return sharedPreferences.getBoolean(PUSH_ACTIVITY_CACHE, false);
    }

    public static void setPushActivityCache(boolean pushActivityCache) {
        sharedPreferences.edit().putBoolean(PUSH_ACTIVITY_CACHE, pushActivityCache).apply();
    }

    public static String getTextHelpPush() {
        // Returns an empty string until text is stored.
        return sharedPreferences.getString(TEXT_HELP_PUSH, "");
    }

    public static void setTextHelpPush(String textHelpPush) {
        sharedPreferences.edit().putString(TEXT_HELP_PUSH, textHelpPush).apply();
    }

    public static boolean getAttentionProcesses() {
        // Reads false until a caller stores true.
        return sharedPreferences.getBoolean(ATTENTION_PROCESSES, false);
    }

    public static void setAttentionProcesses(boolean attentionProcesses) {
        sharedPreferences.edit().putBoolean(ATTENTION_PROCESSES, attentionProcesses).apply();
    }

    public static long getStartDate() {
        // Like the other long getters, this returns 0 until a value is stored.
        return sharedPreferences.getLong(START_DATE, 0);
    }

    public static void setStartDate(long startDate) {
        sharedPreferences.edit().putLong(START_DATE, startDate).apply();
    }

    public static long getStartDateClean() {
        return sharedPreferences.getLong(START_DATE_CLEAN, 0);
    }

    public static void setStartDateClean(long startDateClean) {
        sharedPreferences.edit().putLong(START_DATE_CLEAN, startDateClean).apply();
    }

    public static long getActiveDateClean() {
        return sharedPreferences.getLong(ACTIVE_DATE_CLEAN, 0);
    }

    public static void setActiveDateClean(long activeDateClean) {
        sharedPreferences.edit().putLong(ACTIVE_DATE_CLEAN, activeDateClean).apply();
    }

    public static boolean isClearingCache() {
        // Reads false until a caller stores true. The value persists across restarts, so it stays
        // true until it is explicitly cleared.
        return sharedPreferences.getBoolean(CLEARING_CACHE, false);
    }

    public static void setClearingCache(boolean clearingCache) {
        sharedPreferences.edit().putBoolean(CLEARING_CACHE, clearingCache).apply();
    }

    public static void setExceptionClearingCache(boolean exceptionClearingCache) {
        sharedPreferences.edit().putBoolean(EXCEPTION_CLEARING_CACHE, exceptionClearingCache).apply();
    }

    public static void setSizeCacheCleared(long sizeCacheCleared) {
        sharedPreferences.edit().putLong(SIZE_CACHE_CLEARED, sizeCacheCleared).apply();
    }

    public static void setSizeLoadRam(long sizeLoadRam) {
        sharedPreferences.edit().putLong(SIZE_LOAD_RAM, sizeLoadRam).apply();
    }

    public static long getSizeCacheNameApp() {
        // Returns 0 until a size is stored.
        return sharedPreferences.getLong(SIZE_CACHE_NAME_APP, 0);
    }

    public static void setSizeCacheNameApp(long sizeCacheNameApp) {
        sharedPreferences.edit().putLong(SIZE_CACHE_NAME_APP, sizeCacheNameApp).apply();
    }

    public static String getPackageNameClearApp() {
        // Returns an empty string until a package name is stored.
        return sharedPreferences.getString(PACKAGE_NAME_CLEAR_APP, "");
    }

    public static void setPackageNameClearApp(String packageNameClearApp) {
        sharedPreferences.edit().putString(PACKAGE_NAME_CLEAR_APP, packageNameClearApp).apply();
    }

    public static String getValueOfferWall() {
        // Returns an empty string until a value is stored.
        return sharedPreferences.getString(VALUE_OFFER_WALL, "");
    }

    public static void setValueOfferWall(String valueOfferWall) {
        sharedPreferences.edit().putString(VALUE_OFFER_WALL, valueOfferWall).apply();
    }

    public static int getCountStartedScanCache() {
        // This counter and the next two start at 0 and hold whatever int they are given.
        return sharedPreferences.getInt(COUNT_STARTED_SCAN_CACHE, 0);
    }

    public static void setCountStartedScanCache(int countStartedScanCache) {
        sharedPreferences.edit().putInt(COUNT_STARTED_SCAN_CACHE, countStartedScanCache).apply();
    }

    public static int getCountStartedAppManager() {
        return sharedPreferences.getInt(COUNT_STARTED_APP_MANAGER, 0);
    }

    public static void setCountStartedAppManager(int countStartedAppManager) {
        sharedPreferences.edit().putInt(COUNT_STARTED_APP_MANAGER, countStartedAppManager).apply();
    }

    public static int getCountStartedBatterysaver() {
        return sharedPreferences.getInt(COUNT_STARTED_BATTERY_SAVER, 0);
    }

    public static void setCountStartedBatterysaver(int countStartedBatterySaver) {
        sharedPreferences.edit().putInt(COUNT_STARTED_BATTERY_SAVER, countStartedBatterySaver).apply();
    }

    public static void setVariableAppPackageName(String variableAppPackageName) {
        sharedPreferences.edit().putString(VARIABLE_APP_PACKAGE_NAME, variableAppPackageName).apply();
    }

    public static void setNumberVariableApp(int numberVariableApp) {
        sharedPreferences.edit().putInt(NUMBER_VARIABLE_APP, numberVariableApp).apply();
    }

    public static int getCoinCount() {
        // Starts at 0. Any int is accepted, including a negative one, since no range check is made
        // here.
        return sharedPreferences.getInt(COIN_COUNT, 0);
    }

    public static void setCoinCount(int coinCount) {
        sharedPreferences.edit().putInt(COIN_COUNT, coinCount).apply();
    }

    public static boolean getIsCoinsAdded() {
        // Reads false until a caller stores true.
        return sharedPreferences.getBoolean(IS_COINS_ADDED, false);
    }

    public static void setIsCoinsAdded(boolean isCoinsAdded) {
        sharedPreferences.edit().putBoolean(IS_COINS_ADDED, isCoinsAdded).apply();
    }

    public static boolean getIsThemeTwoBought() {
        // Reads false until a caller stores true.
        return sharedPreferences.getBoolean(IS_THEME_TWO_BOUGHT, false);
    }

    public static void setIsThemeTwoBought(boolean isThemeTwoBought) {
        sharedPreferences.edit().putBoolean(IS_THEME_TWO_BOUGHT, isThemeTwoBought).apply();
    }

    public static boolean getDateFlag() {
        // Starts as false, so the first setDateFlag call turns it true.
        return sharedPreferences.getBoolean(DATE_FLAG, false);
    }

    /**
     * Flips the flag, so getRandomTime alternates between its two time windows.
     */
    public static void setDateFlag() {
        // Reads the in-memory value and writes its negation. Because apply updates memory at once,
        // two calls in a row return the flag to its starting value.
        sharedPreferences.edit().putBoolean(DATE_FLAG, !getDateFlag()).apply();
    }

    public static Set<String> getListPackageAppDelete() {
        // With nothing stored, a new empty HashSet is returned on each call. A stored set must not
        // be modified by callers, as the SharedPreferences contract requires.
        return sharedPreferences.getStringSet(LIST_PACKAGE_APP_DELETE, new HashSet<String>());
    }

    /**
     * Adds the package to the stored set; an empty name empties it.
     */
    public static void setListPackageAppDelete(String packageName) {
        // A fresh set is built instead of adding to the one getStringSet returned, because that
        // returned instance must not be changed.
        Set<String> list = new HashSet<>();
        // For example, with {a} stored, passing b stores {a, b}, passing a again stores {a}, and
        // passing an empty string stores {}. A null name throws NullPointerException at isEmpty.
        if (!packageName.isEmpty()) {
            list.addAll(getListPackageAppDelete());
            list.add(packageName);
        }
        sharedPreferences.edit().putStringSet(LIST_PACKAGE_APP_DELETE, list).apply();
    }
}
