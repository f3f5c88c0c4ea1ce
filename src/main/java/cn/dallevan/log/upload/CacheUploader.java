/*
 * Uploads log files that are ready, one file at a time, on a repeating timer. Each time it fires,
 * if uploading is allowed, a pool task flushes the cache and lists the ready files, and
 * uploadPending then decodes each file in turn. The first file that holds usable entries is
 * renamed to its uploading state and sent. The async result deletes that file or marks it failed,
 * then goes back through scheduleUpload to send the next one. The pendingFiles queue and the
 * uploading flag carry this state across those tasks.
 */
package cn.dallevan.log.upload;

import cn.dallevan.base.config.ConfigManager;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.stream.LineReader;
import cn.dallevan.base.taskpool.UiTaskPool;
import cn.dallevan.base.timer.repeat.RepeatingTimer;
import cn.dallevan.base.utils.ByteUtil;
import cn.dallevan.base.utils.CollectionUtil;
import cn.dallevan.base.utils.NetworkUtil;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.PrefFactory;
import cn.dallevan.log.LogCodec;
import cn.dallevan.log.LogConfig;
import cn.dallevan.log.LogFileManager;
import cn.dallevan.log.model.LogEntry;
import cn.dallevan.log.cache.LogCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/*
 * CacheUploader deserializes cached log files back to list<LogEntry>, and uploads them.
 */
public class CacheUploader extends LogUploader {
    private final LogFileManager fileNaming;
    private RepeatingTimer timer = new RepeatingTimer();
    private List<File> pendingFiles;
    // A file is in flight; set and cleared on the UiTaskPool thread.
    private boolean uploading;

    public CacheUploader(LogCache cache, LogFileManager naming) {
        super(cache);
        this.fileNaming = naming;
        // Recovery of files left in the uploading or failed state is queued as a background task;
        // it is not run inline.
        prepareFiles();
    }

    public void start() {
        timer.start(getUploadIntervalMillis(), createTimerTask());
    }

    public void stop() {
        timer.stop();
    }

    private long getUploadIntervalMillis() {
        LogConfig config = ConfigManager.getInstance().getConfig(LogConfig.class);
        return config.getMinUploadInterval() * 1000;
    }

    private Runnable createTimerTask() {
        return new Runnable() {
            public void run() {
                onTimer();
            }
        };
    }

    private void prepareFiles() {
        UiTaskPool.execute(new Runnable() {
            @Override
            public void run() {
                fileNaming.recoverUploadingLogs();
                fileNaming.recoverFailedLogs();
            }
        });
    }

    private boolean canUpload() {
        String si = PrefFactory.defaultPrefs.get("cn.dallevan.pref.si", null);
        // All three must hold: a non-empty session id pref, the stored flag showing that remote
        // config succeeded, and an available network.
        return !StringUtil.isEmpty(si)
                && PersistStore.getValueOrDefault("ft_remote_sysconfig_succ", Boolean.FALSE).booleanValue()
                && NetworkUtil.isNetworkAvailable();
    }

    public void onTimer() {
        // If not eligible for upload(ie, not connected to network), return.
        if (!canUpload()) {
            return;
        }
        UiTaskPool.execute(new Runnable() {
            @Override
            public void run() {
                // Flushing first moves lines that are still buffered into a ready file, so this
                // round's listing can include them.
                cache.flush();

                LogHelper.d("CacheUploader:Timer fired.");
                // A new listing is taken only once the previous queue has drained and its last file
                // is no longer in flight, so the same files are not queued twice.
                if (CollectionUtil.isEmpty(pendingFiles) && !uploading) {
                    pendingFiles = fileNaming.listReadyLogs();
                    uploadPending();
                }
            }
        });
    }

    private void uploadPending() {
        while (!CollectionUtil.isEmpty(pendingFiles)) {
            // Files are taken from the front of the queue. A file that yields no usable entries is
            // deleted, and the loop goes on to the next one.
            File file = pendingFiles.remove(0);

            List<LogEntry> logs = readLogs(file);
            if (!CollectionUtil.isEmpty(logs)) {
                // The renamed file returned here is what onSuccess deletes or onFailure marks
                // failed. The break keeps a single file in flight until scheduleUpload starts the
                // loop again.
                file = fileNaming.markAsUploading(file);
                uploading = true;
                sendLogs(logs, file);
                break;
            } else {
                file.delete();
            }
        }
    }

    private List<LogEntry> readLogs(File file) {
        final List<LogEntry> logs = new ArrayList<>();
        LineReader reader = new LineReader();
        reader.read(file, new LineReader.Callback() {
            @Override
            public boolean onLine(String line, int lineno) {
                // Each line is hex text that is turned back into bytes and bit-reversed, which
                // undoes the encoding the line got when it was written, and then parsed as JSON.
                // Entries that fail to parse, or that still lack a session id, are dropped.
                byte[] utf8 = StringUtil.fromHexString(line);
                String json = new String(ByteUtil.reverseBit(utf8));
                LogEntry log = LogCodec.fromJson(json);
                if (log != null && log.ensureSessionId()) {
                    logs.add(log);
                }
                return false;
            }

            @Override
            public void onDone() {

            }
        });

        return logs;
    }

    @Override
    protected void onSuccess(List<LogEntry> logs, File fromFile) {
        // A null file means an in-memory batch, and that case goes to the base class; a batch from
        // a file is finished once its file is deleted.
        if (fromFile != null) {
            fromFile.delete();
        } else {
            super.onSuccess(logs, fromFile);
        }
        scheduleUpload();
    }

    @Override
    protected void onFailure(List<LogEntry> logs, File fromFile) {
        if (fromFile != null) {
            fileNaming.markAsFailed(fromFile);
        } else {
            super.onFailure(logs, fromFile);
        }
        scheduleUpload();
    }

    private void scheduleUpload() {
        UiTaskPool.execute(new Runnable() {
            @Override
            public void run() {
                // Clearing the flag here lets a later timer take a new listing, as long as the
                // queue has also emptied.
                uploading = false;
                uploadPending();
            }
        });
    }
}
