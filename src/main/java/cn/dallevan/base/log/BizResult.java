package cn.dallevan.base.log;

/**
 * Outcome of a business stat, sent as its bizResult code.
 */
public enum BizResult {
    /**
     * The codes are 1 to 3 and ordinal() is one lower, so send getCode().
     */
    SUCCESS(1),
    FAIL(2),
    EXCEPTION(3);

    private final int code;

    BizResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
