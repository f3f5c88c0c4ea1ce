/*
 * Holds process-wide keys. The first `setKey` stores the primary key; each later call replaces the
 * secondary key. Encryption uses the secondary key once one exists, while the `WithPrimary`
 * methods always use the primary key.
 */
package cn.dallevan.base.security;

import android.util.Base64;

import cn.dallevan.base.utils.Check;

/**
 * 管理加解密用的密钥, 已设置第二个密钥时优先使用它加密
 */
public class CryptoManager {

    private static CryptoManager instance = new CryptoManager();
    private byte[] secondaryKey;
    private byte[] primaryKey;
    /**
     * Stays -1 until the first `setKey`, then holds the version of the most recent key.
     */
    private int version = -1;


    private CryptoManager(){
    }

    public static CryptoManager getInstance() {
        return instance;
    }

    private byte[] selectKey() {
        return secondaryKey != null ? secondaryKey : primaryKey;
    }

    public int getVersion() {
        return version;
    }

    public byte[] encrypt(byte[] bytes) throws Exception{
        return CipherUtil.encrypt(bytes, selectKey());
    }

    public String encryptBase64(byte[] bytes) throws Exception{
        // `Base64.DEFAULT` adds line breaks to the output, including a trailing newline.
        return new String(Base64.encode(encrypt(bytes), Base64.DEFAULT));
    }

    public String encryptString(String string) throws Exception{
        byte[] bytes = string.getBytes("utf-8");
        return new String(Base64.encode(encrypt(bytes), Base64.DEFAULT));
    }


    /**
     * Failures are printed and swallowed, so callers get null instead of an exception.
     */
    public byte[] encryptWithPrimary(byte[] source){
        try {
            return CipherUtil.encrypt(source,this.primaryKey);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    public byte[] decryptWithPrimary(byte[] source){
        try{
            return CipherUtil.decrypt(source,this.primaryKey);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Example: `setKey(1,a)` sets primary=a and version=1; `setKey(2,b)` sets secondary=b and
     * version=2; `setKey(3,c)` replaces the secondary with c. The primary is never replaced.
     */
    public void setKey(int ver, byte[] key){
        Check.require(ver >= 0 && key != null && key.length > 0);
        if (this.primaryKey == null) {
            this.primaryKey = key;
        }else{
            this.secondaryKey = key;
        }
        this.version = ver;
    }
}
