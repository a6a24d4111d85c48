package com.u8.control;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Request signs: the MD5 hex of the signed text followed by the key. */
public class SignUtils {

    public static String getSign(String appId, String content, String ext, String key) {
        return md5(appId + content + ext + key);
    }

    /** The 16-character form: the middle of the 32-character MD5 hex. */
    public static String getSign16(String text, String key) {
        return md5(text + key).substring(8, 24);
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
