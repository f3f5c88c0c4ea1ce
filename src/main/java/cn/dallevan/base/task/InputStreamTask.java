/*
 * Base for tasks that open a stream from an InputStreamable, parse it into a Result and report
 * that result. The callback gets onSuccess when isValid accepts the result and onFailed otherwise.
 * Subclasses supply parse and may override isValid, whose default rejects only null.
 */
package cn.dallevan.base.task;

import cn.dallevan.base.stream.InputStreamable;
import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.taskpool.UiTaskPool;
import cn.dallevan.base.utils.Check;

import java.io.InputStream;

public abstract class InputStreamTask<Result> extends Task {

    private InputStreamable streamable;

    public InputStreamTask(InputStreamable inputStreamable, Callback<Result> callback) {
        super(callback);
        Check.d(inputStreamable != null);
        this.streamable = inputStreamable;
    }

    protected abstract Result parse(InputStream is);

    protected boolean isValid(Result obj) {
        return obj != null;
    }

    protected void deliver(Result result) {
        final Callback<Result> callback = getCallback();
        // Without a callback the stream is still parsed, and the result is dropped.
        if (callback ==  null){
            return;
        }

        if (isValid(result)) {
            callback.onSuccess(result);
        } else {
            callback.onFailed(result);
        }
    }

    /**
     * Parse errors are printed, leaving result null, and deliver still runs via finally so the
     * callback always hears back; the stream is closed either way.
     */
    protected void loadResult() {
        Result result = null;
        InputStream is = null;
        try {
            is = streamable.toInputStream();
            result = parse(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtil.close(is);
            deliver(result);
        }
    }

    @Override
    public void run() {
        // The work is handed to UiTaskPool.execute, so run returns before parsing finishes and the
        // callback fires from the pool's execution.
        UiTaskPool.execute(new Runnable() {
            @Override
            public void run() {
                loadResult();
            }
        });
    }
}
