/*
 * Static helpers that open file streams and close any Closeable, printing IO errors instead of
 * throwing them. They also move whole byte arrays into or out of streams. The AndClose variants
 * close the stream after the read or write whatever its outcome.
 */
package cn.dallevan.base.stream;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtil {

    public static InputStream createInputStream(String filePath) throws Exception {
        return new FileInputStream(filePath);
    }

    public static OutputStream createOutputStream(String filePath, boolean append) throws Exception {
        return new FileOutputStream(filePath, append);
    }

    public static void close(Closeable obj) {
        if (obj != null) {
            try {
                obj.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static byte[] read(InputStream inputStream) {
        if (inputStream == null)
            return null;

        try {
            // The buffer is sized from available(), so only the bytes the stream reports as ready
            // now are read, in a single call. A zero estimate makes read return 0, and the method
            // returns null.
            byte[] data = new byte[inputStream.available()];
            if (inputStream.read(data) <= 0) {
                return null;
            }
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] readAndClose(InputStream inputStream) {
        byte[] data = read(inputStream);
        close(inputStream);
        return data;
    }

    public static boolean write(byte[] data, OutputStream outputStream) {
        // Null or empty data writes nothing and returns false. A failed write is printed and also
        // returns false.
        if (data == null || data.length == 0)
            return false;

        try {
            outputStream.write(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean writeAndClose(byte[] data, OutputStream outputStream) {
        boolean bRet = write(data, outputStream);
        close(outputStream);
        return bRet;
    }
}
