package com.altemex.Tools.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs several files into one zip.
 */
public final class ZIPUtil {

    private ZIPUtil() {
    }

    /** Each non-null, non-empty path goes in as an entry named after its file. */
    public static void pluralCompress(String[] paths, File zipFile) {
        File parent = zipFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            for (String path : paths) {
                if (path == null || "".equals(path)) {
                    continue;
                }
                File file = new File(path);
                if (!file.isFile()) {
                    LogUtils.e("pluralCompress: no file " + path);
                    continue;
                }
                zos.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int len;
                    while ((len = in.read(buffer)) > 0) {
                        zos.write(buffer, 0, len);
                    }
                }
                zos.closeEntry();
            }
        } catch (IOException e) {
            LogUtils.e("pluralCompress: " + e.getMessage());
        }
    }
}
