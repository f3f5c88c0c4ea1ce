package cn.dallevan.base.okhttp3;

import java.io.IOException;

/**
 * HTTP Call
 */
public interface Call {

    /**
     * Request
     *
     * @return Request
     */
    Request request();

    /**
     * 同步请求
     */
    Response execute() throws IOException;

    /**
     * 异步请求
     *
     * @param responseCallback 异步回调
     */
    void enqueue(Callback responseCallback);

    /**
     * 取消请求
     */
    void cancel();

    /**
     * 是否已执行
     *
     * @return 是否已执行
     */
    boolean isExecuted();

    /**
     * 是否取消
     *
     * @return 是否取消
     */
    boolean isCanceled();

    /**
     * Makes a Call for a given Request. Execution and cancel state then live on that Call, not on
     * the factory.
     */
    interface Factory {
        /**
         * 获取Call实例
         *
         * @param request Request
         * @return Call
         */
        Call newCall(Request request);
    }
}
