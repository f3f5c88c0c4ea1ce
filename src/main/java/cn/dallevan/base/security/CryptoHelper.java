package cn.dallevan.base.security;

/**
 * Decrypts a hidden resource of the SDK (the bundled pay callback URL, assets dallevan/CBUS).
 * Decoding it is not part of this build, so decrypt throws.
 */
public class CryptoHelper {

    /**
     * Eager singleton; the private constructor keeps it the only instance.
     */
    private static final CryptoHelper instance = new CryptoHelper();

    private CryptoHelper() {
    }

    public static CryptoHelper getInstance() {
        return instance;
    }

    /**
     * @throws UnsupportedOperationException always
     */
    public byte[] decrypt(byte[] source) {
        // Never returns, so callers must handle the exception.
        throw new UnsupportedOperationException(
                "CryptoHelper.decrypt opens a hidden resource of the SDK; its decoding is not part of this build");
    }
}
