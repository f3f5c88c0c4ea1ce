package cn.dallevan.ftimpl.init.patch;

import cn.dallevan.base.download.DownloadConfig;
import cn.dallevan.base.download.DownloadManager;
import cn.dallevan.base.file.FilePath;
import cn.dallevan.base.file.LocalFile;
import cn.dallevan.base.task.Task;
import cn.dallevan.ftimpl.storage.StoragePaths;

/**
 * 初始化下载: sets up DownloadManager, which the update dialogs use; downloads and their task
 * file live in the external download folder.
 */
public class InitDownloadTask extends Task<Void> {

    public InitDownloadTask() {
        super(null);
    }

    @Override
    public void run() {
        DownloadConfig config = new DownloadConfig();
        config.setFolderPath(StoragePaths.externalDownloadDir);
        config.setTaskFilePath(new LocalFile(new FilePath(StoragePaths.externalDownloadDir).appendPath("tasks.json")));
        config.setAutoResume(true);
        DownloadManager.getInstance().init(config);
        callback.onSuccess(null);
    }
}
