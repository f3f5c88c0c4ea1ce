/*
 * Builds the create-order request: init reads the token, channel SDK version and pay type from
 * PersistStore, and the game's order id, amount, callback URL, callback params and product values
 * from SDKParams, defaulting to an empty string or 0. Product id, name and description are held in
 * fields without Expose and are sent nested in ProductInfo, where the description is serialized as
 * productDetail. clientOrderEx arrives as a JSON string and is parsed into an object.
 */
package cn.dallevan.ftimpl.order;

import cn.dallevan.base.gson.JsonObject;
import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.param.SDKParams;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.ftimpl.protocol.FtRequest;

public class CreateOrderRequest extends FtRequest {
    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("cpOrderId")
    private String cpOrderId;

    @Expose
    @SerializedName("amount")
    private int amount;

    @Expose
    @SerializedName("callbackUrl")
    private String callbackUrl;

    @Expose
    @SerializedName("cpOrderParam")
    private String cpOrderParam;

    @Expose
    @SerializedName("channelSDKVe")
    private String channelSdkVe;

    @Expose
    @SerializedName("payType")
    private int payType;

    @Expose
    @SerializedName("productInfo")
    private ProductInfo productInfo;

    private String productName;
    private String productId;
    private String productDescribe;

    @Expose
    @SerializedName("clientOrderEx")
    private JsonObject clientOrderEx;

    @Override
    public void init(SDKParams params) {
        /**
             * 参数名称：所有SDK请求中的统一参数：
         * key:token
         * type:String
    　　 */
        token = (String) PersistStore.getValue("ft_token");
        /**
             * 参数名称：游戏订单号
         * key:cpOrderId
         * type:String
    　　 */
        cpOrderId = SDKParams.get(params, "cpOrderId", "");
        /**
             * 参数名称：支付金额
         * key:amount
         * type:int
    　　 */
        amount = SDKParams.get(params, "amount", 0);
        /**
             * 参数名称：支付回调地址
         * key:payCallbackURL
         * type:String
    　　 */
        callbackUrl = SDKParams.get(params, "payCallbackURL", "");
        /**
             * 参数名称：支付回调额外的cp参数，可以为空
         * key:payCallbackParams
         * type:String
         * 节点:cpOrderParam
    　　 */
        cpOrderParam = SDKParams.get(params, "payCallbackParams", "");
        /**
             * 参数名称：渠道SDK版本。
         * key:ft_channel_ver
         * type:String
         * 节点:channelSDKVe
    　　 */
        channelSdkVe = (String) PersistStore.getValue("ft_channel_ver");

        // Unlike the cast reads, this one falls back to 0 when nothing is stored.
        payType = PersistStore.getValueOrDefault("ft_pay_type", 0);

        /**
             * 参数名称：游戏商品名称
         * key:payProductName
         * type:String
         * 节点:productName
    　　 */
        productName = SDKParams.get(params, "payProductName", "");
        /**
             * 参数名称：游戏商品描述
         * key:payProductDescribe
         * type:String
         * 节点:productDetail
    　　 */
        productDescribe = SDKParams.get(params, "payProductDescribe", "");
        /**
             * 参数名称：游戏商品id
         * key:payProductID
         * type:String
         * 节点:productId
    　　 */
        productId = SDKParams.get(params, "payProductID", "");

        // Must come after the three product reads; if built earlier it would capture their unset
        // null values.
        productInfo = new ProductInfo(productId, productName, productDescribe);

        /**
             * 参数名称：额外的参数，可以为空
          * key:clientOrderEx
          * type:JsonObject
    　　 */
        String ex = SDKParams.get(params, "clientOrderEx", "");
        LogHelper.d("CreateOrderReq", ex);
        // The raw string is logged at debug level first, and whatever toJsonObject returns,
        // including for the empty default, is stored unchanged.
        clientOrderEx = GsonUtil.toJsonObject(ex);
    }

    /**
     * A non-static inner class, so each instance holds a reference to its request; only init
     * creates it.
     */
    public class ProductInfo {
        @Expose
        @SerializedName("productId")
        public String productId;

        @Expose
        @SerializedName("productName")
        public String productName;

        @Expose
        @SerializedName("productDetail")
        public String productDetail;

        ProductInfo(String productId, String productName, String productDetail) {
            this.productId = productId;
            this.productName = productName;
            this.productDetail = productDetail;
        }
    }
}
