package com.altemex.Tools.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file as lower-case hex.
 */
public final class MD5Utils {

    private MD5Utils() {
    }

    /** Lower-case hex MD5 of the file; "" when it cannot be read. */
    public static String encode(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                md.update(buffer, 0, len);
            }
            return HexCodeUtils.bytesToHexString(md.digest()).toLowerCase();
        } catch (IOException | NoSuchAlgorithmException e) {
            LogUtils.e("MD5 encode: " + e.getMessage());
            return "";
        }
    }
}
