/*
 * Parses a payment reply: parseData maps the server data onto a PayResult with the order id and an
 * extra object, keeps it for getResult, and reports success only when the mapping produced an
 * object.
 */
package cn.dallevan.ftimpl.order;

import cn.dallevan.base.gson.JsonObject;
import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.ftimpl.protocol.FtResponse;

public class PayQuery extends FtResponse {
    private PayResult result;

    /**
     * 支付结果，由服务器生成
     */
    public static class PayResult {
        @Expose
        @SerializedName("dsOrderId")
        private String dsOrderId;

        @Expose
        @SerializedName("ex")
        private JsonObject extra;

        public String getDsOrderId() {
            return dsOrderId;
        }

        /**
         * 获取结果中的额外信息
         *
         * @return 如果没有会返回null
         */
        public JsonObject getExtra() {
            return extra;
        }

        public void setExtra(JsonObject ex) {
            extra = ex;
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
        result = GsonUtil.gson().fromJson(data, PayResult.class);
        if (result != null) {
            // Overwrites extra with the ex member taken directly from data, so PayResult shares
            // that JsonObject; it becomes null when ex is absent, and the call throws when ex is
            // not an object.
            result.setExtra(data.getAsJsonObject("ex"));
        }

        return result != null;
    }

    public PayResult getResult() {
        return result;
    }
}
