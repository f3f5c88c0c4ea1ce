/*
 * Names, renames and lists log files on disk. A path has the form
 * root/channelId/gameId/typeCode/epochMillis plus a suffix that encodes the file's state, and the
 * state changes only by renaming. markAsUploading, markAsReady and markAsFailed set .log.ing, .log
 * and .log.fail. The recover methods turn .log.tmp, .log.ing or .log.fail files back into .log.
 * New paths use external storage when it is mounted and the data log dir otherwise, while listing
 * scans both roots.
 */
package cn.dallevan.log;

import android.os.Environment;

import cn.dallevan.base.file.FilePath;
import cn.dallevan.base.log.LogType;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.DeviceUtil;
import cn.dallevan.base.utils.FileUtil;
import cn.dallevan.base.utils.persist.PersistStore;
import cn.dallevan.ftimpl.storage.StoragePaths;

import java.io.File;
import java.io.FileFilter;
import java.util.LinkedList;
import java.util.List;

public class LogFileManager {
	
	private static final String TMP_SUFFIX = ".log.tmp";
	
	private static final String ING_SUFFIX = ".log.ing";
	
	private static final String FAIL_SUFFIX = ".log.fail";
	
	private static final String LOG_SUFFIX = ".log";

	public LogFileManager() {
	}

	public boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 *  为log文件重命名，添加新的后缀
	 *
	 * */
	private String buildRenamedPath(File file, String suffix) {
		String fileName = file.getName();
		// Cuts at the first dot, so "1464005449851.log.tmp" becomes "1464005449851" before the new
		// suffix is added. A name that starts with a dot keeps its whole name.
		int dotIndex = fileName.indexOf(".");
		if (dotIndex >0) {
			//example something like `1464005449851.log.tmp`
			fileName = fileName.substring(0, dotIndex);
		}

		FilePath newPath = new FilePath(file.getParent()).appendPath(fileName + suffix);
		return newPath.toString();
	}

	private File renameWithSuffix(File file, String suffix) {
		// A null, missing or non-file argument returns null. Otherwise the method returns a File
		// for the target path built from the suffix.
		if (file == null || !file.isFile() || !file.exists()) {
			Check.d(false, file);
			return null;
		}

		String newPath = buildRenamedPath(file, suffix);
		File newFile = new File(newPath);
		file.renameTo(newFile);
		return newFile;
	}
	
	private FilePath appendChannelAndGameDir(FilePath path) {
		// Missing stored values default to "unknow" and 0, so files land under unknow/0 until
		// those values are set.
		String channelId = PersistStore.getValueOrDefault("ft_channel_id", "unknow");
		String gameId = String.valueOf(PersistStore.getValueOrDefault("ft_game_id", Integer.valueOf(0)).intValue());

		return path.appendPath(channelId).appendPath(gameId);
	}

	private FilePath getBaseLogDir() {
		FilePath path ;
		// The root depends on the mount state at call time, so files can end up under either root;
		// listLogFiles therefore checks both.
		if (isExternalStorageMounted()) {
			path = new FilePath(StoragePaths.externalLogDir);
		}
		else {
			path = new FilePath(StoragePaths.dataLogDir);
		}

		return path;
	}
	/**
	 * 为日志生成默认的文件路径，格式为
	 * rootDir/channelId/gameId/type/epochMillis.log.tmp
	 *
	 * */
	public FilePath createLogPath(LogType logType) {
		FilePath path = getBaseLogDir();

		// For example, type code 3 at time 1464005449851 gives
		// root/channel/game/3/1464005449851.log.tmp.
		return appendChannelAndGameDir(path)
				.appendPath(String.valueOf(logType.getCode()))
				.appendPath(DeviceUtil.getCurrentTime() + TMP_SUFFIX);
	}

	public File markAsUploading(File file) {
		return renameWithSuffix(file, ING_SUFFIX);
	}

	public File markAsReady(File file) {
		return renameWithSuffix(file, LOG_SUFFIX);
	}

	public File markAsFailed(File file) {
		return renameWithSuffix(file, FAIL_SUFFIX);
	}

	/**
	 * Directories are judged by name: only a numeric type code whose LogType needs upload passes,
	 * and any exception, such as one from a non-numeric name, rejects the directory. Files are
	 * judged by suffix.
	 */
	private class LogFileFilter implements FileFilter {

		private String suffix;

		public LogFileFilter(String suffix) {
			this.suffix = suffix;
		}

		@Override
		public boolean accept(File path) {
			if (path.isDirectory()) {
				String strLogType = path.getName();
				try {
					int logType = Integer.valueOf(strLogType);
					if (!LogType.getEnum(logType).isNeedUpload()) {
						return false;
					}
				} catch (Exception e) {
					return false;
				}

				return true;
			}

			// endsWith keeps the states apart: "1.log.tmp" does not end with ".log", so listing
			// ready logs excludes temp, uploading and failed files.
			return path.getName().endsWith(suffix);
		}
	}

	/**
	 * 根据可用的存储路径，列出目标文件
	 *
	 * */
	private List<File> listLogFiles(String suffix) {
		List<File> result = new LinkedList<>();

		//TODO 如果channelId gameId 会变 还有这里的代码，不能保证能够加载到所有文档
		LogFileFilter filter = new LogFileFilter(suffix);
		// When mounted, the external root is scanned first, then the data root, and both add to
		// the same list.
		if (isExternalStorageMounted()) {
			FilePath path = new FilePath(StoragePaths.externalLogDir);
			File folder = new File(appendChannelAndGameDir(path).toString());
			if (folder.exists()) {
				FileUtil.listFiles(folder, result, filter);
			}
		}

		FilePath path = new FilePath(StoragePaths.dataLogDir);
		File folder = new File(appendChannelAndGameDir(path).toString());
		if (folder.exists()) {
			FileUtil.listFiles(folder, result, filter);
		}

		return result;
	}

	public List<File> listReadyLogs() {
		return listLogFiles(LOG_SUFFIX);
	}

	public List<File> listUploadingLogs() {
		return listLogFiles(ING_SUFFIX);
	}

	/**
	 * Renames each .log.ing file found under either root back to .log.
	 */
	public void recoverUploadingLogs() {
		List<File> files = listLogFiles(ING_SUFFIX);
		for (File file: files) {
			renameWithSuffix(file, LOG_SUFFIX);
		}
	}

	public void recoverFailedLogs() {
		List<File> files = listLogFiles(FAIL_SUFFIX);
		for (File file: files) {
			renameWithSuffix(file, LOG_SUFFIX);
		}
	}

	public void recoverTempLogs() {
		List<File> files = listLogFiles(TMP_SUFFIX);
		for (File file: files) {
			renameWithSuffix(file, LOG_SUFFIX);
		}
	}

}
