/*
 * Holds string keys for app events, each set to the exact text of its own name, so the stored
 * value matches the constant's identifier wherever it is logged or compared.
 */
package cache.system.cleaner.interfaces;

public interface EventConstants {
    String SHARE_CACHE = "SHARE_CACHE";
    String SHARE_BATTERY = "SHARE_BATTERY";
    String PUSH_SHOWS_ACTIVITY_BATTERY = "PUSH_SHOWS_ACTIVITY_BATTERY";
    String PUSH_SHOWS_ACTIVITY_CACHE = "PUSH_SHOWS_ACTIVITY_CACHE";
    String PUSH_SHOWS_ACTIVITY_SMALL_BATTERY = "PUSH_SHOWS_ACTIVITY_SMALL_BATTERY";
    String FINAL_SCREEN_OFERWALL = "FINAL_SCREEN_OFERWALL";
    String GAME_ICON_OFERWALL = "GAME_ICON_OFERWALL";
    String NOT_ROOT = "NOT_ROOT";
    String ROOT = "ROOT";
    String SHOWS_PUSH_CLEAN_CACHE = "SHOWS_PUSH_CLEAN_CACHE";
    String SHOWS_PUSH_SMALL_BATTERY = "SHOWS_PUSH_SMALL_BATTERY";
    String SHOWS_PUSH_KILL_PROCESS = "SHOWS_PUSH_KILL_PROCESS";
}
