package cn.dallevan.base.utils;

import java.util.Collection;

public class StringUtil {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * True when the text is not null and not blank.
     */
    public static boolean visible(String s) {
        return s != null && s.trim().length() > 0;
    }

    /**
     * Null-safe; two nulls are equal.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /**
     * False for a null collection.
     */
    public static boolean contains(Collection<String> strings, String s) {
        return strings != null && strings.contains(s);
    }

    /**
     * Lowercase hex, two digits per byte.
     */
    public static String toHexString(byte[] bytes) {
        char[] chars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            chars[i * 2] = HEX_DIGITS[(bytes[i] >> 4) & 0x0f];
            chars[i * 2 + 1] = HEX_DIGITS[bytes[i] & 0x0f];
        }
        return new String(chars);
    }

    /**
     * Inverse of toHexString, either case; null or "" gives an empty array. Throws
     * IllegalArgumentException on an odd length or a non-hex digit.
     */
    public static byte[] fromHexString(String hex) {
        if (hex == null) {
            return new byte[0];
        }
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("Odd hex length: " + hex.length());
        }
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new IllegalArgumentException("Invalid hex at " + i * 2);
            }
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }
}
