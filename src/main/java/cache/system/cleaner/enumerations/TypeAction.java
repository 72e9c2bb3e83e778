/*
 * Kinds of list action; the backup and delete fragments pass BACKUP or DELETE to their adapter.
 */
package cache.system.cleaner.enumerations;

public enum TypeAction {
    DELETE, TRANSFER, CLEARING_CACHE, BACKUP
}
