package cn.dallevan.ftimpl.exit;

import android.os.Process;

import cn.dallevan.base.log.LogHelper;

/**
 * 退出游戏
 */
public class GameExitHelper {

    private GameExitHelper() {
    }

    /**
     * Flushes the logs, as the crash handlers do, then ends the game's process.
     */
    public static void exitGame() {
        LogHelper.exit();
        Process.killProcess(Process.myPid());
    }
}
