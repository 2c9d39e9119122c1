/*
 * Encrypts a string to uppercase hex and decrypts such hex back, using AES in CBC mode with PKCS5
 * padding. Both directions turn the key string into a 128-bit AES key through deriveKey. Both also
 * use the same IV of block-size zero bytes, so the two methods must keep these settings identical.
 * Any failure is printed and returned as null rather than thrown.
 */
package unnamed;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesUtils
{
    public static String encrypt(final String key, final String content)
    {
        byte[] encrypted_result = null;
        try
        {
            // 生成密钥
            // AES 密钥长度可以为128 192或256位，但必须和解密一致!
            final byte[] enCodeFormat = deriveKey(key.getBytes());
            final SecretKeySpec secretKeySpec = new SecretKeySpec(enCodeFormat, "AES");
            // 创建密码器
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // String.getBytes here and new String in decrypt use the platform default charset, so
            // both sides must run with the same charset.
            final byte[] byteContent = content.getBytes();

            // 初始化为加密密码器
            final IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);  
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);
            // PKCS5 padding rounds up to whole 16-byte blocks: 5 content bytes give 16 bytes and
            // 32 hex characters, and empty content still gives one 16-byte block.
            encrypted_result = cipher.doFinal(byteContent);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        if(encrypted_result != null) {
            // 转换为16进制字符串
            return bytesToHex(encrypted_result);
        }else {
            return null;
        }
    }

    // 生成密钥
    private static byte[] deriveKey(final byte[] key) throws NoSuchAlgorithmException, NoSuchProviderException
    {
    	final KeyGenerator keyGen = KeyGenerator.getInstance("AES");
    	
    	final SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
    	// The generator is seeded with the key bytes before generateKey draws from it; encrypt and
    	// decrypt only agree when this yields the same 128-bit key for the same key string.
    	sr.setSeed(key);
    	
        keyGen.init(128, sr);
        final SecretKey tmpKey = keyGen.generateKey();
        return tmpKey.getEncoded();
    }

    // 字节流转成 16进制字符串
    private static String bytesToHex(final byte[] bytes)
    {
        if (bytes == null) {
            return "";
        }
        final StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0, length = bytes.length; i < length; i++) {
            final byte b = bytes[i];
            // The masks drop the sign extension of negative bytes: byte -1 gives (b >> 4) & 0xf =
            // 15 and b & 0xf = 15, so "FF".
            final char[] hexChar = { "0123456789ABCDEF".charAt((b >> 4) & 0xf),
                    "0123456789ABCDEF".charAt(b & 0xf) };// 取字节中高 4 位和低 4 位的数字转换
            sb.append(hexChar); // 转换成16进制字符串
        }
        return sb.toString();
    }

    // 解密
    public static String decrypt(final String key, final String str)
    {
        try
        {
            // 生成密钥
        	final byte[] enCodeFormat = deriveKey(key.getBytes());
            final SecretKeySpec secretKeySpec = new SecretKeySpec(enCodeFormat, "AES");
            // 初始化
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            final IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);  
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);
            // 将16进制字符串解码成字节数组
        	final byte[] sTemp = new byte[str.length()/2];
    		int i,end;
    		// An odd-length string loses its last character, and a non-hex pair throws
    		// NumberFormatException, caught below as null; "FF" parses to 255, which byteValue
    		// turns into -1.
    		for (i=0,end=sTemp.length;i<end; i++)
    			sTemp[i] = Integer.valueOf( str.substring(i*2, (i*2)+2), 16).byteValue();
            final byte[] decryptedData = cipher.doFinal(sTemp);
            return new String(decryptedData);
        }
        catch (final Exception e)
        {
            e.printStackTrace();
        }
        return null;

    }
}
