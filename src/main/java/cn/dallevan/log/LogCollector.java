package cn.dallevan.log;

import cn.dallevan.base.log.ILogCollector;
import cn.dallevan.base.log.LogType;
import cn.dallevan.base.utils.Check;
import cn.dallevan.log.model.LogEntry;
import cn.dallevan.log.model.MethodLog;
import cn.dallevan.log.model.StatLog;
import cn.dallevan.log.cache.LogBuffer;
import cn.dallevan.log.cache.LogCache;
import cn.dallevan.log.upload.CacheUploader;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Backend implementation of ILogCollector.
 * Collected logs are dispatched by log type,
 * each log type has it's own buffer.
 */
public class LogCollector implements ILogCollector {
	
	private static class InstanceHolder{
		private static LogCollector INSTANCE = new LogCollector();
	}
	
	public static LogCollector getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	private final CacheUploader uploader;
	
	private Map<LogType, LogBuffer> logCaches;
	
	/**
	 * Files are prepared asynchronously before the buffers are created, using the same file
	 * manager for naming.
	 */
	private LogCollector() {
		LogFileManager naming = new LogFileManager();
		LogBuffer.initFilesAsync(naming);
		
		Map<LogType, LogBuffer> map = new HashMap<LogType, LogBuffer>();
		map.put(LogType.CRASH_LOG, new LogBuffer(LogType.CRASH_LOG, naming));
		map.put(LogType.ERROR_LOG, new LogBuffer(LogType.ERROR_LOG, naming));
		map.put(LogType.STAT_LOG, new LogBuffer(LogType.STAT_LOG, naming));
		// The map is fixed to the three supported types, which dispatch relies on when calling
		// get.
		logCaches = Collections.unmodifiableMap(map);
		
		uploader = new CacheUploader(new LogCache() {
			@Override
			public void push(LogEntry log) {
				dispatch(log);
			}
			
			@Override
			public void flush() {
				flushCaches();
			}
		}, naming);
	}

	private boolean dispatch(LogEntry log) {
		if (log == null) {
			return false;
		}
		
		// Known types that are not uploaded fall to the default branch and are dropped; a code that
		// no LogType has gives null, on which the switch throws.
		LogType type = LogType.getEnum(log.type);
		switch (type) {
		case CRASH_LOG:
		case ERROR_LOG:
		case STAT_LOG:
			// Entries are stored as JSON lines and read back later by LogCodec.fromJson.
			logCaches.get(type).push(LogCodec.toJson(log));
			return true;
		default:
			Check.d(false, "Invalid log type:" + type);
			return false;
		}
	}

	private void flushCaches() {
		Collection<LogBuffer> caches = logCaches.values();
		for (LogBuffer cache : caches) {
			cache.flush();
		}
	}

	/**
	 * Starts the buffers and uploader and fires one upload at once.
	 */
	public void start() {
		Collection<LogBuffer> caches = logCaches.values();
		for (LogBuffer cache : caches) {
			cache.start();
		}
		
		uploader.start();
		uploader.onTimer();
	}
	
	@Override
	public void stat(int bizId, int bizType, int bizRespCode, int bizResult, Map<String, String> ext) {
		dispatch(StatLog.create(bizRespCode, bizType, bizResult, bizId, ext));
	}
	
	@Override
	public void error(String content, String clazz, String method) {
		dispatch(MethodLog.create(LogType.ERROR_LOG.getCode(), content, clazz, method));
	}
	
	@Override
	public void crash(String content, String clazz, String method) {
		dispatch(MethodLog.create(LogType.CRASH_LOG.getCode(), content, clazz, method));
	}
	
	/**
	 * The uploader is stopped before flushing, so no upload runs on half-flushed buffers.
	 */
	@Override
	public void exit() {
		uploader.stop();
		
		flushCaches();
	}
}
