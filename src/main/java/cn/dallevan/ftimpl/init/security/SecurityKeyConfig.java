/*
 * Response type that reads the string field securityKey from the response data and reports the
 * parse as successful only when that string is present and non-empty.
 */
package cn.dallevan.ftimpl.init.security;

import cn.dallevan.base.gson.JsonObject;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.protocol.FtResponse;

public class SecurityKeyConfig extends FtResponse {
    private String securityKey;

    @Override
    protected boolean parseData(JsonObject jsonData) {
        securityKey = GsonUtil.gson().fromJson(jsonData.get("securityKey"), String.class);
        return securityKey != null && !securityKey.isEmpty();
    }

    public String getSecurityKey() {
        return securityKey;
    }
}
