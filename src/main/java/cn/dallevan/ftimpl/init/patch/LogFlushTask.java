package cn.dallevan.ftimpl.init.patch;

import cn.dallevan.base.task.Task;
import cn.dallevan.log.LogCollector;

/**
 * 刷新日志到服务端: starts the log buffers and the uploader, which sends the cached logs now that
 * the session id and the config check are there.
 */
public class LogFlushTask extends Task<Void> {

    public LogFlushTask() {
        super(null);
    }

    @Override
    public void run() {
        LogCollector.getInstance().start();
        callback.onSuccess(null);
    }
}
