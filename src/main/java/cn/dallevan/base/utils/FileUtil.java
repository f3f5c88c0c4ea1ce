package cn.dallevan.base.utils;

import cn.dallevan.base.file.FilePath;

import java.io.File;
import java.io.FileFilter;
import java.util.List;

public class FileUtil {

    public static boolean exist(FilePath path) {
        return exist(path.toString());
    }

    public static boolean exist(String path) {
        return new File(path).exists();
    }

    public static void deleteIfExist(FilePath path) {
        deleteIfExist(path.toString());
    }

    public static void deleteIfExist(String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Creates the folder and its parents; true when it exists afterwards. "" is the root of an
     * absolute path (the parent of "/a"), so it counts as present.
     */
    public static boolean ensureFolder(String folder) {
        if (StringUtil.isEmpty(folder)) {
            return true;
        }
        File file = new File(folder);
        return file.mkdirs() || file.isDirectory();
    }

    /**
     * Adds to out every file the filter accepts, descending into the folders it accepts.
     */
    public static void listFiles(File folder, List<File> out, FileFilter filter) {
        File[] files = folder.listFiles(filter);
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                listFiles(file, out, filter);
            } else {
                out.add(file);
            }
        }
    }
}
