/*
 * Single-method callback for anything that shows an element on request.
 */
package cache.system.cleaner.interfaces;

public interface IDisplayElement {
    void displayElement();
}
