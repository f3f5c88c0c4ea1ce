/*
 * Static logging helper that prints to the Android log under a combined tag and forwards errors,
 * crashes, exit requests and business statistics to one settable ILogCollector. Messages go from
 * the public v, d, i, w, e and ex methods through log and print. Debug and verbose output appears
 * only after openDebug. Errors and crashes reach the collector even while debug is off, prefixed
 * with the caller found by walking the stack past LogHelper's own frames. Statistics go through a
 * reusable per-thread StatBuilder obtained from stat, whose result, code and extras are cleared by
 * begin or after send.
 */
package cn.dallevan.base.log;

import android.util.Log;

import cn.dallevan.base.utils.CollectionUtil;
import cn.dallevan.base.utils.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

/**
 * 日志打印和收集工具类
 */
public class LogHelper {
    private static final String TAG = "FlySDK";
    /**
     * Shared by all threads; while it is null, error, crash, exit and stat reports are dropped and
     * only printing happens.
     */
    private static ILogCollector collector;
    /**
     * Gates debug and verbose printing and the printing done by e and ex; info and warning print
     * regardless of it.
     */
    private static boolean debugEnabled = false;

    /**
     * 设置收集器
     */
    public static void setLogCollector(ILogCollector logCollector) {
        LogHelper.collector = logCollector;
    }

    /**
     * 打开debug开关
     */
    public static void openDebug() {
        LogHelper.debugEnabled = true;
    }

    /**
     * 关闭debug开关
     */
    public static void closeDebug() {
        LogHelper.debugEnabled = false;
    }

    private static void log(LogType type, String tag, String message) {
        // Messages that StringUtil.visible rejects are dropped before any tag is built.
        if (!StringUtil.visible(message)) {
            return;
        }

        // 输出
        print(type, tag, message);
    }

    private static void print(LogType logType, String tag, String text) {
        // 拼接标签; without one the SDK's own tag is used
        if (!StringUtil.isEmpty(tag)) {
            // Example: tag "Net" becomes "FlySDK(Net)", while a null or empty tag gives plain
            // "FlySDK".
            tag = TAG + "(" + tag + ")";
        } else {
            tag = TAG;
        }

        // 输出
        switch (logType) {
            // Crash and error share Log.e; STAT_LOG has no case here, so a stat type would print
            // nothing.
            case CRASH_LOG:
            case ERROR_LOG:
                Log.e(tag, text);
                break;
            case WARNING_LOG:
                Log.w(tag, text);
                break;
            case DEBUG_LOG:
                if (debugEnabled) {
                    Log.d(tag, text);
                }
                break;
            case INFO_LOG:
                Log.i(tag, text);
                break;
            case VERBOSE_LOG:
                if (debugEnabled) {
                    Log.v(tag, text);
                }
                break;
        }
    }

    public static void v(String msg) {
        v(null, msg);
    }

    public static void v(String tag, String msg) {
        log(LogType.VERBOSE_LOG, tag, msg);
    }

    public static void d(String tag, String msg) {
        log(LogType.DEBUG_LOG, tag, msg);
    }

    public static void d(String msg) {
        d(null, msg);
    }

    public static void i(String tag, String msg) {
        log(LogType.INFO_LOG, tag, msg);
    }

    public static void i(String msg) {
        i(null, msg);
    }

    public static void w(String tag, String msg) {
        log(LogType.WARNING_LOG, tag, msg);
    }

    public static void w(String msg) {
        w(null, msg);
    }

    public static void e(String tag, String msg) {
        if (!StringUtil.visible(msg)) {
            return;
        }

        // Unlike log, printing here depends on debugEnabled, so with debug off an error does not
        // print but is still collected below.
        if (debugEnabled) {
            print(LogType.ERROR_LOG, tag, msg);
        }

        if (LogHelper.collector == null) {
            return;
        }

        // 收集错误日志
        msg = getCallerLocation() + msg.replaceAll("\n", "<br>");
        // Each lookup captures the stack again, and the caller index still lands on the same frame
        // because every LogHelper frame is skipped.
        collector.error(msg, getCallerClassName(), getCallerMethodName());
    }

