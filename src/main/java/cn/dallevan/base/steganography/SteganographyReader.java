package cn.dallevan.base.steganography;

import android.graphics.Bitmap;

/**
 * Reads the payload hidden in an image (a hidden resource of the SDK, such as assets
 * dallevan/bg.png). Decoding it is not part of this build, so read throws.
 */
public class SteganographyReader {

    /**
     * @throws UnsupportedOperationException always
     */
    public static byte[] read(Bitmap bitmap) throws Exception {
        // Never returns, so callers must handle the exception.
        throw new UnsupportedOperationException(
                "SteganographyReader.read opens a hidden resource of the SDK; its decoding is not part of this build");
    }
}
