/*
 * Channel login and payment statistics, each pairing a business category with a fixed business id,
 * for use with LogHelper.stat, statSucc or statFail.
 */
package cn.dallevan.base.log.channel;

import cn.dallevan.base.log.BizType;
import cn.dallevan.base.log.IStatData;

/**
 * 渠道模块的业务统计
 */
public enum ChannelBizStat implements IStatData {
    /**
     * 本地登录
     */
    LOCAL_LOGIN(BizType.LOCAL, 101002),
    /**
     * 远程登录
     */
    REMOTE_LOGIN(BizType.REMOTE, 101004),

    FT_LOCAL_PAY(BizType.LOCAL, 102001),
    /**
     * 本地支付
     */
    LOCAL_PAY(BizType.LOCAL, 102002),
    /**
     * 远程支付
     */
    REMOTE_PAY(BizType.REMOTE, 102004);
    private BizType bizType;
    private int bizId;

    /**
     * 构造方法
     *
     * @param bizType 业务类型
     * @param bizId   业务id
     */
    ChannelBizStat(BizType bizType, int bizId) {
        this.bizType = bizType;
        this.bizId = bizId;
    }

    @Override
    public int getBizId() {
        return bizId;
    }

    @Override
    public int getBizType() {
        // Reports the category's numeric code rather than the enum itself, so REMOTE_PAY gives
        // type 4 with id 102004.
        return bizType.getCode();
    }
}
