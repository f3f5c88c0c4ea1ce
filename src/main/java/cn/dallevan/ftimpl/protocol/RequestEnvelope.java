/*
 * Builds the encrypted HTTP body for a request. The envelope itself, holding a random id, the
 * shared ClientInfo and the caller's data, is serialised to JSON. That JSON is gzipped when it is
 * longer than the threshold, encrypted with AesCipher and Base64-encoded. The result is wrapped in
 * a Payload that also carries the crypto version, key id and IV, and the Payload's JSON becomes
 * the body. The EncryptSpec from encryption is kept for FtRequest to read.
 */
package cn.dallevan.ftimpl.protocol;

import android.util.Base64;
import android.util.Pair;

import cn.dallevan.base.gson.Gson;
import cn.dallevan.base.gson.annotations.Expose;
import cn.dallevan.base.gson.annotations.SerializedName;
import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.okhttp3.MediaType;
import cn.dallevan.base.okhttp3.RequestBody;
import cn.dallevan.base.security.CryptoManager;
import cn.dallevan.base.security.EncryptMode;
import cn.dallevan.base.security.EncryptSpec;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.StringUtil;
import cn.dallevan.base.utils.ZipUtil;
import cn.dallevan.ftimpl.crypto.AesCipher;

import java.io.IOException;
import java.util.UUID;

/**
 * 请求报文结构
 */
public class RequestEnvelope {

    /**
     * 传输的数据包体，经过加密处理
     */
    public static class Payload {

        @Expose
        @SerializedName("v")
        private int version;

        @Expose
        @SerializedName("k")
        private String key;

        @Expose
        @SerializedName("i")
        private String iv;

        @Expose
        @SerializedName(ProtocolKeys.keyShortD)
        private String payloadData;
    }

    /**
     * 请求标识
     */
    @Expose
    @SerializedName(ProtocolKeys.keyId)
    private String requestId;

    /**
     * 客户端信息
     */
    @Expose
    @SerializedName("client")
    private Object client;

    /**
     * 传输数据
     */
    @Expose
    @SerializedName(ProtocolKeys.keyData)
    private Object data;

    /**
     * Set by encodeBody; null until a body has been built.
     */
    private EncryptSpec encryptSpec;

    /**
     * Stands in for missing data, so the data field is never null; Gson writes a plain Object as
     * {}.
     */
    private static final Object EMPTY_DATA = new Object();

    public RequestEnvelope() {
        //请求id为UUID, 去-
        requestId = UUID.randomUUID().toString().replace("-", "");
        client = ClientInfo.getInstance();
        data = EMPTY_DATA;
    }

    /**
     * Static, so it applies to every envelope; JSON strictly longer than this many bytes is
     * compressed.
     */
    private static long gzipThreshold = 4096;

    /**
     * 设置GZIP压缩阈值
     **/
    public static void setGzipThreshold(long maxLength) {
        // Changes the threshold for all later requests in the process.
        gzipThreshold = maxLength;
    }

    public RequestEnvelope setData(Object payload) {
        if (payload == null)
            payload = EMPTY_DATA;
        data = payload;
        return this;
    }

    /**
     * Records the mode on the spec returned by the cipher and stores that spec on the envelope.
     * Base64.DEFAULT inserts line breaks into long output.
     */
    protected String encodeBody(AesCipher security, byte[] body, EncryptMode mode) {
        Pair<EncryptSpec, byte[]> encrypted = security.encrypt(body);
        encryptSpec = encrypted.first;
        encryptSpec.setMode(mode);
        return new String(Base64.encode(encrypted.second, Base64.DEFAULT));
    }

    protected Payload buildPayload(AesCipher security) throws IOException {
        Gson gson = GsonUtil.gson();
        // Serialises this envelope, so the id, client and data all end up inside the ciphertext.
        String jsonData = gson.toJson(this);

        // 请求内容含有会话标识,只记录长度
        LogHelper.d("FTRequest","Data length:"+jsonData.length());

        // Uses the platform default charset.
        byte[] jsonBytes = jsonData.getBytes();
        Check.d(jsonBytes != null);
        EncryptMode mode = EncryptMode.RA;

        // 大于指定字节数的请求包体进行压缩
        if (jsonBytes.length > gzipThreshold) {
            jsonBytes = ZipUtil.gzip(jsonBytes);
            mode = EncryptMode.GZ_RA;
        }
        String data = encodeBody(security, jsonBytes, mode);
        Check.d(!StringUtil.isEmpty(data));

        //构建Payload对象,用于填充最终报文
        Payload postData = new Payload();
        // The IV and key id come from the spec that encodeBody just stored, so encodeBody must run
        // before these lines.
        postData.version = CryptoManager.getInstance().getVersion();
        postData.iv = encryptSpec.getExtra();
        postData.key = encryptSpec.getKeyId();
        postData.payloadData = data;

        return postData;
    }

    public RequestBody toRequestBody(AesCipher security) {
        try {
            Payload postData = buildPayload(security);
            return RequestBody.create(
                    MediaType.parse("application/x-www-form-urlencoded"),
                    GsonUtil.gson().toJson(postData).getBytes());
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }

    public EncryptSpec getEncryptSpec() {
        return encryptSpec;
    }
}