    public static void e(String msg) {
        e(null, msg);
    }

    /**
     * 打印异常,并收集
     */
    public static void ex(Throwable e) {
        if (e == null) {
            return;
        }

        // The text holds the top trace and then each nested cause's trace.
        String exMsg = getStackTraceString(e);

        // 搜集异常日志
        if (debugEnabled) {
            // A null tag means the plain SDK tag is used.
            print(LogType.CRASH_LOG, null, exMsg);
        }

        if (collector == null) {
            return;
        }

        // Only the collected copy gets <br> in place of newlines; the printed copy keeps its line
        // breaks.
        exMsg = exMsg.replaceAll("\n", "<br>");
        collector.crash(exMsg, getCallerClassName(), getCallerMethodName());
    }


    /**
     * 发送退出请求
     */
    public static void exit() {
        if (collector == null) {
            return;
        }
        collector.exit();
    }

    /**
     * 业务发送成功的日志
     *
     * @param bizStat 业务统计信息
     */
    public static void statSucc(IStatData bizStat) {
        // Reuses this thread's builder, so a response code or extras set earlier on this thread
        // without a send go out with this report.
        stat(bizStat).markSuccess().send();
    }

    /**
     * 业务发送失败的日志
     *
     * @param bizStat 业务统计信息
     */
    public static void statFail(IStatData bizStat) {
        stat(bizStat).markFail().send();
    }

    /**
     * 日志记录使用的ThreadLocal
     */
    @SuppressWarnings("ConstantConditions")
    private final static ThreadLocal<StatBuilder> statHolder = new
            ThreadLocal<StatBuilder>();

    /**
     * 创建一个日志记录Builder
     */
    public static StatBuilder stat(IStatData bizStat) {
        // 创建ThreadLocal
        StatBuilder stat = statHolder.get();
        // The first call on a thread creates the builder; later calls rebind only id and type and
        // keep result, code and extras until begin or send clears them.
        if (stat == null) {
            stat = new StatBuilder(bizStat);
            statHolder.set(stat);
        } else {
            stat.bind(bizStat);
        }
        return stat;
    }

    /**
     * 日志StatModel的构造类
     */
    public static class StatBuilder {
        int bizId;
        int bizType;
        /**
         * Defaults are SUCCESS, response code 0 and no extras, the same values reset restores.
         */
        BizResult result = BizResult.SUCCESS;
        int resCode = 0;
        Map<String, String> extras;

        private StatBuilder(IStatData data) {
            bind(data);
        }

        /**
         * 绑定一个业务统计信息
         */
        private StatBuilder bind(IStatData data) {
            // data must be non-null; its id and type are read here, once, not at send time.
            this.bizId = data.getBizId();
            this.bizType = data.getBizType();
            return this;
        }

        /**
         * Starts a fresh stat: clears the result, response code and extras left from earlier
         * calls on this thread.
         */
        public StatBuilder begin() {
            reset();
            return this;
        }

        /**
         * 标记网络错误: an exception result with response code -1
         */
        public StatBuilder networkError() {
            // Example: after networkError() the result is EXCEPTION and resCode is -1.
            return markException().setResCode(-1);
        }

        /**
         * 标记业务执行成功
         */
        public StatBuilder markSuccess() {
            this.result = BizResult.SUCCESS;
            return this;
        }

        /**
         * 标记业务执行失败
         */
        public StatBuilder markFail() {
            this.result = BizResult.FAIL;
            return this;
        }

        /**
         * 标记业务异常
         */
        public StatBuilder markException() {
            this.result = BizResult.EXCEPTION;
            return this;
        }

        /**
         * 设置业务响应码
         */
        public StatBuilder setResCode(int resCode) {
            this.resCode = resCode;
            return this;
        }

        /**
         * 添加拓展信息
         */
        public StatBuilder putAllExtras(Map<String, String> ext) {
            // On first use ext is copied into a new HashMap, so later changes to the caller's map
            // do not reach this builder; on a repeated key the value from ext wins.
            if (CollectionUtil.isEmpty(ext)) {
                return this;
            }
            if (extras == null) {
                extras = new HashMap<String, String>(ext);
            } else {
                extras.putAll(ext);
            }
            return this;
        }

