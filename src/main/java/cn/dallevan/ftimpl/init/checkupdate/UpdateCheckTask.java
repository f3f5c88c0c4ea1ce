package cn.dallevan.ftimpl.init.checkupdate;

import cn.dallevan.base.gson.JsonObject;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.protocol.FtResponse;

/**
 * Response of res.game.check.
 */
public class UpdateCheckTask extends FtResponse {

    // A success without a data section still gives an UpdateInfo: no update.
    private UpdateInfo updateInfo = new UpdateInfo();

    @Override
    protected boolean parseData(JsonObject data) {
        updateInfo = GsonUtil.gson().fromJson(data, UpdateInfo.class);
        return updateInfo != null;
    }

    public UpdateInfo getUpdateInfo() {
        return updateInfo;
    }
}
