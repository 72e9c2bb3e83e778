/*
 * Searches writable storage for APK archives on a single background thread and lists those whose
 * package is not yet installed. The recursive walk fills a static file list. Each hit is then
 * parsed with the package manager and added to a list held by FragmentMFInstallApk, whose
 * stateFind is set to 1 at the start and 2 at the end. The static isFinished flag is false from
 * construction until the search ends or is cancelled, so other code can poll it.
 */
package cache.system.cleaner.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cache.system.cleaner.fragments.FragmentMFInstallApk;
import cache.system.cleaner.models.AppInstall;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AppInstallSearch {
    private Context context;

    private static final String[] EXTENSIONS = new String[]{
            "apk"
    };

    /**
     * Static and shared by every instance; loadFiles clears it before each walk.
     */
    static List<File> files = new ArrayList<File>();
    // Suffixes written backwards: names are compared from their last character
    static String filter = "kpa";
    static String DIR = "RID";
    private static boolean isFinished = true;

    public AppInstallSearch(Context context) {
        this.context = context;
        isFinished = false;
        threadPoolExecutor = Executors.newSingleThreadExecutor();

        longRunningTask = new Runnable() {
            @Override
            public void run() {
                load();
            }
        };
    }

    public static boolean isFinished() {
        return isFinished;
    }

    /**
     * Depth 0 is a storage root, so at depth 1 the check skips top-level folders named Android or
     * whose names contain Pictures, media, Music, DCIM, camera words and the like. Only writable
     * entries not starting with a dot are visited, and nothing below depth 30 is walked.
     */
    public static void listFiles(File parent, int depth)
    {


        if((depth == 1) && (parent.getName().equals("Android")
                || parent.getName().contains("Pictures")
                || parent.getName().contains("media")
                || parent.getName().contains("Music")
                || parent.getName().contains("music")
                || parent.getName().contains("images")
                || parent.getName().contains("Images")
                || parent.getName().contains("Camera")
                || parent.getName().contains("camera")
                || parent.getName().contains("DCIM")))
        {
            return;
        }

        if(depth > 30) {
            return;
        }

        File[] files = parent.listFiles();
        // A folder that can't be listed is skipped
        if (files == null) {
            return;
        }

        for(File file : files)
        {
            if (file.canWrite())
            {
                if(file.getName().charAt(0) == '.')
                {
                    continue;
                }

                if(!file.isDirectory())
                {
                    // Compares the name from its last character against the reversed suffix;
                    // "app.apk" matches k, p and a and reaches 3. The first character is never
                    // compared, so a name of exactly three characters can't match, and no dot is
                    // required.
                    int filterChar = 0;
                    int fileChar = file.getName().length() - 1;

                    while((fileChar > 0)
                            && (filterChar < 3))
                    {
                        if(file.getName().charAt(fileChar)
                                != filter.charAt(filterChar))
                        {
                            break;
                        }

                        --fileChar;
                        ++filterChar;
                    }

                    if(filterChar == 3)
                    {
                        AppInstallSearch.files.add(file);
                    }
                }
                else
                {
                    int dirChar = 0;
                    int fileChar = file.getName().length() - 1;

                    while((fileChar > 0)
                            && (dirChar < 3))
                    {
                        if(file.getName().charAt(fileChar)
                                != DIR.charAt(dirChar))
                        {
                            break;
                        }

                        --fileChar;
                        ++dirChar;
                    }

                    // Folders whose names end in DIR are not descended into; every other folder is
                    // walked one level deeper.
                    if(dirChar != 3)
                    {
                        AppInstallSearch.listFiles(file, depth + 1);
                    }
                }
            }
        }
    }

    private Future longRunningTaskFuture;
    private final ExecutorService threadPoolExecutor;
    private final Runnable longRunningTask;

    public void cancel() {
        if (longRunningTaskFuture != null) {
            longRunningTaskFuture.cancel(true);
        }
        isFinished = true;
    }

    /**
     * After shutdown the executor takes no new tasks, so execute works once per instance and a
     * second call is rejected.
     */
    public void execute() {
        longRunningTaskFuture = threadPoolExecutor.submit(longRunningTask);
        // The worker thread ends once the search is done
        threadPoolExecutor.shutdown();
    }

    /**
     * Runs on the worker thread; calling cancel after loadFiles sets isFinished to true once the
     * list is complete.
     */
    protected void load() {
        loadFiles();
        cancel();
    }

    public void loadFiles() {
        AppInstallSearch.files.clear();

        FragmentMFInstallApk.stateFind = 1;
        FragmentMFInstallApk.getAppInstallList().clear();

        File sdCard0 = new File("/storage/sdcard0");
        if(sdCard0.exists() && sdCard0.canWrite()){
            AppInstallSearch.listFiles(sdCard0, 0);
        }

        File sdCard1 = new File("/storage/sdcard1");
        if(sdCard1.exists() && sdCard1.canWrite()){
            AppInstallSearch.listFiles(sdCard1, 0);
        }
        // Archives that can't be parsed give null and are skipped, and packages already on the
        // device are left out.
        for (File file : files) {
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(file.getPath(), PackageManager.GET_ACTIVITIES);
            if (packageInfo != null) {
                if(!AppUtils.appInstalledOrNot(context, packageInfo.packageName)){
                    // getArchiveInfo points the info at the archive path, so the icon and label
                    // come from the file itself.
                    ApplicationInfo applicationInfo = AppUtils.getArchiveInfo(context, file.getPath());
                    FragmentMFInstallApk.getAppInstallList().add(new AppInstall(file, false, applicationInfo.loadIcon(context.getPackageManager()), applicationInfo.loadLabel(context.getPackageManager()).toString(), applicationInfo.packageName));
                }
            }
        }

        FragmentMFInstallApk.stateFind = 2;
    }
}
