/*
 * Mutable holder for one app's name, icon, package size stats, check state and an attached view;
 * the copy constructor duplicates it field by field.
 */
package cache.system.cleaner.models;

import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.view.View;

public class AppInfo {

    private PackageStats packageStats;
    private String nameApp;
    private boolean checkApp;
    private Drawable icon;
    private View view;


    public AppInfo() {
    }

    /**
     * Shallow copy: the new object shares the same PackageStats, Drawable and View instances as
     * info, so changing one of those objects shows through both. Only the check flag and the name
     * reference are independent afterwards. A null info throws NullPointerException.
     */
    public AppInfo(AppInfo info) {
        this.view = info.getView();
        this.packageStats = info.getPackageStats();
        this.nameApp = info.getNameApp();
        this.checkApp = info.isCheckApp();
        this.icon = info.getIcon();
    }

    public PackageStats getPackageStats() {
        return packageStats;
    }

    public void setPackageStats(PackageStats packageStats) {
        this.packageStats = packageStats;
    }

    public String getNameApp() {
        return nameApp;
    }

    public void setNameApp(String nameApp) {
        this.nameApp = nameApp;
    }

    public boolean isCheckApp() {
        return checkApp;
    }

    public void setCheckApp(boolean checkApp) {
        this.checkApp = checkApp;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public View getView() {
        return view;
    }

    public void setView(View view) {
        this.view = view;
    }
}