        /**
         * 添加一条拓展信息
         */
        public StatBuilder putExtra(String key, String val) {
            // Empty keys are ignored; a null value is stored as it is.
            if (StringUtil.isEmpty(key)) {
                return this;
            }
            if (extras == null) {
                extras = new HashMap<String, String>();
            }
            extras.put(key, val);
            return this;
        }

        /**
         * 发送日志
         */
        public void send() {
            if (LogHelper.collector == null) {
                return;
            }
            try {
                // Any Exception from the collector is ignored, and the finally block clears state
                // either way, so the next report on this thread starts from the defaults.
                collector.stat(bizId, bizType, resCode, result.getCode(), extras);
            } catch (Exception e) {
            } finally {
                reset();
            }
        }

        /**
         * 重置状态
         */
        private void reset() {
            this.result = BizResult.SUCCESS;
            this.resCode = 0;
            // The map is dropped rather than cleared, so a map already passed to the collector is
            // not changed by later puts, which build a new one.
            this.extras = null;
        }
    }

    /**
     * 获取调用的类名字
     */
    private static String getCallerClassName() {
        StackTraceElement[] stackTraceElement = Thread.currentThread()
                .getStackTrace();
        return stackTraceElement[getCallerIndex(stackTraceElement)].getClassName();
    }

    /**
     * 获取调用日志的方法名称
     */
    private static String getCallerMethodName() {
        StackTraceElement[] stackTraceElement = Thread.currentThread()
                .getStackTrace();
        return stackTraceElement[getCallerIndex(stackTraceElement)].getMethodName();
    }

    /**
     * The frame that called e or ex: the first one after LogHelper's own frames, however many
     * overload hops and stack capture frames come before it.
     */
    private static int getCallerIndex(StackTraceElement[] stack) {
        // Example: for frames [Thread.getStackTrace, LogHelper.getCallerIndex,
        // LogHelper.getCallerClassName, LogHelper.ex, App.run], the first loop stops at 1, the
        // second at 4, and App.run is returned.
        int i = 0;
        while (!stack[i].getClassName().equals(LogHelper.class.getName())) {
            i++;
        }
        while (stack[i].getClassName().equals(LogHelper.class.getName())) {
            i++;
        }
        return i;
    }

    /**
     * 获取调用的类名字和行
     */
    private static String getCallerLocation() {
        // Builds a prefix such as "[LoginActivity.onCreate#42]": the simple class name, the method
        // and the line number of the calling frame.
        StackTraceElement[] stackTraceElement = Thread.currentThread()
                .getStackTrace();
        StackTraceElement el = stackTraceElement[getCallerIndex(stackTraceElement)];
        String className = el.getClassName();
        StringBuffer sb = new StringBuffer();
        // Only the part after the last dot is kept; for a class with no package lastIndexOf gives
        // -1, so the whole name is used.
        sb.append("[")
                .append(className.substring(className.lastIndexOf('.') + 1))
                .append(".").append(el.getMethodName())
                .append("#").append(el.getLineNumber())
                .append("]");
        return sb.toString();
    }

    private static String getStackTraceString(Throwable ex) {
        // A null throwable yields an empty string.
        if (ex == null) {
            return "";
        }
        Writer writer = new StringWriter();
        PrintWriter pWriter = null;
        try {
            pWriter = new PrintWriter(writer);
            // 异常
            ex.printStackTrace(pWriter);
            // cause
            Throwable cause = ex.getCause();
            while (cause != null) {
                // Walks the cause chain until getCause returns null, appending each cause's trace
                // in turn.
                cause.printStackTrace(pWriter);
                cause = cause.getCause();
            }
        } catch (Throwable t) {
            // A failure while writing goes to standard error, and whatever was written so far is
            // still returned.
            t.printStackTrace();
        } finally {
            if (pWriter != null) {
                // Closing also closes the StringWriter, whose text can still be read afterwards.
                pWriter.close();
            }
        }
        return writer.toString();
    }

}
