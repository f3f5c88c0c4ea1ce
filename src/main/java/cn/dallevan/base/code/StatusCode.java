/*
 * Holds logic status codes as offsets from bases in the 10000 range: 10001 to 10006 for client
 * readiness, permission, account and order steps, and 10201 and 10202 for fallback logins.
 */
package cn.dallevan.base.code;

/**
 * This class is used to define the logic status code.
 */

public class StatusCode {

    // Minimum integer value of 5 digits.
    private static final int BASE_STATUS = 10000;
    
    public static final int CLIENT_READY = BASE_STATUS + 1;
    public static final int WAITING_FOR_PERMISSION = BASE_STATUS + 2;

    private static final int BASE_STATUS_EXT = 10100;
    public static final int VERIFY_ACCOUNT_START = BASE_STATUS + 3;
    public static final int ORDER_START = BASE_STATUS + 4;
    public static final int ORDER_REISSUE_START = BASE_STATUS + 5;
    public static final int ABNORMAL_ORDER_START = BASE_STATUS + 6;

    /**
     * The fallback login codes use their own base, which gives them 10201 and 10202.
     */
    private static final int BASE_STATUS_ALT = 10200;
    public static final int FALLBACK_GUEST_LOGIN_SUCCESS = BASE_STATUS_ALT + 1;
    public static final int FALLBACK_OTHER_LOGIN_SUCCESS = BASE_STATUS_ALT + 2;
}
