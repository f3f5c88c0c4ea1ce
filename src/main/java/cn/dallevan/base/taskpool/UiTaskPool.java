package cn.dallevan.base.taskpool;

import java.util.concurrent.Executors;

/**
 * One background thread, despite the name: tasks run one at a time, in order, off the UI thread.
 */
public class UiTaskPool {

    /**
     * A long task delays every task queued behind it.
     */
    private static final Pool pool = new Pool(Executors.newSingleThreadExecutor());

    public static void execute(Runnable task) {
        pool.execute(task);
    }

    public static void setCrashHandler(Thread.UncaughtExceptionHandler handler) {
        // Applies to tasks that fail after it is set.
        pool.crashHandler = handler;
    }
}
