/*
 * Log categories with a numeric code and a flag for whether the category is meant for upload:
 * crash, error and stat are flagged, and info, verbose, debug and warning are not.
 */
package cn.dallevan.base.log;

public enum LogType {

    // ************************************************************
    // 需要上传的日志类型

    /**
     * 崩溃日志
     */
    CRASH_LOG(1, "崩溃日志", true),
    /**
     * 严重错误日志
     */
    ERROR_LOG(2, "严重错误日志", true),
    /**
     * 统计日志
     */
    STAT_LOG(4, "统计日志", true),

    // ************************************************************
    // 不需要上传的日志类型
    INFO_LOG(20, "info日志", false),

    VERBOSE_LOG(21, "verbose日志", false),

    DEBUG_LOG(22, "调试日志", false),

    WARNING_LOG(23, "警告日志", false);

    private int code;

    private String desc;

    private boolean needUpload;

    private LogType(Integer code, String desc, boolean needUpload) {
        this.code = code;
        this.desc = desc;
        this.needUpload = needUpload;
    }

    public int getCode() {
        return code;
    }

    /**
     * Changes the shared constant for the whole process, so getEnum afterwards matches the new
     * code instead of the old one.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public boolean isNeedUpload() {
        return needUpload;
    }

    /**
     * Linear search over all constants; code 0 and any unmatched code give null, while getEnum(21)
     * gives VERBOSE_LOG.
     */
    public static LogType getEnum(int code) {
        if (code == 0) {
            return null;
        }
        LogType[] values = values();
        for (LogType codeEnum : values) {
            if (codeEnum.getCode() == code) {
                return codeEnum;
            }
        }
        return null;
    }
}
