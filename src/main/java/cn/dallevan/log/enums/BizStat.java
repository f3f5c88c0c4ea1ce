/*
 * Lists the business statistics points reported by the log module. Each constant pairs a BizType
 * category with a numeric id, and IStatData exposes both as plain ints. getBizType unwraps the
 * category to its code, so callers see two integers rather than enum values. Ids are grouped by
 * their leading digits; for example, 303001 through 303005 all belong to the download-failure
 * page.
 */
package cn.dallevan.log.enums;

import cn.dallevan.base.log.BizType;
import cn.dallevan.base.log.IStatData;

public enum BizStat implements IStatData {

    ACTIVATE(BizType.LOCAL, 100000),//激活
    INIT(BizType.LOCAL, 100001),//启动

    /**
     * The begin and end of one flow are separate constants: the begin is LOCAL and the end is
     * REMOTE, with paired ids such as 101001 and 101003.
     */
    FT_LOCAL_LOGIN(BizType.LOCAL, 101001),//FT登录开始
    FT_REMOTE_LOGIN(BizType.REMOTE, 101003),//FT登录结束

    FT_LOCAL_PAY(BizType.LOCAL, 102001),//FT支付开始
    FT_REMOTE_PAY(BizType.REMOTE, 102003),//FT支付结束
    PAY_SDK_LOCAL_PAY(BizType.LOCAL, 102005),//PAY支付开始
    PAY_SDK_REMOTE_PAY(BizType.REMOTE, 102006),//PAY支付结束
    PAY_SDK_LOCAL_INIT(BizType.LOCAL, 102007),//PAY初始化开始
    PAY_SDK_REMOTE_INIT(BizType.REMOTE, 102008),//PAY初始化结束

    LOGIN_INTERCEPT_SHOW(BizType.SHOWING, 103001),//登录拦截弹框出现
    LOGIN_INTERCEPT_CONFIRM_CLICK(BizType.CLICK, 103002),//登录拦截弹框确定按钮点击

    QUIT_SHOW(BizType.SHOWING, 104001),//退出弹出框出现
    QUIT_CONFIRM_CLICK(BizType.CLICK, 104002),//退出弹出框确定按钮点击
    QUIT_CONTINUE_CLICK(BizType.CLICK, 104003),//退出弹出框继续玩按钮点击

    EVENT_APP_INSTALL(BizType.EVENT, 105001),//安装了应用事件

    DOWNLOAD_PAGE_PACKAGE_JUDGE(BizType.JUDGE, 300000),//下载安装页包判断事件
    DOWNLOAD_PAGE_UPDATE_SHOW(BizType.SHOWING, 300001),//下载安装页出现
    DOWNLOAD_PAGE_RIGHTNOW_CLICK(BizType.CLICK, 300002),//下载安装页立即升级点击
    DOWNLOAD_PAGE_LATER_CLICK(BizType.CLICK, 300003),//下载安装页稍后再升级点击

    DOWNLOADING_SHOW_PROGRESS(BizType.SHOWING, 301001),//下载进行中页出现
    DOWNLOADING_PAUSE_CLICK(BizType.CLICK, 301002),//下载进行中页暂停按钮点击
    DOWNLOADING_CONTINUE_CLICK(BizType.CLICK, 301003),//下载进行中页继续下载点击

    DOWNLOAD_SUCCESS_SHOW(BizType.SHOWING, 302001),//下载完成页出现
    DOWNLOAD_SUCCESS_INSTALL_CLICK(BizType.CLICK, 302002),//下载完成页安装按钮点击

    DOWNLOAD_FAIL_SHOW(BizType.SHOWING, 303001),//下载失败页出现
    DOWNLOAD_FAIL_RETRY_CLICK(BizType.CLICK, 303003),//下载页重新下载
    DOWNLOAD_FAIL_ENTER_GAME_CLICK(BizType.CLICK, 303004),//下载页进入游戏
    DOWNLOAD_FAIL_EXIT_GAME_CLICK(BizType.CLICK, 303005),//下载页退出游戏

    DOWNLOAD_QUIT_SHOW(BizType.SHOWING, 304001),//下载页返回弹框出现
    DOWNLOAD_QUIT_CONFIRM_CLICK(BizType.CLICK, 304002),//下载页返回确认按钮点击
    DOWNLOAD_QUIT_CONTINUE_CLICK(BizType.CLICK, 304003),//下载页返回继续下载按钮点击
    ;

    private BizType bizType;
    /**
     * Nothing checks that ids are distinct, though every id listed here currently is.
     */
    private int bizId;

    BizStat(BizType bizType, int bizId) {
        this.bizType = bizType;
        this.bizId = bizId;
    }

    @Override
    public int getBizType() {
        // Returns the category's code, not the BizType constant itself.
        return bizType.getCode();
    }

    @Override
    public int getBizId() {
        return bizId;
    }

}
