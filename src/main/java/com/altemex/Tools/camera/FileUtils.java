package com.altemex.Tools.camera;

import android.graphics.Bitmap;

import com.altemex.Tools.Util.HexCodeUtils;
import com.altemex.Tools.Util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reading and writing whole files.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** The file's bytes; null when it cannot be read. */
    public static byte[] readFileToByteArray(String path) {
        try (InputStream in = new FileInputStream(path);
             ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            LogUtils.e("readFileToByteArray: " + e.getMessage());
            return null;
        }
    }

    /** Writes bytes to path (replacing it), making its folder if needed. */
    public static boolean writeFile(String path, byte[] bytes) {
        return HexCodeUtils.writeFile(bytes, path, false);
    }

    /** Saves the bitmap as a JPEG at path. */
    public static boolean saveBitMapToPath(Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            LogUtils.e("saveBitMapToPath: " + e.getMessage());
            return false;
        }
    }
}
