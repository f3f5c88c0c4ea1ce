/*
 * A log of one method call: create adds the shared defaults, then stores the class, method and
 * content under claz, method and content.
 */
package cn.dallevan.log.model;

public class MethodLog extends LogEntry {
    public MethodLog() {
        super();
    }

    public MethodLog(int logType) {
        super(logType);
    }

    public static MethodLog create(int logType, String content, String clz, String method) {
        MethodLog methodLog = new MethodLog(logType);
        methodLog.fillDefaults();
        methodLog.put("claz", clz).put("method", method).put("content", content);
        return methodLog;
    }
}
