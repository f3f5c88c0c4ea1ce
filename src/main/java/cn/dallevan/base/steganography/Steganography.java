/*
 * Wraps a bitmap taken from a path, a File or an existing Bitmap, and hands it to
 * SteganographyReader to extract a byte array.
 */
package cn.dallevan.base.steganography;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class Steganography {

    private Bitmap bitmap = null;
    
    public static Steganography fromPath(String filePath) {
        Steganography steganography = new Steganography();
        // BitmapFactory.decodeFile returns null for a file it cannot decode, and the object is
        // still created, holding that null.
        steganography.setBitmap(BitmapFactory.decodeFile(filePath));
        
        return steganography;
    }
    
    public static Steganography fromFile(File file) {
        Steganography steganography = new Steganography();
        steganography.setBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        
        return steganography;
    }
    
    public static Steganography fromBitmap(Bitmap bitmap) {
        Steganography steganography = new Steganography();
        steganography.setBitmap(bitmap);
        
        return steganography;
    }
    
    private void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
    
    /**
     * Reads from the stored bitmap on each call; exceptions from the reader pass straight to the
     * caller.
     */
    public byte[] toBytes() throws Exception {
        return SteganographyReader.read(bitmap);
    }
}
