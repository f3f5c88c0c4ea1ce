/*
 * Treats a FilePath as a file on local storage, with input and output streams, delete, exists and
 * rename. The stream openers report failure by returning null and logging a warning rather than
 * throwing. rename swaps in the new path only after the move succeeds.
 */
package cn.dallevan.base.file;

import cn.dallevan.base.log.LogHelper;
import cn.dallevan.base.stream.InputStreamable;
import cn.dallevan.base.stream.OutputStreamable;
import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.utils.Check;
import cn.dallevan.base.utils.FileUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalFile implements InputStreamable, OutputStreamable {

    protected FilePath path;

    public LocalFile(FilePath path) {
        this.path = path;

        Check.d(this.path != null);
    }

    public void delete() {
        FileUtil.deleteIfExist(path);
    }

    public boolean exists() {
        return FileUtil.exist(path);
    }

    public boolean rename(String newPath) {
        if(newPath == null) {
            return false;
        }

        // Same text means there is nothing to move, because FilePath.equals compares a String with
        // the path text.
        if(path.equals(newPath)) {
            return true;
        }

        // tmp is a cleared copy that is refilled, so the old path object is untouched. A newPath
        // without a leading separator gets one put in front by FilePath's append.
        FilePath tmp = new FilePath(path).clear().appendPath(newPath);

        // The target's parent folder is made first, and if that fails both the file and the path
        // stay as they were.
        if(!FileUtil.ensureFolder(tmp.getParentPath())) {
            return false;
        }

        boolean result = new File(path.toString()).renameTo(new File(tmp.toString()));
        if(result) {
            path = tmp;
            return true;
        }

        return false;
    }

    public boolean rename(FilePath newPath) {
        if(newPath == null) {
            return false;
        }

        return rename(newPath.toString());
    }

    public FilePath getPath() {
        return path;
    }

    public File toFile() {
        return new File(path.toString());
    }

    @Override
    public InputStream toInputStream() {
        InputStream inputStream = null;

        // A missing file gives null without trying to open it.
        if(!exists()) {
            return inputStream;
        }

        try {
            inputStream = StreamUtil.createInputStream(path.toString());
        } catch(Throwable e) {
            LogHelper.w("File " + path + " doesn't exist.");
        }

        return inputStream;
    }

    private OutputStream openOutput(boolean append) {
        // The parent folder is created before opening, so writing to a new nested path can work,
        // and a failure here returns null.
        if(!FileUtil.ensureFolder(path.getParentPath())) {// 创建文件夹
            LogHelper.w("Create OutputStream of " + path + " failed, because of ensuring folder.");
            return null;
        }

        OutputStream outputStream = null;
        try {
            outputStream = StreamUtil.createOutputStream(path.toString(), append);
        } catch(Throwable e) {
            LogHelper.w("Create OutputStream of " + path + " failed.");
        }

        return outputStream;
    }

    @Override
    public OutputStream toAppendOutputStream() {
        return openOutput(true);
    }

    @Override
    public OutputStream toOutputStream() {
        return openOutput(false);
    }

    @Override
    public String toString() {
        return path.toString();
    }

}
