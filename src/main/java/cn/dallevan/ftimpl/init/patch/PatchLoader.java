package cn.dallevan.ftimpl.init.patch;

import cn.dallevan.base.file.AssetFile;
import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.task.Task;
import cn.dallevan.base.utils.AppContextHelper;
import cn.dallevan.ftimpl.init.security.ResourceUpdater;
import cn.dallevan.ftimpl.storage.StoragePaths;

/**
 * 提取内置RSA加密密钥: applies the built-in public key, asset "dallevan/publicKey" in the
 * "<version>|<base64>" form; fails when it is absent or cannot be applied.
 */
public class PatchLoader extends Task<Void> {

    public PatchLoader() {
        super(null);
    }

    @Override
    public void run() {
        byte[] data = StreamUtil.readAndClose(
                new AssetFile(AppContextHelper.appContext(), StoragePaths.publicKeyFile).toInputStream());
        if (data == null) {
            callback.onFailed(null);
            return;
        }
        try {
            new ResourceUpdater().applyPublicKey(new String(data, "UTF-8").trim());
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailed(null);
            return;
        }
        callback.onSuccess(null);
    }
}
