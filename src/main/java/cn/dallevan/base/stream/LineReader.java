/*
 * Reads text line by line and passes each line, with its zero-based row number, to a Callback
 * until the input ends or the callback returns true to stop. The File, path and InputStream
 * overloads all lead to the InputStreamReader overload. That overload wraps the reader in a
 * buffer, closes it when reading ends and then calls onDone.
 */
package cn.dallevan.base.stream;

import cn.dallevan.base.utils.Check;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LineReader {
    private static final int BUFFER_SIZE = 1024;

    public interface Callback {
        boolean onLine(String line, int rowIndex);

        void onDone();
    }

    /**
     * A missing file is printed and yields false, and onDone is not called, because the core
     * overload is never reached.
     */
    public boolean read(File f, LineReader.Callback callback) {
        boolean ret = false;
        try {
            ret = read(new FileReader(f), callback);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public boolean read(InputStream is, LineReader.Callback callback) {
        return read(new InputStreamReader(is), callback);
    }

    private static class ReadALineCallback implements Callback {

        private String mResult;

        @Override
        public void onDone() {

        }

        @Override
        public boolean onLine(String line, int rowIndex) {
            mResult = line;
            return true;
        }

        public String getResult(){
            return mResult;
        }
    }

    /**
     * onLine returns true on the first line, so reading stops after one line. An empty stream
     * leaves the result null.
     */
    public String readALine(InputStream is){
        ReadALineCallback callback = new ReadALineCallback();
        read(new InputStreamReader(is), callback);
        return callback.getResult();
    }

    public boolean read(InputStreamReader is, LineReader.Callback callback) {
        BufferedReader reader = null;
        String line = "";
        boolean notifyFinished = false;
        try {
            int rowIndex = 0;
            reader = new BufferedReader(is, BUFFER_SIZE);
            while ((line = reader.readLine()) != null) {
                // The assignment records whether the callback asked to stop, so a true return both
                // ends the loop and sets the method's result.
                if (notifyFinished = notifyListener(callback, line, rowIndex++)) {
                    break;
                }
            }
        } catch (Exception e) {
            // a read error just ends reading; onDone is still notified
        } finally {
            StreamUtil.close(reader);
        }

        if (callback != null) {
            callback.onDone();
        }

        // Returns true when the input was read to its end and false when the callback stopped
        // early. A read error with no stop request also gives true.
        return !notifyFinished;
    }

    /**
     * A null callback makes this throw NullPointerException. read catches it, so the first line
     * ends reading quietly.
     */
    public boolean notifyListener(LineReader.Callback l, String line, int rowIndex) {
        return l.onLine(line, rowIndex);
    }

    public boolean read(String txtFilePath, LineReader.Callback callback) {
        final File txtFile = new File(txtFilePath);
        Check.d(txtFile.exists() && txtFile.isFile());
        return read(txtFile, callback);
    }

}
