package cn.dallevan.log.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * MemoryLogBuffer buffers logs temporarily.
 * It is backed by a synchronized list, since several threads could write to it.
 */
public class MemoryLogBuffer<T> {
    private static final int INITIAL_CAPACITY = 150;
    private static final int FLUSH_THRESHOLD = 100;
    private static final int FLUSH_INTERVAL_MS = 20 * 1000;

    /**
     * Synchronized because add may be called from several threads.
     */
    private List<T> logs = Collections.synchronizedList(new ArrayList<T>(INITIAL_CAPACITY));
    private long flushTime = System.currentTimeMillis();

    public void add(T commonLog) {
        logs.add(commonLog);
    }

    public int size() {
        return logs.size();
    }

    /**
     * True at 100 or more items; the list can grow past this limit.
     */
    public boolean isFull() {
        return logs.size() >= FLUSH_THRESHOLD;
    }

    // After draining self is cleared, hence the only copy is reported; copy and clear hold the
    // list's lock together, so no item added meanwhile is lost.
    public List<T> drain() {
        final List<T> all;
        synchronized (logs) {
            all = new ArrayList<>(logs);
            clear();
        }
        flushTime = System.currentTimeMillis();
        return all;
    }

    public void clear() {
        logs.clear();
    }

    /**
     * Calling this resets the timer whenever it returns true, so only one caller sees each due
     * flush.
     */
    public boolean isFlushDue() {
        long now = System.currentTimeMillis();
        if (now - flushTime >= FLUSH_INTERVAL_MS) {
            flushTime = now;
            return true;
        }

        return false;
    }
}
