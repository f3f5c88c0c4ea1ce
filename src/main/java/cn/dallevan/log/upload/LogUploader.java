/*
 * Sends batches of log entries to the remote method log.collect.sdklog. The batch is encoded into
 * one LogStructure and passed under the dataStructure param. The async result goes to onSuccess or
 * onFailure. When a batch came from memory, a failure pushes its entries back into the cache,
 * where they wait for a later send. Subclasses override these hooks to deal with batches that came
 * from a file.
 */
package cn.dallevan.log.upload;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.remote.RemoteObject;
import cn.dallevan.log.LogCodec;
import cn.dallevan.log.model.LogEntry;
import cn.dallevan.log.model.LogStructure;
import cn.dallevan.log.cache.LogCache;

import java.io.File;
import java.util.List;

public class LogUploader {
    protected final LogCache cache;

    public LogUploader(LogCache cache) {
        this.cache = cache;
    }

    public void upload(final List<LogEntry> logs) {
        sendLogs(logs, null);
    }

    public void sendLogs(final List<LogEntry> logs, final File fromFile) {
        LogStructure s = LogCodec.toBatch(logs);

        SDKParams postParams = new SDKParams();
        postParams.put("dataStructure", s);
        RemoteObject<LogUploadResponse> rm = RemoteObject.create("log.collect.sdklog", LogUploadResponse.class, postParams);
        rm.fetchAsync(new RemoteObject.GetCallback<LogUploadResponse>() {
            @Override
            public void done(LogUploadResponse result) {
                // A null result counts as a failure, in the same way as a response that reports it
                // did not succeed.
                boolean succ = result != null && result.success();
                if (succ) {
                    onSuccess(logs, fromFile);
                } else {
                    onFailure(logs, fromFile);
                }
            }
        });
    }

    /*
     * Hook for sub-classes after a successful upload.
     */
    protected void onSuccess(List<LogEntry> logs, File fromFile) {
    }

    /*
     * Failure pushes the current logs back to the cache.
     * For CacheUploader, failure is associated with a file,
     * which sub-classes handle themselves.
     */
    protected void onFailure(List<LogEntry> logs, File fromFile) {
        // Only in-memory batches are pushed back, one entry at a time; a file-backed batch is left
        // for the subclass to handle.
        if (fromFile == null) {
            for (LogEntry log : logs) {
                cache.push(log);
            }
        }
    }
}
