/*
 * Builds a token-exchange request: init copies the "token" parameter into the serialized "token"
 * field, using an empty string when it is absent.
 */
package cn.dallevan.ftimpl.tokenexchange;

import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.ftimpl.protocol.FtRequest;

public class TokenExchangeParams extends FtRequest {
    @Expose
    @SerializedName("token")
    private String token;

    @Override
    public void init(SDKParams params) {
        token = SDKParams.get(params, "token", "");
    }
}
