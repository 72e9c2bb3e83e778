/*
 * Custom intent action strings for battery and cache-clearing events; each carries an
 * android.intent prefix but is declared here, not by the platform.
 */
package cache.system.cleaner.interfaces;

public interface IntentConstants {
    String BATTERY_LEVEL_NATIFICATION = "android.intent.BATTERY_LEVEL_NATIFICATION";
    String DATE_CLEARING_CACHE = "android.intent.DATE_CLEARING_CACHE";
    String DATE_BATTERY = "android.intent.DATE_BATTERY";
    String DATE_BATTERY_SMALL = "android.intent.DATE_BATTERY_SMALL";
    String CHARGE_BATTERY = "android.intent.CHARGE_BATTERY";
}
