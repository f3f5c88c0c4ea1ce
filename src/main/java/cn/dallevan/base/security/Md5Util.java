package cn.dallevan.base.security;

import cn.dallevan.base.utils.StringUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    private Md5Util() {
        throw new IllegalAccessError("Do not call this constructor.");
    }

    /**
     * Returns lowercase hex (StringUtil.toHexString); 32 hex chars for a 16-byte digest. Returns
     * an empty string if MD5 is unavailable.
     */
    public static String md5Hex(byte[] bytes) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            return StringUtil.toHexString(messageDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }

}
