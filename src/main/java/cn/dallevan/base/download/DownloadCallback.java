package cn.dallevan.base.download;

/**
 * Callbacks are invoked on the thread that runs the download.
 */
public interface DownloadCallback {
    
    /**
     * 在状态机变化时回调
     * 
     * @param task
     *          下载任务对象
     * @param oldState
     *          变化前的状态机
     */
    void onStateChanged(DownloadTask task, DownloadTask.State oldState);

    /**
     * 在状态机处于downloading时的进度回调
     * 
     * @param progress
     *          下载进度百分比
     */
    void onProgress(int progress);
    
}
