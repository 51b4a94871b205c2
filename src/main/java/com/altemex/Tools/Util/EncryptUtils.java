package com.altemex.Tools.Util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digest.
 */
public final class EncryptUtils {

    private EncryptUtils() {
    }

    /** The 20-byte SHA-1 of data; null for null data. */
    public static byte[] encryptSHA1(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
