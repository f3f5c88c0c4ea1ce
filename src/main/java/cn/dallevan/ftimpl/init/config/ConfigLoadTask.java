package cn.dallevan.ftimpl.init.config;

import cn.dallevan.base.config.ConfigManager;
import cn.dallevan.base.file.LocalFile;
import cn.dallevan.base.gson.JsonObject;
import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.storage.StoragePaths;

/**
 * 应用缓存配置: the config kept by the last system.config.check becomes the primary config until
 * the server sends a new one. The bundled asset config is hidden and not read here.
 */
public class ConfigLoadTask extends Task<Void> {

    public ConfigLoadTask() {
        super(null);
    }

    @Override
    public void run() {
        // A missing or unreadable file leaves the config as it is.
        byte[] data = StreamUtil.readAndClose(new LocalFile(StoragePaths.dataClientConfigFile).toInputStream());
        JsonObject json = GsonUtil.toJsonObject(data);
        if (json != null) {
            ConfigManager.getInstance().setPrimary(json);
        }
        callback.onSuccess(null);
    }
}
