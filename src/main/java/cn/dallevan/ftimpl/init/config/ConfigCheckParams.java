package cn.dallevan.ftimpl.init.config;

import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.ftimpl.protocol.FtRequest;
import cn.dallevan.ftimpl.protocol.ProtocolKeys;
import cn.dallevan.ftimpl.storage.StoragePaths;

import java.io.File;

/**
 * Request of system.config.check.
 */
public class ConfigCheckParams extends FtRequest {

    /**
     * When the cached config was last saved, in ms; 0 when there is none.
     */
    @Expose
    @SerializedName(ProtocolKeys.keyConfigCheckTime)
    private long configCheckTime;

    /**
     * Reads nothing from params, which are null here.
     */
    @Override
    public void init(SDKParams params) {
        configCheckTime = new File(StoragePaths.dataClientConfigFile.toString()).lastModified();
    }
}
