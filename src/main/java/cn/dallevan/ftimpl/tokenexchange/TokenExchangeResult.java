/*
 * Reads a token-exchange response into a LoginTicket; parseData reports success even when parsing
 * gives null, so TokenRefresher checks getTicket for null.
 */
package cn.dallevan.ftimpl.tokenexchange;

import cn.dallevan.base.gson.JsonObject;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.login.LoginTicket;
import cn.dallevan.ftimpl.protocol.FtResponse;

public class TokenExchangeResult extends FtResponse {

    private LoginTicket ticket;

    @Override
    protected boolean parseData(JsonObject data) {
        ticket = GsonUtil.gson().fromJson(data, LoginTicket.class);
        return true;
    }


    public LoginTicket getTicket() {
        return ticket;
    }


}
