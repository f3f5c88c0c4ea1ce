package cn.dallevan.ftimpl.init.checkupdate;

import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;

/**
 * Game update found by res.game.check; the default means no update.
 */
public class UpdateInfo {
    @Expose
    @SerializedName("hasUpdate")
    private boolean hasUpdate;

    /**
     * 安装包下载地址
     */
    @Expose
    @SerializedName("updateUrl")
    private String updateUrl;

    @Expose
    @SerializedName("msg")
    private String msg;

    /**
     * True means forced: the update dialog has no "later" button.
     */
    @Expose
    @SerializedName("silentUpdate")
    private boolean silentUpdate;

    public boolean hasUpdate() {
        return hasUpdate;
    }

    public boolean isNeedUpdate() {
        return hasUpdate;
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    public String getMsg() {
        return msg;
    }

    public boolean isSilentUpdate() {
        return silentUpdate;
    }
}
