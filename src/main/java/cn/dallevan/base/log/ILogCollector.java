package cn.dallevan.base.log;

import java.util.Map;

/**
 * 日志收集接口
 *
 */
public interface ILogCollector {

    /**
     * 业务数据统计
     *
     * @param bizId   业务id
     * @param bizType 业务类型
     * @param resCode 业务响应码
     * @param result  业务结果
     * @param extras  扩展信息
     */
    void stat(int bizId, int bizType, int resCode, int result, Map<String, String> extras);

    /**
     * 错误日志收集
     *
     * @param msg    错误信息
     * @param clazz  错误发生所在的类
     * @param method 错误发生所在的方法
     */
    void error(String msg, String clazz, String method);

    /**
     * 异常信息搜集
     *
     * @param msg    异常信息
     * @param clazz  异常发生所在的类
     * @param method 异常发生所在的方法
     */
    void crash(String msg, String clazz, String method);

    /**
     * 发送退出请求
     */
    void exit();

}
