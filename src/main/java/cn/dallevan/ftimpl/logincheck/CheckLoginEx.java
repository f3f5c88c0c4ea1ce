/*
 * Builds a login-check request whose serialized "ex" field holds the JSON object parsed from the
 * objCheckLoginEx parameter.
 */
package cn.dallevan.ftimpl.logincheck;

import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.protocol.FtRequest;

public class CheckLoginEx extends FtRequest {

    @Expose
    @SerializedName("ex")
    private Object extra;

    @Override
    public void init(SDKParams params) {
        String exJson = SDKParams.get(params, "objCheckLoginEx", null);
        // A missing objCheckLoginEx fails this assertion before any parsing is tried.
        Check.assertTrue(exJson != null);
        extra = GsonUtil.toJsonObject(exJson);
    }
}
