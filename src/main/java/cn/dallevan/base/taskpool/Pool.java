package cn.dallevan.base.taskpool;

import java.util.concurrent.ExecutorService;

/**
 * An executor whose tasks that throw are reported to the crash handler; the pool goes on.
 */
class Pool {

    private final ExecutorService executor;
    /**
     * Volatile: it may be set from any thread and is read by each failing task.
     */
    volatile Thread.UncaughtExceptionHandler crashHandler;

    Pool(ExecutorService executor) {
        this.executor = executor;
    }

    void execute(final Runnable task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable e) {
                    Thread.UncaughtExceptionHandler h = crashHandler;
                    if (h == null) {
                        // With no handler, the throwable ends the task the usual way on the
                        // executor's thread.
                        throw e;
                    }
                    // Reported on the pool thread. The wrapper then returns normally, so the
                    // thread is reused.
                    h.uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
