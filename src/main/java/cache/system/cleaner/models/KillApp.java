/*
 * Pairs a process id and package name with the row view that shows them. It also carries a flag
 * that callers can toggle.
 */
package cache.system.cleaner.models;

import android.view.View;

/**
 * A running process listed in the battery saver, with the row that shows it.
 */
public class KillApp {

    private View view;
    private int pid;
    private String packageName;
    /**
     * Only this field has a setter; everything else is fixed by the constructor.
     */
    private boolean check;

    public KillApp(View view, int pid, String packageName, boolean check) {
        this.view = view;
        this.pid = pid;
        this.packageName = packageName;
        this.check = check;
    }

    public View getView() {
        return view;
    }

    public int getPid() {
        return pid;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
