package cn.dallevan.base.taskpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Threads for blocking work (downloads, requests), created as needed. A task that throws is
 * reported to the crash handler and the pool goes on.
 */
public class WorkerTaskPool {

    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static volatile Thread.UncaughtExceptionHandler crashHandler;

    public static void execute(final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable e) {
                    Thread.UncaughtExceptionHandler h = crashHandler;
                    if (h == null) {
                        throw e;
                    }
                    h.uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static void setCrashHandler(Thread.UncaughtExceptionHandler handler) {
        crashHandler = handler;
    }
}
