/*
 * Hashes text as UTF-8 with MD5 and hex-encodes the 16 digest bytes into 32 characters. It returns
 * an empty string if the algorithm or the charset is unavailable.
 */
package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 摘要：MD5，结果为 32 位小写十六进制串。
 */
public class DigestUtils {

    /** 十六进制字符 */
    public static final char[] CHARS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            'a', 'b', 'c', 'd', 'e', 'f'};

    public static String digest(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(text.getBytes("UTF-8"));
            char[] out = new char[bytes.length * 2];
            for (int i = 0; i < bytes.length; i++) {
                // The & 0x0f after the shift drops the sign-extended bits of negative bytes. For
                // example, byte 0xA7 gives 'a' and then '7'.
                out[i * 2] = CHARS[(bytes[i] >> 4) & 0x0f];
                out[i * 2 + 1] = CHARS[bytes[i] & 0x0f];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (java.io.UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }
}
