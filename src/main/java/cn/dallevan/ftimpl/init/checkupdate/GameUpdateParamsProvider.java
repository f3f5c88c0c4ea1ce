package cn.dallevan.ftimpl.init.checkupdate;

/**
 * Gives UpdateDownloadTask the update found by res.game.check.
 */
public interface GameUpdateParamsProvider {
    UpdateInfo getUpdateParams();
}
