/*
 * Wraps AesManager for one-shot AES. Each encrypt call makes a fresh key and IV, encrypts with
 * them, and returns both in an EncryptSpec whose key id and extra hold the key and IV passed
 * through CryptoManager.encryptBase64. Either decrypt overload needs the raw key and IV back,
 * taken from such a spec or given directly.
 */
package cn.dallevan.ftimpl.crypto;

import android.util.Pair;

import cn.dallevan.base.security.AesManager;
import cn.dallevan.base.security.CryptoManager;
import cn.dallevan.base.security.EncryptSpec;

public class AesCipher {
    /**
     * 使用AesManager生成的key和iv加密给定的文本数据
     *
     * @param src 要加密的数据
     * @return 加密之后的数据（Pair.first是Key，Pair.second是加密后的数据）
     */
    public Pair<EncryptSpec, byte[]> encrypt(String src) {
        // Uses the platform default charset, so the decrypting side must use the same charset to
        // get the text back.
        return encrypt(src.getBytes());
    }

    /**
     * 使用AesManager生成的key和iv加密给定的二进制数据
     *
     * @param src 要加密的数据
     * @return 加密之后的数据（Pair.first是Key，Pair.second是加密后的数据）
     */
    public Pair<EncryptSpec, byte[]> encrypt(byte[] src) {
        try {
            AesManager.AesKey aes = AesManager.getInstance().generateKey();

            String aesKey = CryptoManager.getInstance().encryptBase64(aes.getKey());
            String aesIv = CryptoManager.getInstance().encryptBase64(aes.getIv());

            EncryptSpec encKey = new EncryptSpec(aes.getKey(), aes.getIv());
            encKey.setKeyId(aesKey);
            encKey.setExtra(aesIv);

            // Encrypts with the raw key and IV; the encoded strings set above go only into the
            // returned spec.
            byte[] result = AesManager.getInstance().encrypt(src, encKey.getKey(), encKey.getIv());

            /**
             * 返回加密结果和密钥
             */
            return Pair.create(encKey, result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when key generation, key encoding or encryption throws; the error is
        // printed and the caller gets null.
        return null;
    }

    /**
     * 使用给定的密钥解密指定的数据
     *
     * @param src       要解密的数据
     * @param encKeyObj 包含了解密数据所需的key和iv
     * @return 解密结果
     */
    public byte[] decrypt(byte[] src, EncryptSpec encKeyObj) {
        // Null or empty input returns null without calling AesManager; the three-argument overload
        // has no such check.
        if (src == null || src.length == 0 || encKeyObj == null) {
            return null;
        }

        byte[] key = encKeyObj.getKey();
        byte[] iv = encKeyObj.getIv();

        return AesManager.getInstance().decrypt(src, key, iv);
    }

    /**
     * 使用给定的密钥解密指定的数据
     *
     * @param src 要解密的数据
     * @param key 解密数据所需的key
     * @param iv  解密数据所需的iv
     * @return 解密结果
     */
    public byte[] decrypt(byte[] src, byte[] key, byte[] iv) {
        return AesManager.getInstance().decrypt(src, key, iv);
    }
}
