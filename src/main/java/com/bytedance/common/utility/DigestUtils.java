/*
 * Computes MD5 digests of strings and writes bytes as lower-case hex, two characters per byte, so
 * a byte of value 10 becomes 0a.
 */
package com.bytedance.common.utility;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * The MD5 of the string's UTF-8 bytes in lower-case hex; null for a null string.
     */
    public static String md5Hex(String s) {
        if (s == null) {
            return null;
        }
        try {
            // Hashing the UTF-8 bytes makes the result independent of the platform's default
            // charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return toHexString(digest, 0, digest.length);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Java platforms must support MD5 and UTF-8, so these failures are treated as
            // impossible and rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    public static String toHexString(byte[] bytes, int offset, int len) {
        char[] chars = new char[len * 2];
        for (int i = 0; i < len; i++) {
            // Masking turns the signed byte into 0..255, so -1 becomes 255 and prints as ff
            // instead of giving a negative index.
            int b = bytes[offset + i] & 0xff;
            chars[i * 2] = HEX_DIGITS[b >>> 4];
            chars[i * 2 + 1] = HEX_DIGITS[b & 0x0f];
        }
        return new String(chars);
    }
}
