/*
 * Converts log entries to and from text. toBatch packs a list into a LogStructure with two parts:
 * one line per entry made of the backtick-separated type and values, and a map from each type to
 * its backtick-joined key names. toJson and fromJson handle single entries as JSON. fromJson picks
 * StatLog or MethodLog from the numeric "type" field.
 */
package cn.dallevan.log;

import cn.dallevan.base.gson.JsonElement;
import cn.dallevan.base.gson.JsonObject;
import cn.dallevan.base.log.LogType;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.CollectionUtil;
import cn.dallevan.base.utils.GsonUtil;
import cn.dallevan.log.model.LogEntry;
import cn.dallevan.log.model.LogStructure;
import cn.dallevan.log.model.MethodLog;
import cn.dallevan.log.model.StatLog;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LogCodec {

	private static final String NEWLINE = "\n";
	
	private static final String SEPARATOR = "`";

	/**
	 * Appends a separator after each key and then trims the last one, so [a, b] gives "a`b".
	 */
	private static String joinKeys(Collection<String> keys) {
		StringBuilder sb = new StringBuilder();
		for (String key : keys) {
			sb.append(key).append(SEPARATOR);
		}

		sb.setLength(sb.length() - 1);

		return sb.toString();
	}

	
	private static Map<String, String> buildKeyMap(List<LogEntry> logs) {
		if (logs == null || logs.isEmpty()) {
			return Collections.emptyMap();
		}

		HashMap<String, String> keyMap = new HashMap<>();

		for (LogEntry log : logs) {
			// Entries of the same type overwrite each other, so the map holds one key list per
			// type, taken from the last entry of that type.
			keyMap.put(log.getType(), joinKeys(log.keys()));
		}

		return keyMap;
	}

	/**
	 * type`value1`value2`...
	 *
	 * */
	private static StringBuilder appendRecord(StringBuilder builder, LogEntry log) {
		// A null entry adds nothing here, but appendRecords still writes its newline, which leaves
		// a blank line.
		if (log == null) {
			return builder;
		}

		builder.append(log.getType()).append(SEPARATOR);
		Collection<String> values = log.values();

		Check.d(!values.isEmpty());

		for (String val : values) {
			builder.append(val).append(SEPARATOR);
		}

		// Removes the separator after the last value, so type 1 with values x and y gives "1`x`y".
		builder.setLength(builder.length() - 1);

		return builder;
	}

	private static StringBuilder appendRecords(StringBuilder builder, List<LogEntry> logs) {
		if (logs == null || logs.isEmpty()) {
			return builder;
		}

		for (LogEntry log : logs) {
			appendRecord(builder, log);
			builder.append(NEWLINE);
		}

		// Trims the final newline so the records are newline-joined with no trailing newline.
		builder.setLength(builder.length() - 1);

		return builder;
	}

	public static LogStructure toBatch(List<LogEntry> logs) {
		if (CollectionUtil.isEmpty(logs)) {
			return null;
		}

		LogStructure structure = new LogStructure();
		StringBuilder sb = new StringBuilder();
		structure.contentType = 2;
		structure.logValue = appendRecords(sb, logs).toString();
		structure.logKey = buildKeyMap(logs);

		return structure;
	}
	

	public static String toJson(LogEntry log) {
		return GsonUtil.gson().toJson(log);
	}
	
	public static LogEntry fromJson(String jsonLine){
		Class<? extends LogEntry> clazz;
		
		JsonObject json = GsonUtil.toJsonObject(jsonLine);
		if (json == null) return null;
		
		JsonElement jsonLogType = json.get("type");
		if (jsonLogType == null) return null;
		
		// A type field that is not an integer yields null.
		int type = 0;
		try {
			type = jsonLogType.getAsInt();
		} catch (Exception e) {
			Check.d(e);
			return null;
		}

		// Stat codes decode as StatLog, and error and crash codes both decode as MethodLog; any
		// other code yields null.
		if (LogType.STAT_LOG.getCode() == type) {
			clazz = StatLog.class;
		}
		else if (LogType.ERROR_LOG.getCode() == type
				|| LogType.CRASH_LOG.getCode() == type) {
			clazz = MethodLog.class;
		}
		else {
			Check.d(false);
			return null;
		}
		
		try {
			return GsonUtil.gson().fromJson(json, clazz);
		} catch (Exception e) {
			Check.d(e);
		}
		
		return null;
	}

}
