package com.bytedance.article.common.utils;

import com.bytedance.common.utility.DigestUtils;

public abstract class TimeHashHelper {
    /**
     * Interleaves the first five hex digits of the epoch seconds with the first five of their MD5,
     * then adds the last three digits and "q1", 15 characters in all.
     */
    public static String getTimeHash() {
        String hash = Long.toHexString(System.currentTimeMillis() / 1000);
        // Epoch seconds fit in 8 hex digits only within a limited range; outside it the fixed
        // string is returned.
        if(hash.length() != 8) {
            return "7e0ac8874bb0985";
        }

        String md5Hex = DigestUtils.md5Hex(hash);

        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < 5; i++) {
            sb.append(hash.charAt(i));
            sb.append(md5Hex.charAt(i));
        }
        sb.append(hash.substring(5)).append("q1");

        return sb.toString();
    }
}
