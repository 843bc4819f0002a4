/*
 * Wraps JCE AES encryption and decryption of strings with a transformation the caller chooses,
 * plus an MD5 hex digest. The public methods turn the string key, IV and text into bytes with the
 * platform default charset. They pass those bytes to private helpers that build a fresh Cipher on
 * each call, and can convert between bytes and lowercase hex. Empty input gives an empty string.
 * Exceptions from the crypto calls are printed rather than thrown, and the empty result is
 * returned.
 */
package com.ss.android.common.util;

import com.bytedance.common.utility.StringUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    private static final String TAG = "EncryptUtils";

    /**
     * With NoPadding the input length must be a multiple of the 16-byte AES block, or doFinal
     * throws and the caller gets an empty string.
     */
    public static final String ENCRYPT_MODE_AES_CBC_NOPADDING = "AES/CBC/NoPadding";

    /**
     * aes 加密
     *
     * @param seed     密钥
     * @param cleartext
     * @param iv     初始量
     * @param needHex 是否需要转化成16进制的字符串
     * @param mode 加密模式
     * @return 字符串
     */
    public static String AESEncrypt(String seed, String cleartext, String iv, boolean needHex, String mode) {
        String result = "";
        if (StringUtils.isEmpty(seed) || StringUtils.isEmpty(cleartext) || StringUtils.isEmpty(iv)) {
            return result;
        }
        try {
            // Key and IV bytes come straight from the strings' default-charset encoding, so the
            // seed must encode to a valid AES key length (16, 24 or 32 bytes) and the IV to 16
            // bytes.
            byte[] rawKey = seed.getBytes();
            byte[] rawIv = iv.getBytes();
            byte[] decBytes = cleartext.getBytes();
            byte[] rawResult = encrypt(rawKey, decBytes, rawIv, mode);
            if (needHex) {
                result = bytesToHexString(rawResult);
            } else {
                // Raw ciphertext is decoded as default-charset text; bytes invalid in that charset
                // are replaced, so only the hex form keeps every byte.
                result = new String(rawResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * aes 解密
     *
     * @param seed     密钥
     * @param encrypt
     * @param iv     初始量
     * @param needDecodeHex 是否需要先将16进制的密文转成字节再解密
     * @param mode 解密模式
     * @return 非16进制字符串
     */
    public static String AESDecrypt(String seed, String encrypt, String iv, boolean needDecodeHex, String mode) {
        String result = "";
        if (StringUtils.isEmpty(seed) || StringUtils.isEmpty(encrypt) || StringUtils.isEmpty(iv)) {
            return result;
        }
        try {
            byte[] raw = seed.getBytes();
            byte[] rawIv = iv.getBytes();
            byte[] encryptByte;
            if (needDecodeHex) {
                // Hex input should have an even length; a trailing odd character is dropped by
                // hexStringToBytes.
                encryptByte = hexStringToBytes(encrypt);
            } else {
                encryptByte = encrypt.getBytes();
            }
            byte[] rawResult = decrypt(raw, encryptByte, rawIv, mode);
            // No padding is stripped in NoPadding mode, so any filler bytes the sender added to
            // reach a block boundary remain in the returned string.
            result = new String(rawResult);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getMD5(String source) {
        String result = "";
        if (StringUtils.isEmpty(source)) {
            return result;
        }
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(source.getBytes());
            byte[] rawResult = messageDigest.digest();
            // The 16-byte MD5 digest becomes a 32-character lowercase hex string.
            result = bytesToHexString(rawResult);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return result;
    }

    private static byte[] encrypt(byte[] rawKey, byte[] cleartext, byte[] iv, String mode) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        // A new Cipher is obtained per call, so these helpers share no state between threads.
        Cipher cipher = Cipher.getInstance(mode);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        return cipher.doFinal(cleartext);
    }

    private static byte[] decrypt(byte[] rawKey, byte[] enCryptText, byte[] iv, String mode) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance(mode);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv));
        return cipher.doFinal(enCryptText);
    }

    private static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder();
        if (src == null || src.length <= 0) {
            return "";
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255, e.g. byte -1 becomes 255 and
            // prints as "ff" rather than a negative value.
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Single-digit values get a leading zero, e.g. 10 gives "a" and is written as "0a", so
            // each byte always takes two characters.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    private static byte[] hexStringToBytes(String hexString) {
        if (StringUtils.isEmpty(hexString))
            return null;
        // Upper-casing first lets lowercase input match the uppercase digit table in charToByte.
        hexString = hexString.toUpperCase();
        // Integer division drops an odd last character, e.g. "ABC" yields one byte.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            // High nibble shifted left by 4, OR'd with the low nibble, e.g. "7F" gives 7 << 4 | 15
            // = 127.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        String raw = new String(d);

        return d;
    }

    private static byte charToByte(char c) {
        // The index in the digit string is the nibble value, e.g. 'C' is at index 12.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
