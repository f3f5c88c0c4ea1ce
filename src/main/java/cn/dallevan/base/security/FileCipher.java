package cn.dallevan.base.security;

/**
 * Default cipher of SafetyFile: AES with the SymmetricCipher key. Both return null when no key
 * is set or the operation fails.
 */
public class FileCipher {

    private static final FileCipher instance = new FileCipher();

    private FileCipher() {
    }

    public static FileCipher getInstance() {
        return instance;
    }

    public byte[] encrypt(byte[] source) {
        // Has no key of its own: a key set later through SymmetricCipher.setKey applies to every
        // later call.
        return SymmetricCipher.getInstance().encrypt(source);
    }

    public byte[] decrypt(byte[] source) {
        return SymmetricCipher.getInstance().decrypt(source);
    }
}
