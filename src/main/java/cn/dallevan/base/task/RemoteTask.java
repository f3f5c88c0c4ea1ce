/*
 * Fetches a named remote object asynchronously and reports the response to the callback. It
 * chooses onSuccess or onFailed from the response's success flag. Parameters given through
 * setParams before run are passed on creation.
 */
package cn.dallevan.base.task;

import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.remote.RemoteObject;
import cn.dallevan.base.remote.RemoteResponse;

public class RemoteTask<T extends RemoteResponse> extends Task {

    private String remoteObjectName;
    private Class<T> responseClass;
    private SDKParams params;

    public RemoteTask(String remoteObjName, Class<T> responseClass, Callback<T> listener) {
        super(listener);
        this.remoteObjectName = remoteObjName;
        this.responseClass = responseClass;
    }

    public void setParams(SDKParams params) {
        this.params = params;
    }

    /**
     * Calls success on the response, so a null response throws here. Subclasses may override the
     * test.
     */
    protected boolean isSuccessful(T obj) {
        return obj.success();
    }

    @Override
    public void run() {
        RemoteObject<T> remoteObj = RemoteObject.create(remoteObjectName, responseClass, params);
        remoteObj.fetchAsync(new RemoteObject.GetCallback<T>() {
            // Reads the callback field when the result arrives, so the callback must be non-null
            // by then.
            public void onResult(T t) {
                if (isSuccessful(t)) {
                    callback.onSuccess(t);
                } else {
                    callback.onFailed(t);
                }
            }

            @Override
            public void done(T t) {
                onResult(t);
            }
        });
    }

    @Override
    public String toString() {
        // For the name user this builds {Remote:user}.
        String ret = "{";
        ret += "Remote:" + remoteObjectName;
        ret += "}";

        return ret;
    }
}
