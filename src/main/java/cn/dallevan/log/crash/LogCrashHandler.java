/*
 * An uncaught-exception handler that logs the throwable via LogHelper.ex and then calls
 * LogHelper.exit.
 */
package cn.dallevan.log.crash;

import cn.dallevan.base.log.LogHelper;

public class LogCrashHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LogHelper.ex(e);
        LogHelper.exit();
    }
}
