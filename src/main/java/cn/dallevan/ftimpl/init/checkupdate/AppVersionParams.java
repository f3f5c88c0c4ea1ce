package cn.dallevan.ftimpl.init.checkupdate;

import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.ftimpl.protocol.FtRequest;

/**
 * Request of res.game.check: the game and channel versions kept by pre-init.
 */
public class AppVersionParams extends FtRequest {
    @Expose
    @SerializedName("gameVerCode")
    private int gameVerCode;

    @Expose
    @SerializedName("gameVerName")
    private String gameVerName;

    @Expose
    @SerializedName("channelVer")
    private String channelVer;

    /**
     * Reads nothing from params, which are null here.
     */
    @Override
    public void init(SDKParams params) {
        gameVerCode = PersistStore.getValueOrDefault("ft_game_ver_code", 0);
        gameVerName = PersistStore.getValue("ft_game_ver_name");
        channelVer = PersistStore.getValue("ft_channel_ver");
    }
}
