package cn.dallevan.base.taskpool;

import java.util.concurrent.Executors;

/**
 * Threads for blocking work (downloads, requests), created as needed.
 */
public class WorkerTaskPool {

    /**
     * Unbounded: each blocked task may hold its own thread; idle threads are reclaimed by the
     * executor.
     */
    private static final Pool pool = new Pool(Executors.newCachedThreadPool());

    public static void execute(Runnable task) {
        pool.execute(task);
    }

    public static void setCrashHandler(Thread.UncaughtExceptionHandler handler) {
        pool.crashHandler = handler;
    }
}
