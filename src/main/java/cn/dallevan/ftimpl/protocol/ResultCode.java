/*
 * Integer status codes read from a response's state code or set locally by FtResponse; only
 * SUCCESS makes success return true. The six-digit 4009xx values include the ones FtResponse sets
 * itself, ERR_GZIP_FAILED and ERR_NETWORK, while the others have seven digits.
 */
package cn.dallevan.ftimpl.protocol;

public class ResultCode {
    /**
     * Always throws, so the class only holds constants.
     */
    private ResultCode() {
        throw new IllegalAccessError("Do not call this Constructor.");
    }

    /**
     * Also the value parseBody sets for an empty body.
     */
    public static final int UNKNOWN = -1;

    public static final int SUCCESS = 2000000;                    /** 成功 **/

    public static final int ERR_CLIENT_BASE = 4000000;            /** 客户端基本错误 **/

    public static final int ERR_CLIENT_EXTRA = 4000001;           /** 客户端附加信息错误 **/

    public static final int ERR_SERVER = 5000000;                 /** 服务端基本错误 **/

    public static final int ERR_SERVER_BUSY = 5000003;            /** 服务繁忙 **/

    public static final int ERR_REQUEST_INVALID = 400900;         /** 请求无效(解析请求包时发生异常) **/

    /**
     * Set when gunzipping a response fails; the network-error message stays.
     */
    public static final int ERR_GZIP_FAILED = 400901;             /** 解压缩数据失败 **/

    /**
     * Starting status of every FtResponse, kept until a real state is parsed.
     */
    public static final int ERR_NETWORK = 400902;                 /** 网络异常 **/

    public static final int ERR_TIMEOUT = 400903;                 /** 网络超时 **/

    public static final int ERR_ACCOUNT_INVALID = 4001100;        /** 账号错误 **/

    public static final int ERR_LOGIN_FAILED = 4001001;           /** 登陆失败 **/

    public static final int ERR_TOKEN_EXPIRED = 4001003;          /** Token无效或已过期 **/
}
