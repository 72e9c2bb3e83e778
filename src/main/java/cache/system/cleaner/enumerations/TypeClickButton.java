/*
 * Two button kinds, DELETE and FILE_MANAGER, as plain enum constants.
 */
package cache.system.cleaner.enumerations;

public enum TypeClickButton {
    DELETE, FILE_MANAGER
}
