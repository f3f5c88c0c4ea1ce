/*
 * Appends byte lines to one file at a time through a buffered append stream, ending each with a
 * newline, and keeps a byte count that starts from the file's size when it is opened. A caller
 * checks projectedLength before each write to see whether a line would push the file past its
 * limit, switches files with open(file), and calls open(null) at the end to release the stream.
 */
package cn.dallevan.log.cache;

import cn.dallevan.base.file.FilePath;
import cn.dallevan.base.file.LocalFile;
import cn.dallevan.base.stream.StreamUtil;
import cn.dallevan.base.utils.Check;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.OutputStream;

/*
 * Appends log lines to a file; each line ends with \n.
 */
public class LogFileWriter {
    private static final byte[] newline = "\n".getBytes();
    private static final int newlineLength = newline.length;

    private FilePath file;
    private OutputStream output;
    private long bytesWritten;

    public LogFileWriter(LocalFile filePath) {
        open(filePath);
    }

    // Return file length if appending would happen.
    public long projectedLength(byte[] log) {
        // Nothing is written here; with 8000 bytes counted and a 200-byte line plus the 1-byte
        // newline, the result is 8201.
        return bytesWritten + log.length + newlineLength;
    }

    public boolean write(byte[] log) {
        if (output == null) {
            return false;
        }

        if (StreamUtil.write(log, output)
                && StreamUtil.write(newline, output)) {

            // The count only advances when both the line and the newline writes succeed.
            bytesWritten = projectedLength(log);
            return true;
        }

        return false;
    }

    public void open(LocalFile filePath) {
        // Any previous stream is handed to StreamUtil.close first, so reopening never leaves two
        // streams on this writer.
        StreamUtil.close(output);

        if (filePath != null) {
            OutputStream os = filePath.toAppendOutputStream();
            if (os != null) {
                file = filePath.getPath();
                // Starting from the existing length makes the count cover the whole file, not just
                // this writer's own appends.
                bytesWritten = new File(file.toString()).length();
                output = new BufferedOutputStream(os);
            } else {
                Check.d(false);
            }
        } else {
            bytesWritten = 0;
            output = null;
            file = null;
        }
    }

    @Override
    public String toString() {
        String ret = "{";
        ret += "path:" + file.toString() + "\n";
        ret += "len:" + bytesWritten + "\n";
        ret += "}";
        return ret;
    }
}
