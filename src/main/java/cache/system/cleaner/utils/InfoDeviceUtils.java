/*
 * Reads device load for display. The RAM path queries ActivityManager once and animates a
 * CircularProgressBar through one shared static CountDownTimer. The CPU path reads the cpu
 * counters from /proc/stat. It keeps the previous reading in a static field, so each call measures
 * the interval since the call before.
 */
package cache.system.cleaner.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import cache.system.cleaner.views.CircularProgressBar;

import java.io.RandomAccessFile;

public class InfoDeviceUtils {

    private static CountDownTimer countDownTimer;

    /**
     * Exposes the running timer so callers can cancel it, for example when the screen showing the
     * bar goes away.
     */
    public static CountDownTimer getCountDownTimer() {
        return countDownTimer;
    }

    /**
     * Shows used / total RAM in the text and moves the bar up to the used percentage in 50 steps
     * of 15 ms.
     */
    public static void getLoadRAMDevicesPercent(Context context, TextView textView, final CircularProgressBar progressBar) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long used = memoryInfo.totalMem - memoryInfo.availMem;
        // Long arithmetic avoids overflow before the division. For example, 3 GB used of 4 GB
        // gives 300/4 = 75. A zero total gives 0 instead of dividing by zero.
        final int percent = memoryInfo.totalMem > 0 ? (int) (used * 100 / memoryInfo.totalMem) : 0;
        textView.setText(AppUtils.formatSizeApp(used) + " / " + AppUtils.formatSizeApp(memoryInfo.totalMem));
        progressBar.setTitle(percent + "%");

        // Only one animation runs at a time, because a new call cancels the timer left by the
        // previous one before replacing it.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(50 * 15, 15) {
            private int countTick = 0;

            @Override
            public void onTick(long millisUntilFinished) {
                countTick++;
                // Integer steps toward the target: with percent 60, tick 25 shows 60*25/50 = 30.
                progressBar.setProgress(percent * countTick / 50);
            }

            @Override
            public void onFinish() {
                // The timer may deliver fewer than 50 ticks, so the exact final percentage is set
                // when it finishes.
                progressBar.setProgress(percent);
            }
        }.start();
    }

    private static long[] lastCpuTimes;

    /**
     * The CPU load as a fraction from 0 to 1, from this reading of /proc/stat and the one before
     * (taken 200 ms earlier on the first call, so that the once-a-second callers don't wait); 0 if
     * the file cannot be read.
     */
    public static float readUsage() {
        try {
            long[] first = lastCpuTimes;
            // On the first call there is no earlier sample, so the calling thread takes one and
            // blocks for 200 ms before the second read.
            if (first == null) {
                first = readCpuTimes();
                Thread.sleep(200);
            }
            long[] second = readCpuTimes();
            // The new sample is kept as the baseline for the next call. If reading fails, the old
            // baseline stays in place.
            lastCpuTimes = second;
            long busy = second[0] - first[0];
            // The load is the busy delta over the busy-plus-idle delta. For example, busy 300 and
            // idle 700 give 300/1000 = 0.3.
            long total = busy + second[1] - first[1];
            return total > 0 ? (float) busy / total : 0;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns the busy and idle times of the "cpu" line: user nice system idle iowait irq softirq.
     */
    private static long[] readCpuTimes() throws Exception {
        RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
        // Only the first line is parsed. toks[0] is the "cpu" label, so the counters start at
        // index 1.
        String[] toks = reader.readLine().trim().split("\\s+");
        reader.close();
        // iowait counts as idle time here, while irq and softirq count as busy. Fields after the
        // seventh counter are ignored.
        long idle = Long.parseLong(toks[4]) + Long.parseLong(toks[5]);
        long busy = Long.parseLong(toks[1]) + Long.parseLong(toks[2]) + Long.parseLong(toks[3])
                + Long.parseLong(toks[6]) + Long.parseLong(toks[7]);
        return new long[]{busy, idle};
    }
}
