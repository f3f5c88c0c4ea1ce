/*
 * Handles uncaught exceptions on the threads it is installed on. It runs a subclass hook first,
 * then passes the exception on to the thread's previous handler and to the process default
 * handler. install records those handlers before it replaces the thread's own handler, so the
 * earlier handlers still run after handleException.
 */
package cn.dallevan.base.crash;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class CrashHandler implements Thread.UncaughtExceptionHandler {
    
    private static CrashHandler instance = null;
    
    /**
     * Holds the last default handler other than this one seen by any install call; all threads
     * share this single value.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    // The previous handler of each thread this is installed on.
    private final Map<Thread, Thread.UncaughtExceptionHandler> appHandlers =
            new ConcurrentHashMap<Thread, Thread.UncaughtExceptionHandler>();
    
    public void install() {
        install(Thread.currentThread());
    }
    
    public void install(Thread thread) {
        
        Thread.UncaughtExceptionHandler threadHandler = thread.getUncaughtExceptionHandler();  // 获取已安装的handler
        
        Thread.UncaughtExceptionHandler sysHandler = Thread.getDefaultUncaughtExceptionHandler();  // 如果是系统的handler，则保存
        
        // The equals check stops this handler from chaining to itself in a loop when it is also
        // the default handler.
        if (sysHandler != null && !sysHandler.equals(this)) {
            defaultHandler = sysHandler;
        }
        
        // 如果当前已经安装了一个handler且不是本身，则保存起来; a thread without one answers with its
        // thread group, which hands on to the default handler that runs below anyway.
        if (threadHandler != null && !threadHandler.equals(this) && !(threadHandler instanceof ThreadGroup)) {
            appHandlers.put(thread, threadHandler);
        }
        
        // Only the per-thread handler is replaced; the process default handler stays as it was.
        thread.setUncaughtExceptionHandler(this);
    }
    
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        
        // The subclass hook runs first, so it completes before control passes to the recorded
        // handlers.
        handleException(t, e);
        
        // 先回调线程原有的handler.
        Thread.UncaughtExceptionHandler appHandler = appHandlers.get(t);
        if (appHandler != null) {
            appHandler.uncaughtException(t, e);
        }
        
        // 再回调默认的handler.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        }
    }
    
    public abstract void handleException(Thread thread, Throwable throwable);
    
}
