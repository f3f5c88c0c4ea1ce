package cn.dallevan.app;

import android.app.Application;
import android.content.Context;

import java.util.concurrent.Semaphore;

/**
 * Application of a game using the SDK (or the base of its own). Its start-up, from
 * attachBaseContext to the end of onCreate, holds a lock; DexSdkLoader waits on it with
 * acquire() then release() before loading the port.
 */
public class FTSdkApplication extends Application {

    /**
     * One permit, held from attachBaseContext to the end of onCreate.
     */
    private final Semaphore startLock = new Semaphore(1);

    @Override
    protected void attachBaseContext(Context base) {
        // Taken before anything else runs, so any acquire() blocks until onCreate finishes.
        startLock.acquireUninterruptibly();
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startLock.release();
    }

    /**
     * Callers must pair this with release(), or every later waiter stays blocked.
     */
    public void acquire() throws InterruptedException {
        startLock.acquire();
    }

    public void release() {
        startLock.release();
    }
}
