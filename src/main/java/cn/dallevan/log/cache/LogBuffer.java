package cn.dallevan.log.cache;

import cn.dallevan.base.config.ConfigManager;
import cn.dallevan.base.file.LocalFile;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.log.LogType;
import cn.dallevan.base.taskpool.UiTaskPool;
import cn.dallevan.base.timer.repeat.RepeatingTimer;
import cn.dallevan.base.utils.ByteUtil;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.log.LogConfig;
import cn.dallevan.log.LogFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * LogBuffer collects log lines in memory and appends them to log files
 * in a background task, one batch at a time.
 */
public class LogBuffer {
    private static final String TAG = LogBuffer.class.getSimpleName();
    /**
     * Writing starts once this many lines are waiting.
     */
    private static final int FLUSH_SIZE 	= 8;		// Memory-buffer size.
    // File-size threshold, beyond which the file is marked ready and a new one is started.
    private static final int FILE_SIZE_LIMIT 	= 8192;
    private final LogType logType;
    private final LogFileManager naming;
    private final RepeatingTimer timer = new RepeatingTimer();
    /**
     * Also serves as the lock around pending and flushTask. Writes to the files (writeLogs and
     * flush) hold this buffer's own lock, so one never runs beside another.
     */
    private final List<String> pending = new ArrayList<>(FLUSH_SIZE);
    private Runnable flushTask;
    private LocalFile currentFile;

    public LogBuffer(LogType logType, LogFileManager naming) {
        this.logType = logType;
        this.naming = naming;
        start();
    }

    public static void initFilesAsync(final LogFileManager naming) {
        UiTaskPool.execute(new Runnable() {
            @Override
            public void run() {
                naming.recoverTempLogs();
            }
        });
    }

    public void start() {
        timer.start(getIntervalMillis(), createTimerTask());
    }

    private long getIntervalMillis() {
        LogConfig config = ConfigManager.getInstance().getConfig(LogConfig.class);
        return config.getMinCacheInterval() * 1000;
    }

    private Runnable createTimerTask() {
        return new Runnable() {
            public void run() {
                synchronized (pending) {
                    // Skipped while a write is already running, so at most one background write is
                    // active.
                    if (flushTask == null && !pending.isEmpty()) {
                        LogHelper.d(TAG + ":Timer serialization.");
                        flushPending();
                    }
                }
            }
        };
    }

    // Push may be called from several threads.
    public void push(String log) {
        synchronized (pending) {
            pending.add(log);
            if (flushTask == null && pending.size() >= FLUSH_SIZE) {
                LogHelper.d(TAG + ":push serialization.");
                flushPending();
            }
        }
    }

    /**
     * Must be called while holding pending. The lines are copied and the list cleared, so new
     * pushes can continue while the write runs.
     */
    private void flushPending() {
        final List<String> logs = new ArrayList<>(pending);
        pending.clear();

        flushTask = new Runnable() {
            public void run() {
                writeLogs(logs);
                synchronized (pending) {
                    flushTask = null;
                }
            }
        };
        UiTaskPool.execute(flushTask);
    }

    private String encodeLine(String line) {
        byte[] utf8 = line.getBytes();
        return StringUtil.toHexString(ByteUtil.reverseBit(utf8));
    }

    private synchronized void writeLogs(List<String> logs) {
        ensureFile();

        LogFileWriter writer = new LogFileWriter(currentFile);
        for (String log : logs) {
            LogHelper.d("Stat:" + log);
            byte[] utf8 = encodeLine(log).getBytes();
            // Switches files before the limit is reached. The old file is marked ready only after
            // the new one is open, so there is always a current file.
            if (writer.projectedLength(utf8) >= FILE_SIZE_LIMIT) {
                File oldFile = currentFile.toFile();
                currentFile = null;
                ensureFile();
                writer.open(currentFile);
                naming.markAsReady(oldFile);
            }
            writer.write(utf8);
        }
        // Closing flushes the buffered stream.
        writer.open(null);
    }

    /**
     * Writes any waiting lines synchronously and marks the current file ready, so the uploader can
     * see everything logged so far; a background batch still writing is waited for first.
     */
    public synchronized void flush() {
        synchronized (pending) {
            if (!pending.isEmpty()) {
                final List<String> logs = new ArrayList<>(pending);
                pending.clear();

                writeLogs(logs);
            }

            if (currentFile != null) {
                naming.markAsReady(new File(currentFile.getPath().toString()));
                currentFile = null;
            }
        }
    }

    private LocalFile ensureFile() {
        if (currentFile == null) {
            currentFile = new LocalFile(naming.createLogPath(logType));
        }

        return currentFile;
    }
}
