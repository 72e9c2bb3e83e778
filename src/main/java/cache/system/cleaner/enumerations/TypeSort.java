/*
 * Sort keys that the fragments' sort cards pass to the adapter's sortData method.
 */
package cache.system.cleaner.enumerations;

public enum TypeSort {
    DATE, SIZE, NAME
}
