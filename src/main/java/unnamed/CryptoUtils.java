/*
 * Wraps javax.crypto AES in CBC mode with PKCS5 padding, turning UTF-8 text into Base64 ciphertext
 * and back. The one-argument methods use two static keys, which also serve as their IV, so
 * initEncryptKey and initDecryptKey must run first. The three-argument methods take the key and IV
 * directly. Every error is logged and returned as an empty string.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密：AES/CBC/PKCS5Padding，密文为 Base64（不换行）。
 * 单参数的 encrypt/decrypt 用 initEncryptKey/initDecryptKey 设置的密钥（本地存储用），密钥同时作 iv。
 * 失败或输入为空时返回空串。
 */
public class CryptoUtils {

    private static final String logTag = "CryptoUtils";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private static String encryptKey = "";
    private static String decryptKey = "";

    public static void initEncryptKey(String key) {
        encryptKey = key == null ? "" : key;
    }

    public static void initDecryptKey(String key) {
        decryptKey = key == null ? "" : key;
    }

    /** 取得密钥：原样返回 */
    public static String decodeKey(String key) {
        return key;
    }

    public static String encrypt(String content) {
        return encrypt(content, encryptKey, encryptKey);
    }

    public static String decrypt(String content) {
        return decrypt(content, decryptKey, decryptKey);
    }

    public static String encrypt(String content, String key, String iv) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            Cipher cipher = init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] out = cipher.doFinal(content.getBytes("UTF-8"));
            // NO_WRAP keeps the ciphertext on one line, matching the NO_WRAP used in decrypt.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.error(logTag, "encrypt: " + e);
            return "";
        }
    }

    public static String decrypt(String content, String key, String iv) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        try {
            Cipher cipher = init(Cipher.DECRYPT_MODE, key, iv);
            byte[] out = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
            // Any failure, including a wrong key or corrupt Base64, returns the same empty string
            // as empty input does.
            return new String(out, "UTF-8");
        } catch (Exception e) {
            LogUtils.error(logTag, "decrypt: " + e);
            return "";
        }
    }

    private static Cipher init(int mode, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // AES accepts only 16, 24 or 32 key bytes, and CBC needs a 16-byte IV. Other lengths
        // throw, and the callers then return an empty string.
        cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"),
                new IvParameterSpec(iv.getBytes("UTF-8")));
        return cipher;
    }
}
