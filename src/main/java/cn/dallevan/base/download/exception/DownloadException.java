/*
 * Checked exception for download failures, with an optional detail message.
 */
package cn.dallevan.base.download.exception;

/**
 * 文件下载异常
 */
public class DownloadException extends Exception {

    public DownloadException() {}

    public DownloadException(String detailMessage) {
        super(detailMessage);
    }

}
