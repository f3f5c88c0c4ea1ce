package cn.dallevan.ftimpl.init.config;

import cn.dallevan.base.config.ConfigManager;
import cn.dallevan.base.file.LocalFile;
import cn.dallevan.base.gson.JsonObject;
import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.base.utils.pref.PrefFactory;
import cn.dallevan.ftimpl.protocol.FtResponse;
import cn.dallevan.ftimpl.protocol.ProtocolKeys;
import cn.dallevan.ftimpl.storage.StoragePaths;

import java.nio.charset.StandardCharsets;

/**
 * Response of system.config.check: keeps the session id and pay type, and makes the client config
 * the primary config, cached for the next start (ConfigLoadTask).
 */
public class ConfigResponseHandler extends FtResponse {

    @Override
    protected boolean parseData(JsonObject data) {
        String si = GsonUtil.gson().fromJson(data.get(ProtocolKeys.keySi), String.class);
        PrefFactory.defaultPrefs.put("cn.dallevan.pref.si", si);

        Integer payType = GsonUtil.gson().fromJson(data.get(ProtocolKeys.keyPayType), Integer.class);
        PersistStore.putValue("ft_pay_type", payType);

        JsonObject clientConfig = data.getAsJsonObject(ProtocolKeys.keyClientConfig);
        if (clientConfig == null) {
            return false;
        }
        ConfigManager.getInstance().setPrimary(clientConfig);
        byte[] bytes = clientConfig.toString().getBytes(StandardCharsets.UTF_8);
        StreamUtil.writeAndClose(bytes, new LocalFile(StoragePaths.dataClientConfigFile).toOutputStream());
        return true;
    }
}
