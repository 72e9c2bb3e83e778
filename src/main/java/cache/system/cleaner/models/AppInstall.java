/*
 * Holds one APK file together with its icon, label and package name. It also has a flag that can
 * change after construction.
 */
package cache.system.cleaner.models;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * An APK file found on storage whose app is not installed.
 */
public class AppInstall {

    private File fileInstall;
    /**
     * This is the only mutable field; setCheckApp changes it. The file, icon, name and package
     * keep the values they were constructed with.
     */
    private boolean checkApp;
    private Drawable icon;
    private String name;
    private String packageName;

    public AppInstall(File fileInstall, boolean checkApp, Drawable icon, String name, String packageName) {
        this.fileInstall = fileInstall;
        this.checkApp = checkApp;
        this.icon = icon;
        this.name = name;
        this.packageName = packageName;
    }

    public File getFileInstall() {
        return fileInstall;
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

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}
