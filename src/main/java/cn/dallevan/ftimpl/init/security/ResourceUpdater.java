/*
 * Turns a key string of the form version|base64 into an integer version and decoded key bytes, and
 * installs them on the CryptoManager singleton. applyPublicKeyWithIv does that first and then sets
 * the SymmetricCipher key and IV, so a malformed key string throws before the symmetric key is
 * touched.
 */
package cn.dallevan.ftimpl.init.security;

import android.util.Base64;
import android.util.Pair;

import cn.dallevan.base.security.CryptoManager;
import cn.dallevan.base.security.SymmetricCipher;

public class ResourceUpdater {

    public void applyPublicKey(String cipherKey) throws Exception {
        Pair<Integer, byte[]> entry = parsePublicKey(cipherKey);
        CryptoManager.getInstance().setKey(entry.first, entry.second);
    }

    public void applyPublicKeyWithIv(String cipherKey, byte[] securityKey, byte[] publicKeyIv) throws Exception {
        applyPublicKey(cipherKey);
        SymmetricCipher.getInstance().setKey(securityKey, publicKeyIv);
    }

    public Pair<Integer, byte[]> parsePublicKey(String cipherKey) throws Exception {
        // Splits on a literal pipe: "2|<base64>" gives version 2; extra segments are ignored, and
        // a string with no pipe throws at array[1].
        String[] array = cipherKey.split("\\|");
        int publicKeyVer = Integer.parseInt(array[0]);
        byte[] publicKey = Base64.decode(array[1], Base64.DEFAULT);
        return Pair.create(publicKeyVer, publicKey);
    }
}
