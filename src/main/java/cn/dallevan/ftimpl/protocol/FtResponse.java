/*
 * Decodes server responses. parseBody reads a JSON envelope {c, d}, Base64-decodes d, decrypts it
 * with the given EncryptSpec, gunzips it when the mode is GZ_RA, and reads the state and data
 * sections of the inner JSON. The state becomes the status behind success, stateCode, message and
 * composeMsg. Subclasses parse the data section in parseData and may handle a failure's data in
 * handleFailedData. Each early return keeps whatever status has been set so far, starting from the
 * network-error default.
 */
package cn.dallevan.ftimpl.protocol;

import android.util.Base64;

import cn.dallevan.base.gson.JsonObject;
import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.remote.RemoteResponse;
import cn.dallevan.base.security.EncryptMode;
import cn.dallevan.base.security.EncryptSpec;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.ZipUtil;
import cn.dallevan.ftimpl.crypto.AesCipher;

import java.io.IOException;

/**
 * SDK响应实例基类
 */
public abstract class FtResponse implements RemoteResponse {

    private static final String TAG = "FTResponse";

    private static final String networkErrorMsg = "网络请求发生异常";

    /**
     * 负责解密的加密工具
     */
    private static final AesCipher encryptor = new AesCipher();

    /**
     * 响应报文的状态码
     */
    private class ResponseState {
        @Expose
        @SerializedName(ProtocolKeys.keyCode)
        private int code;

        @Expose
        @SerializedName(ProtocolKeys.keyMsg)
        private String msg;

        {
            // A fresh status therefore reads as a network error until a real state replaces it.
            code = ResultCode.ERR_NETWORK;
            msg = networkErrorMsg;
        }
    }

    /**
     * 加密后的响应报文
     */
    private class EncryptedBody {

        @Expose
        @SerializedName(ProtocolKeys.keyShortC)
        private int stateCode;

        @Expose
        @SerializedName(ProtocolKeys.keyShortD)
        private String data;

        {
            stateCode = -1;
        }

        /**
         * Only an envelope whose c equals 1 counts as decodable.
         */
        public boolean isSuccessCode() {
            return stateCode == 1;
        }
    }

    /**
     * 响应报文的状态码
     */
    protected ResponseState status;
    {
        // Every response starts with the default network-error status until parseBody replaces it.
        status = new ResponseState();
    }

    /**
     * 客户端使用的解析函数， 盛装的数据方面由子类自行解析
     *
     * @param body       响应报文
     * @param encryptSpec 加密方式
     */
    @Override
    public void parseBody(byte[] body, EncryptSpec encryptSpec) {

        // 检查报文网络环境
        if (body == null || body.length == 0) {
            // An empty or null body sets code to UNKNOWN instead of ERR_NETWORK.
            status.code = ResultCode.UNKNOWN;
            // The message is replaced too, so composeMsg shows "(-1)" followed by this text.
            status.msg = "网络连接发生错误";
            return;
        }
        // 检查加密方式是否有效
        if (encryptSpec == null) {
            // Without a spec nothing can be decrypted, so the default network-error status stays.
            return;
        }

        // Decoded with the platform default charset.
        String encrypted = new String(body);
        EncryptedBody eBody = null;
        try {
            eBody = GsonUtil.gson().fromJson(encrypted, EncryptedBody.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 检查错误码; a body that is no envelope keeps the default network error status
        if (eBody == null || !eBody.isSuccessCode()) {
            Check.d(false);
            LogHelper.w(TAG, "request body encrypted with wrong key.");
            return;
        }

        // 解码得到的b64字符串
        try {
            // Malformed Base64 throws IllegalArgumentException, which is caught here, leaving the
            // default status.
            body = Base64.decode(eBody.data, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // 解密
        body = encryptor.decrypt(body, encryptSpec);
        if (body == null || body.length == 0) {
            LogHelper.w(TAG, "decrypt body failed.");
            return;
        }

        // 如果是压缩模式,则需要解压
        if (encryptSpec.getMode() == EncryptMode.GZ_RA) {
            try {
                body = ZipUtil.gunzip(body);
            } catch (IOException e) {
                e.printStackTrace();
                status.code = ResultCode.ERR_GZIP_FAILED;
                return;
            }
        }

        JsonObject json = GsonUtil.toJsonObject(body);
        //解析失败则直接返回
        if (json == null) {
            LogHelper.w(TAG, "Invalid Response body.");
            return;
        }

        //解析json
        try {
            // 响应内容可能含有密钥,不写入日志
            LogHelper.d(TAG, "Response length:" + body.length);
            // A state field that is not an object throws here and is caught below; a missing field
            // gives null, which the check after fromJson handles.
            JsonObject stateTag = json.getAsJsonObject(ProtocolKeys.keyState);
            ResponseState state = GsonUtil.gson()
                    .fromJson(stateTag, ResponseState.class);
            if (null == state) {
                LogHelper.w(TAG,"Response body without state tag.");
                return;
            }
            // From here on, status carries the server's code and message.
            status = state;

            // 获取数据段信息
            JsonObject data = json.getAsJsonObject(ProtocolKeys.keyData);
            // 需要验证result用于判断data段是否需要进行解析
            if (data != null) {
                // The data section is parsed only on success, and failed responses go to
                // handleFailedData; a response without data just keeps its status. A success whose
                // data fails to parse (false or an exception) gets the default error status.
                if (this.success()) {
                    // For example, with code 2000000 and parseData returning false, status falls
                    // back to the default, so success becomes false. If parseData throws, the
                    // catch below also leaves the fresh default in place.
                    ResponseState parsed = status;
                    status = new ResponseState();
                    if (parseData(data)) {
                        status = parsed;
                    }
                } else
                    handleFailedData(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 子类需要重载此方法,用于解析返回的数据段
     *
     * @param data 响应报文中数据段
     * @return 解析是否成功
     */
    protected abstract boolean parseData(JsonObject data);

    /**
     * 处理响应失败时数据段, 默认为啥事不做
     *
     * @param data 响应报文数据段
     * @return 解析是否成功(默认为成功)
     */
    protected boolean handleFailedData(JsonObject data) {
        // Does nothing and reports success by default.
        return true;
    }

    @Override
    public boolean success() {
        // Only 2000000 counts as success.
        return status.code == ResultCode.SUCCESS;
    }

    @Override
    public int stateCode() {
        return status.code;
    }

    @Override
    public String message() {
        return status.msg;
    }

    @Override
    public String composeMsg() {
        // Gives, for example, "(4001003)" followed by the server message.
        return "(" + status.code + ")" + status.msg;
    }
}
