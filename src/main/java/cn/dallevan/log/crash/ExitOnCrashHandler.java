/*
 * A crash handler that records the throwable through LogHelper.ex, then calls LogHelper.exit.
 */
package cn.dallevan.log.crash;

import cn.dallevan.base.crash.CrashHandler;
import cn.dallevan.base.log.LogHelper;

public class ExitOnCrashHandler extends CrashHandler {
    @Override
    public void handleException(Thread thread, Throwable ex) {
        LogHelper.ex(ex);
        LogHelper.exit();
    }
}
