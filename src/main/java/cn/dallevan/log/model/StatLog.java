/*
 * A statistics record whose type is always the STAT_LOG code.
 */
package cn.dallevan.log.model;

import cn.dallevan.base.log.LogType;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.base.utils.persist.PersistStore;

import java.util.Map;
import java.util.Set;

public class StatLog extends LogEntry {
    private static final String bizIdKey = "bizId";

    public StatLog() {
        super(LogType.STAT_LOG.getCode());
    }

    /**
     * Newlines in each value are replaced by <br>, and this is done in the caller's own map,
     * before the map is stored under ext as JSON. A null map stores an empty string instead.
     */
    public LogEntry putExt(Map<String, String> ext) {
        if (ext != null) {
            Set<Map.Entry<String, String>> entries = ext.entrySet();
            for (Map.Entry<String, String> e : entries) {
                String val = e.getValue().replaceAll("\n", "<br>");
                e.setValue(val);
            }

            put("ext", GsonUtil.gson().toJson(ext));
        } else {
            put("ext", "");
        }

        return this;
    }

    /**
     * The defaults come first, and then each biz number goes in as a decimal string. For example,
     * bizId 42 is stored as "42", along with platform android and the stored user id.
     */
    public static StatLog create(int bizRespCode, int bizType, int bizResult, int bizId, Map<String, String> ext) {
        StatLog log = new StatLog();
        log.fillDefaults();
        log.put(bizIdKey, String.valueOf(bizId))
            .put("platform", "android")
            .put("ftUserId", PersistStore.getValueOrDefault("ft_user_id", ""))
            .put("bizType", String.valueOf(bizType))
            .put("bizResult", String.valueOf(bizResult))
            .put("bizRespCode", String.valueOf(bizRespCode));
        log.putExt(ext);

        return log;
    }
}
