/*
 * Holds the BLUETOOTH permission string as a constant.
 */
package cache.system.cleaner;

public final class Manifest {
    public static final class permission {
        public static final String BLUETOOTH = "android.permission.BLUETOOTH";
    }
}
