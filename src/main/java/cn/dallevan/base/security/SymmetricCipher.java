package cn.dallevan.base.security;

/**
 * Holds the runtime symmetric key (AES key and iv) and encrypts with it through AesManager.
 */
public class SymmetricCipher {

    private static final SymmetricCipher instance = new SymmetricCipher();
    /**
     * Volatile and replaced whole by setKey, so a reader never pairs one call's key with another
     * call's iv.
     */
    private volatile AesManager.AesKey key;

    private SymmetricCipher() {
    }

    public static SymmetricCipher getInstance() {
        return instance;
    }

    public void setKey(byte[] key, byte[] iv) {
        // The arrays are held as passed; changing them afterwards changes the key in use.
        this.key = new AesManager.AesKey(key, iv);
    }

    /**
     * Null when no key is set or encryption fails.
     */
    byte[] encrypt(byte[] src) {
        // Read once, so this call uses one key even if setKey runs meanwhile.
        AesManager.AesKey k = key;
        if (k == null) {
            return null;
        }
        try {
            return AesManager.getInstance().encrypt(src, k.getKey(), k.getIv());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null when no key is set or decryption fails.
     */
    byte[] decrypt(byte[] src) {
        AesManager.AesKey k = key;
        if (k == null) {
            return null;
        }
        return AesManager.getInstance().decrypt(src, k.getKey(), k.getIv());
    }
}
