package cn.dallevan.base.security;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with a random 16-byte key and iv per use.
 * <p>
 * decryptDefault opens a hidden resource of the SDK (the bundled client config, encrypted with a
 * built-in key); decoding it is not part of this build, so it throws.
 */
public class AesManager {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    /**
     * 16 bytes serves as an AES-128 key and as the CBC iv, which must be one block long.
     */
    private static final int KEY_SIZE = 16;

    private static final AesManager instance = new AesManager();
    /**
     * One SecureRandom, shared by every caller of the singleton.
     */
    private final SecureRandom random = new SecureRandom();

    private AesManager() {
    }

    public static AesManager getInstance() {
        return instance;
    }

    /**
     * A fresh random key and iv.
     */
    public AesKey generateKey() {
        byte[] key = new byte[KEY_SIZE];
        byte[] iv = new byte[KEY_SIZE];
        random.nextBytes(key);
        random.nextBytes(iv);
        // Key and iv are returned, not kept; the caller must hold both in order to decrypt.
        return new AesKey(key, iv);
    }

    public byte[] encrypt(byte[] src, byte[] key, byte[] iv) throws Exception {
        // Throws on a key that is not 16, 24 or 32 bytes or an iv that is not 16. Padding rounds
        // up to a whole block: 20 bytes in gives 32 out, and 16 in also gives 32.
        return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(src);
    }

    /**
     * Returns null on failure.
     */
    public byte[] decrypt(byte[] src, byte[] key, byte[] iv) {
        try {
            // A wrong key or iv usually shows up as a padding error and gives null, the same as
            // any other failure.
            return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Hidden resource: the built-in key is not part of this build.
     *
     * @throws UnsupportedOperationException always
     */
    public byte[] decryptDefault(byte[] src) {
        throw new UnsupportedOperationException(
                "decryptDefault opens a hidden resource of the SDK; its decoding is not part of this build");
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws Exception {
        // A new Cipher per call, because Cipher instances are not thread-safe and the singleton is
        // shared.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    public static class AesKey {
        private final byte[] key;
        private final byte[] iv;

        AesKey(byte[] key, byte[] iv) {
            this.key = key;
            this.iv = iv;
        }

        public byte[] getKey() {
            return key;
        }

        public byte[] getIv() {
            return iv;
        }
    }
}
