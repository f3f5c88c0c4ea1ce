/*
 * Reads the first line of the SDK version asset at StoragePaths.versionFile and hands it to the
 * callback given to the constructor, through the InputStreamTask base class.
 */
package cn.dallevan.ftimpl.preinit;

import java.io.InputStream;

import cn.dallevan.base.file.AssetFile;
import cn.dallevan.base.stream.LineReader;
import cn.dallevan.base.task.InputStreamTask;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.ftimpl.storage.StoragePaths;

/**
 * 版本号读取Task
 */
public class VersionFileTask extends InputStreamTask {

    public VersionFileTask(Task.Callback callback) {
        super(new AssetFile(AppContextHelper.appContext(), StoragePaths.versionFile), callback);
    }

    @Override
    public void run() {
        // Hands the work to the base class's loadResult instead of reading the stream here.
        loadResult();
    }

    /**
     * Returns only the first line of the stream; parse calls this method.
     */
    protected String readVersion(InputStream input) {
        LineReader reader = new LineReader();
        return reader.readALine(input);
    }

    @Override
    protected Object parse(InputStream input) {
        return readVersion(input);
    }
}
