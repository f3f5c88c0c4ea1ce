/*
 * Compresses and decompresses byte arrays in gzip format with the Buffer, GzipSink and GzipSource
 * classes, holding all data in memory.
 */
package cn.dallevan.base.utils;

import cn.dallevan.base.okio.Buffer;
import cn.dallevan.base.okio.BufferedSink;
import cn.dallevan.base.okio.GzipSink;
import cn.dallevan.base.okio.GzipSource;
import cn.dallevan.base.okio.Okio;

import java.io.IOException;

public class ZipUtil {
	
	public static byte[] gzip(byte[] data) throws IOException {
		Buffer result = new Buffer();
		BufferedSink sink = Okio.buffer(new GzipSink(result));
		sink.write(data);
		// Closing before reading flushes the buffered sink, so the whole gzip output, trailer
		// included, is in result.
		sink.close();
        return result.readByteArray();
    }
	
	public static byte[] gunzip(byte[] sourceBytes) throws IOException {
	    Buffer sourceBuffer = new Buffer();
	    sourceBuffer.write(sourceBytes);
	    Buffer unzip = gunzip(sourceBuffer);
	    if (null == unzip) {
	        return null;
	    }
	    return unzip.readByteArray();
	}
	

	private static Buffer gunzip(Buffer gzipped) throws IOException {
		Buffer result = new Buffer();
		GzipSource source = new GzipSource(gzipped);
		try {
			// Reads until the source returns -1, draining every decompressed byte into result.
			for (long byteCount; (byteCount = source.read(result, Integer.MAX_VALUE)) != -1; ) {
			}
		} finally {
			source.close();
		}
		return result;
	}
}
