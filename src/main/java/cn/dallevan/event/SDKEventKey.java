/*
 * Event ids 0x01 to 0x0B that FTAdapter publishes for init, login, logout, pay, exit and call
 * results; ChannelEventReceiver loads all of these values through ConstantReader as its set of
 * known keys.
 */
package cn.dallevan.event;

/**
 * 该类集合了支持的所有回调
 *
 */
public class SDKEventKey {

    public static final int ON_INIT_SUCC = 0x01;

    public static final int ON_INIT_FAILED = 0x02;

    /**
     * 登陆成功与否的回调.
     */
    public static final int ON_LOGIN_SUCC = 0x03;

    public static final int ON_LOGIN_FAILED = 0x04;

    public static final int ON_LOGOUT = 0x05;


    public static final int ON_PAY_SUCC = 0x06;

    public static final int ON_PAY_FAILED = 0x07;

    public static final int ON_EXIT_CONFIRMED = 0x08;

    public static final int ON_EXIT_CANCELED = 0x09;

    public static final int ON_CALL_SUCC = 0x0A;

    public static final int ON_CALL_FAILED = 0x0B;
}
