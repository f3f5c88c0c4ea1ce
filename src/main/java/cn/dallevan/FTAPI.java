package cn.dallevan;

/**
 * FTAPI类. 定义了FTSDK中使用的API
 */
public class FTAPI {
    /**
     * These names are passed as apiName to FTGameSdk.call.
     */
    public static final String USER_CENTER = "userCenter"; // 用户中心
    public static final String BBS = "bbs"; // 论坛
    public static final String ROLE_DATA = "roleData"; // 角色数据
    public static final String SHOW_FLOAT_WINDOW = "showFloatWindow"; // 显示悬浮窗口
    public static final String HIDE_FLOAT_WINDOW = "hideFloatWindow"; // 隐藏悬浮窗口
}
