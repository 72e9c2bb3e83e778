/*
 * Wraps whatever default uncaught-exception handler is already installed. Each crash's stack trace
 * is logged first and then passed on to that earlier handler, which is kept in a final field.
 */
package cache.system.cleaner.utils;

import android.app.Activity;
import android.util.Log;

/**
 * Logs an uncaught exception, then hands it on to the handler that was installed before.
 */
public class CrashReportHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previousHandler;

    private CrashReportHandler(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    /**
     * Every screen calls this; the handler is installed only once.
     */
    public static void attach(Activity activity) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // The instanceof check stops repeated calls from wrapping the handler around itself.
        // Otherwise one crash would be logged once for each extra wrap. The activity argument is
        // not used.
        if (!(current instanceof CrashReportHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(current));
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.e("exception_cleaner", Log.getStackTraceString(ex));
        // When no handler was installed before, the exception is only logged here.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
