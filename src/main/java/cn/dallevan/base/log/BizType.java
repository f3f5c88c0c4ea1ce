/*
 * Business categories for statistics, each carrying the fixed integer code reported to collectors.
 */
package cn.dallevan.base.log;

public enum BizType {
    JUDGE(1),
    SHOWING(2),
    CLICK(3),
    REMOTE(4),
    LOCAL(5),
    EVENT(6),
    RCV_MSG(7),
    SRV_MSG(8);
    private int mCode;

    private BizType(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
