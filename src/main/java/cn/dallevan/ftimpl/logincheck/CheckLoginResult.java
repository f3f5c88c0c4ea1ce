/*
 * Reads a login-check response into a LoginTicket, and parses failed responses the same way, so a
 * ticket can be available even when the check itself fails.
 */
package cn.dallevan.ftimpl.logincheck;

import cn.dallevan.base.gson.JsonObject;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.login.LoginTicket;
import cn.dallevan.ftimpl.protocol.FtResponse;

public class CheckLoginResult extends FtResponse  {
    private LoginTicket ticket;

    @Override
    protected boolean parseData(JsonObject data) {
        ticket = GsonUtil.gson().fromJson(data, LoginTicket.class);
        // Parsing success means only that a ticket object came out, as null data gives null.
        return ticket != null;
    }

    @Override
    protected boolean handleFailedData(JsonObject data) {
        return parseData(data);
    }

    public LoginTicket getTicket() {
        return ticket;
    }
}
