/*
 * Holds four shared static dispatchers: a single background thread that runs tasks one at a time
 * in order, a cached pool that grows as needed, a fixed pool of three threads, and a handler that
 * posts work to the Android main thread.
 */
package com.talvavik.stroboscopiccard.lib.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtil {

    private static ExecutorService sExecutor = Executors.newSingleThreadExecutor();
    private static ExecutorService sCachedExecutor = Executors.newCachedThreadPool();
    /**
     * This must stay declared above sExecutorSeveral, because static fields are initialised in
     * textual order and the pool size is read from it.
     */
    private static int sExecutorCount = 3;
    private static ExecutorService sExecutorSeveral = Executors.newFixedThreadPool(sExecutorCount);
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    public static void executeSubSingleThread(Runnable runnable) {
        sExecutor.execute(runnable);
    }

    public static void executeSubCachedThread(Runnable runnable) {
        // A new thread is created when none is idle, which suits long blocking tasks such as
        // CountdownTool's sleeping loop.
        sCachedExecutor.execute(runnable);
    }

    public static void executeMainThread(Runnable runnable) {
        // Posted runnables run later on the main looper, in the order they were posted.
        sHandler.post(runnable);
    }

    public static void executeSeveralThread(Runnable runnable) {
        sExecutorSeveral.execute(runnable);
    }
}
