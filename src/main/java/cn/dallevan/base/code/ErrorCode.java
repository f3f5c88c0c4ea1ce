/*
 * Defines integer error codes as fixed offsets from one base, so the codes here run from 20001 to
 * 20016 and stay clear of the 10001 to 10202 range used by StatusCode.
 */
package cn.dallevan.base.code;

public class ErrorCode {

    /**
     * Changing this base shifts every public code below; they are compile-time constants, so
     * callers compiled against them keep the old numbers until they are rebuilt.
     */
    private static final int BASE_ERROR_CODE = 20000;
    
    public static final int AUTH_FAILED = BASE_ERROR_CODE + 1;
    public static final int RECEIPT_VERIFY_FAILED = BASE_ERROR_CODE + 2;
    public static final int DEVICE_ID_INVALID = BASE_ERROR_CODE + 3;
    public static final int GET_THIRD_APP_ID_EXCEPTION = BASE_ERROR_CODE + 4;
    public static final int THIRD_APP_ID_NULL = BASE_ERROR_CODE + 5;
    public static final int THIRD_APP_ID_EMPTY = BASE_ERROR_CODE + 6;
    public static final int APP_NOT_REGISTERED = BASE_ERROR_CODE + 7;
    public static final int CHANNEL_NOT_EXIST = BASE_ERROR_CODE + 8;
    public static final int PRODUCT_NOT_EXIST = BASE_ERROR_CODE + 9;
    public static final int SERVER_PAY_PROCESS_ERROR = BASE_ERROR_CODE + 10;
    public static final int INIT_SDK_ERROR = BASE_ERROR_CODE + 11;
    public static final int SERVER_DOMAIN_EMPTY = BASE_ERROR_CODE + 12;
    public static final int METHOD_NOT_SUPPORTED = BASE_ERROR_CODE + 13;
    public static final int CHANNEL_INTERFACE_NOT_IMPLEMENTED = BASE_ERROR_CODE + 14;
    public static final int ORDER_QUERY_ERROR = BASE_ERROR_CODE + 15;
    public static final int ORDER_NO_EMPTY = BASE_ERROR_CODE + 16;
}
