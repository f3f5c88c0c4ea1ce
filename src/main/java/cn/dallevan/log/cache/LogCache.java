/*
 * Log sink contract: push takes one entry; flush writes out anything buffered.
 */
package cn.dallevan.log.cache;

import cn.dallevan.log.model.LogEntry;

public interface LogCache {
    void push(LogEntry log);

    void flush();
}
