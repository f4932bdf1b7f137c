/*
 * Holds one lazily created thread pool of fixed size, sized to the CPU count found under /sys, on
 * which HttpHelper's background requests run. All callers share the eager singleton. executeTask
 * creates the pool under a lock on that singleton the first time it runs, and cancelTask can
 * remove only tasks still waiting in the queue.
 */
package com.galbenix.gq.manager;

import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * 线程池
 *
 */
public class ThreadManager {
    private static final String TAG = "ThreadManager";
    private ThreadPoolExecutor executor;
    private static ThreadManager instance = new ThreadManager();

    private ThreadManager() {

    }

    public static ThreadManager getInstance() {
        return instance;
    }

    /**
     * 执行任务
     *
     * @param r
     */
    public void executeTask(Runnable r) {
        try {
            synchronized (instance) {
                if (executor == null) {
                    // Core and maximum sizes are equal, so the pool stays fixed and extra tasks
                    // wait in the unbounded queue.
                    executor = new ThreadPoolExecutor(getCoreNums(), getCoreNums(), 1000L,
                            TimeUnit.MICROSECONDS, new LinkedBlockingQueue<Runnable>());
                }
            }
            // Exceptions from creating the pool or submitting the task are only printed; the
            // caller gets no signal.
            executor.execute(r);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelTask(Runnable r) {
        if (executor != null && !executor.isShutdown()) {
            executor.remove(r);
        }
    }

    /**
     * 获取CPU核心数目
     *
     * @return
     */
    private int getCoreNums() {
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                // cpu[0-9]+ matches names such as cpu0 or cpu12 but not cpufreq or cpuidle.
                if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                    return true;
                }
                return false;
            }
        }
        // Stays 1 when the directory cannot be listed, because listFiles then returns null and
        // files.length throws into the catch. A device listing cpu0 to cpu3 gives 4.
        int count = 1;
        try {
            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            Log.d(TAG, "CPU Count: " + files.length);
            count = files.length;
        } catch (Exception e) {
            Log.d(TAG, "CPU Count: Failed.");
            e.printStackTrace();
        }
        return count;
    }

}
