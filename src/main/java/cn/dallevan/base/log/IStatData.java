package cn.dallevan.base.log;

/**
 * 业务统计信息
 */
public interface IStatData {
    /**
     * 获取业务id
     */
    int getBizId();

    /**
     * 获取业务类型
     */
    int getBizType();
}
