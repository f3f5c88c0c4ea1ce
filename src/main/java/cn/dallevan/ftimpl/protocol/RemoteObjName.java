/*
 * Each string constant names a remote operation, and its @RemoteRequestKey annotation names the
 * request class used for it. PreInitializer registers this whole class with RemoteRequestRegistry
 * during initialize, after its tasks succeed. The constants are compile-time string literals.
 */
package cn.dallevan.ftimpl.protocol;

import cn.dallevan.base.remote.RemoteRequestKey;
import cn.dallevan.ftimpl.logincheck.CheckLoginEx;
import cn.dallevan.ftimpl.tokenexchange.TokenExchangeParams;
import cn.dallevan.ftimpl.init.checkupdate.AppVersionParams;
import cn.dallevan.ftimpl.init.config.ConfigCheckParams;
import cn.dallevan.ftimpl.auth.AuthRequest;
import cn.dallevan.ftimpl.order.CreateOrderRequest;
import cn.dallevan.log.upload.LogUploadProtocol;

/**
 * 远程对象名称
 */
public class RemoteObjName {

    private RemoteObjName() {
        // Instantiation always throws, so only the constants and their annotations matter.
        throw new IllegalAccessError("Do not call constructor of RemoteObjName.");
    }

    //region SYSTEM
    /**
     * 获取安全密钥
     */
    @RemoteRequestKey(clasz = FtRequest.class)
    public static final String GET_SECURITY_KEY = "system.getSecurityKey";

    /**
     * SDK配置检查
     */
    @RemoteRequestKey(clasz = ConfigCheckParams.class)
    public static final String CONFIG_CHECK = "system.config.check";
    //endregion

    //region UPDATE
    /**
     * 检查是否有最新版本
     */
    @RemoteRequestKey(clasz = AppVersionParams.class)
    public static final String GAME_CHECK_UPDATE = "res.game.check";
    //endregion

    //region LOG
    @RemoteRequestKey(clasz = LogUploadProtocol.class)
    public static final String LOG_COLLECT = "log.collect.sdklog";
    //endregion

    //region LOGIN
    /**
     * 登陆校验
     */
    @RemoteRequestKey(clasz = CheckLoginEx.class)
    public static final String ACCOUNT_LOGIN = "account.login";
    //endregion

    /**
     * 兑换Token
     */
    @RemoteRequestKey(clasz = TokenExchangeParams.class)
    public static final String TOKEN_EXCHANGE = "token.exchange";

    //region 充值-订单
    /**
     * 创建游戏订单
     */
    @RemoteRequestKey(clasz = CreateOrderRequest.class)
    public static final String PAY_ORDER_CREATE = "pay.order.create";

    /**
     * 订单支付成功
     */
    @RemoteRequestKey(clasz = AuthRequest.class)
    public static final String PAY_NOTIFY = "pay.notify.pay";
    //endregion

}
