/*
 * Mutable record for one installed app in an app list: process id, install date, boxed size, icon,
 * names, selection flag, source path and install location. It is built from all nine values,
 * copied from another instance, or created empty and filled through setters.
 */
package cache.system.cleaner.models;

import android.graphics.drawable.Drawable;

import java.util.Date;

public class AppInfoAM {

    private int pid;
    private Date dateInstall;
    /**
     * Boxed so it can be absent: the no-argument constructor leaves it null, and getTotalSize then
     * returns null, which throws NullPointerException if a caller unboxes it to long.
     */
    private Long totalSize;
    private Drawable iconApp;
    private String nameApp;
    private String packageName;
    private boolean check;
    private String publicSourceDir;
    private int installLocation;

    /**
     * The primitive totalSize is autoboxed into the Long field, so this constructor always yields
     * a non-null size.
     */
    public AppInfoAM(int pid, Date dateInstall, long totalSize, Drawable iconApp, String nameApp, String packageName, boolean check, String publicSourceDir, int installLocation) {
        this.pid = pid;
        this.dateInstall = dateInstall;
        this.totalSize = totalSize;
        this.iconApp = iconApp;
        this.nameApp = nameApp;
        this.packageName = packageName;
        this.check = check;
        this.publicSourceDir = publicSourceDir;
        this.installLocation = installLocation;
    }

    /**
     * Copies references, not objects: the Date and the Drawable are shared with appInfo, so
     * calling setTime on the shared Date changes both instances.
     */
    public AppInfoAM(AppInfoAM appInfo) {
        this.pid = appInfo.getPid();
        this.dateInstall = appInfo.getDateInstall();
        // A Long is assigned to a Long with no unboxing, so a null size in the source is copied as
        // null without an exception.
        this.totalSize = appInfo.getTotalSize();
        this.iconApp = appInfo.getIconApp();
        this.nameApp = appInfo.getNameApp();
        this.packageName = appInfo.getPackageName();
        this.check = appInfo.isCheck();
        this.publicSourceDir = appInfo.getPublicSourceDir();
        this.installLocation = appInfo.getInstallLocation();
    }

    public AppInfoAM() {
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public Date getDateInstall() {
        return dateInstall;
    }

    public void setDateInstall(Date dateInstall) {
        this.dateInstall = dateInstall;
    }

    public Long getTotalSize() {
        return totalSize;
    }

    /**
     * Takes a primitive long, so this setter can never put the size back to null.
     */
    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public Drawable getIconApp() {
        return iconApp;
    }

    public void setIconApp(Drawable iconApp) {
        this.iconApp = iconApp;
    }

    public String getNameApp() {
        return nameApp;
    }

    public void setNameApp(String nameApp) {
        this.nameApp = nameApp;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getPublicSourceDir() {
        return publicSourceDir;
    }

    public void setPublicSourceDir(String publicSourceDir) {
        this.publicSourceDir = publicSourceDir;
    }

    public int getInstallLocation() {
        return installLocation;
    }

    public void setInstallLocation(int installLocation) {
        this.installLocation = installLocation;
    }
}
