/*
 * Parses a balance reply: parseData maps the server data onto a Balance with two ints, keeps it
 * for getResult, and reports success only when the mapping produced an object.
 */
package cn.dallevan.ftimpl.auth;

import cn.dallevan.base.gson.JsonObject;
import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.protocol.FtResponse;

public class BalanceQuery extends FtResponse {
    private Balance result;

    /**
     * 货币余额对象
     */
    public static class Balance {
        @Expose
        @SerializedName("balance")
        private int balance;

        @Expose
        @SerializedName("rate")
        private int rate;

        public int getBalance() {
            return balance;
        }

        public int getRate() {
            return rate;
        }
    }

    /**
     * 处理服务器返回的数据
     *
     * @param data 服务器返回数据
     * @return 如果处理成功返回true，否则返回false。
     */
    @Override
    protected boolean parseData(JsonObject data) {
        result = GsonUtil.gson().fromJson(data, Balance.class);

        // Keys missing from data leave balance and rate at 0 and still count as success.
        return result != null;
    }

    public Balance getResult() {
        return result;
    }
}
