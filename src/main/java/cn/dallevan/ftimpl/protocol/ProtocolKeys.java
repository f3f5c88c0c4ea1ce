/*
 * JSON field names shared by the request and response formats. RequestEnvelope and FtResponse use
 * several of them as @SerializedName values, which must be compile-time constants, so every key
 * here is a static final string literal.
 */
package cn.dallevan.ftimpl.protocol;

/**
 * 协议内字段
 */
public class ProtocolKeys {
    private ProtocolKeys() {
        // Throws on any call, including reflective ones, so the class can only be used for its
        // constants.
        throw new IllegalAccessError("Do not call this Constructor.");
    }

    /**
     * Short keys for the outer response envelope: FtResponse reads the state code from "c" and the
     * encrypted data from "d", and the request Payload also sends "d".
     */
    public static final String keyShortC = "c";
    public static final String keyShortD = "d";
    public static final String keyId = "id";
    public static final String keyState = "state";
    public static final String keyCode = "code";
    public static final String keyMsg = "msg";
    public static final String keyData = "data";
    public static final String keyConfigCheckTime = "configCheckTime";
    public static final String keySi = "si";
    public static final String keySecurityKey = "securityKey";
    public static final String keyNeedEmptyConfig = "needEmptyConfig";
    public static final String keyClientConfig = "clientConfig";
    public static final String keyPrefix = "prefix";
    public static final String keyService = "service";
    public static final String keyCommonConfig = "commonConfig";
    public static final String keyPayType = "payType";

}
