package cn.dallevan.base.utils;

public class ByteUtil {

    /**
     * Reverses the bit order within each byte (0x01 becomes 0x80), into a new array; applying it
     * twice gives the input back.
     */
    public static byte[] reverseBit(byte[] bytes) {
        byte[] result = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // After the 32-bit reversal, only the low 8 bits land in the top byte, and >>>24
            // brings them down. For example, 0x03 gives 0xC0.
            result[i] = (byte) (Integer.reverse(bytes[i] & 0xff) >>> 24);
        }
        return result;
    }
}
