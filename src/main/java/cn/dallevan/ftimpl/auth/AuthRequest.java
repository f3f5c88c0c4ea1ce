/*
 * Builds the authentication request: init takes the saved token from PersistStore and copies the
 * order id and five ysdk-prefixed login values from SDKParams, each defaulting to an empty string,
 * into fields sent under the serialized names shown.
 */
package cn.dallevan.ftimpl.auth;

import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.ftimpl.protocol.FtRequest;

public class AuthRequest extends FtRequest {
    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("orderId")
    private String orderId;

    @Expose
    @SerializedName("ysdkToken")
    private String ysdkToken;

    @Expose
    @SerializedName("pf")
    private String platform;

    @Expose
    @SerializedName("pfKey")
    private String platformKey;

    @Expose
    @SerializedName("openId")
    private String openId;

    @Expose
    @SerializedName("accountType")
    private String accountType;

    @Override
    public void init(SDKParams params) {
        // Only the token has no empty-string default, and the cast throws if the stored value is
        // not a String.
        token = (String) PersistStore.getValue("ft_token");
        orderId = SDKParams.get(params, "dsOrderId", "");
        ysdkToken = SDKParams.get(params, "ysdkToken", "");
        platform = SDKParams.get(params, "ysdkPf", "");
        platformKey = SDKParams.get(params, "ysdkPfKey", "");
        openId = SDKParams.get(params, "ysdkOpenId", "");
        accountType = SDKParams.get(params, "ysdkAccountType", "");
    }
}
