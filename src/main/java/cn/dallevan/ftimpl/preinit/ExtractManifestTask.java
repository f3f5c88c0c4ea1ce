/*
 * Reads three application meta-data entries from the package manifest and saves them to the
 * persistent store, then reports the outcome through an optional callback. run asks the static
 * metadataCreator for a ManifestMetadata, whose constructor loads the values at once. saveGameInfo
 * then checks the values and writes them. The creator is private and static, so every task in the
 * process builds its provider the same way.
 */
package cn.dallevan.ftimpl.preinit;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.base.utils.ByteUtil;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.persist.PersistStore;

public class ExtractManifestTask extends Task<Void> {

    /**
     * 默认的元数据提取类
     */
    private static MetadataProviderCreator metadataCreator = new MetadataProviderCreator() {
        @Override
        public ManifestMetadata create() {
            return new ManifestMetadata();
        }
    };

    /**
     * 元数据提取类的创建接口
     */
    public interface MetadataProviderCreator {
        ManifestMetadata create();
    }

    public ExtractManifestTask() {
        super(null);
    }

    public ExtractManifestTask(Callback<Void> callback) {
        super(callback);
    }

    /**
     * 保存游戏信息(gameId、channelId和channelVer)
     */
    private boolean saveGameInfo(String gameIdText, String channelId, String channelVer) {
        // All three values must be non-empty, otherwise nothing is written, so a partial manifest
        // never puts a mixed set into the store.
        if (StringUtil.isEmpty(gameIdText) || StringUtil.isEmpty(channelId) || StringUtil.isEmpty(channelVer))
            return false;
        int gameId = -1;
        try {
            // Text that is not a plain integer, such as "12a", throws NumberFormatException here
            // and the task reports failure; "1024" is stored as the int 1024.
            gameId = Integer.valueOf(gameIdText);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        //保存gameId到持久化存储区
        PersistStore.putValue("ft_game_id", gameId);
        PersistStore.putValue("ft_channel_id", channelId);
        PersistStore.putValue("ft_channel_ver", channelVer);
        return true;
    }

    @Override
    public void run() {
        ManifestMetadata provider = metadataCreator.create();
        boolean result = saveGameInfo(provider.getGameId(), provider.getChannelId(), provider.getChannelVer());
        // The no-argument constructor passes a null callback, so those runs only write the store;
        // both outcomes pass null as the result.
        if (callback != null) {
            if (result)
                callback.onSuccess(null);
            else
                callback.onFailed(null);
        }
    }

    /**
     * Manifest提取类
     */
    public static class ManifestMetadata {

        protected String gameId;
        protected String channelId;
        protected String channelVer;

        public ManifestMetadata() {
            load();
        }

        /**
         * Any exception is printed and swallowed, and fields set before it keep their values. For
         * example, a missing channelVer key makes get return null and toString throw, which leaves
         * gameId set, channelId still holding its raw hex text, and channelVer null.
         */
        public void load() {
            try {
                PackageManager packageManager = AppContextHelper.packageManager();
                ApplicationInfo applicationInfo = packageManager.getPackageInfo(
                        AppContextHelper.packageName(),
                        PackageManager.GET_META_DATA)
                        .applicationInfo;
                Bundle metaData = applicationInfo.metaData;
                // toString lets numeric meta-data, which the bundle returns as Integer, be read as
                // text before it is trimmed.
                gameId = metaData.get("cn.dallevan.gameId").toString().trim();
                channelId = metaData.get("cn.dallevan.channelId").toString().trim();
                channelVer = metaData.get("cn.dallevan.channelVer").toString().trim();
                // 渠道值逆位处理
                channelId = new String(ByteUtil.reverseBit(
                        StringUtil.fromHexString(channelId)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getGameId() {
            return gameId;
        }

        public String getChannelId() {
            return channelId;
        }

        public String getChannelVer() {
            return channelVer;
        }
    }

}
