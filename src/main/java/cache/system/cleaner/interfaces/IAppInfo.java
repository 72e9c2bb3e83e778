/*
 * Callback that receives a running long total and moves on to the next activity.
 */
package cache.system.cleaner.interfaces;

public interface IAppInfo {
    void nextActivity();
public void updateProgress(long total);
}
