package com.talvifen.library.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    public static byte[] readInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            inputStream.close();
        }
        return out.toByteArray();
    }

    /**
     * 删除文件或文件夹（含其内容）
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static void deleteFile(String path) {
        if (!StringUtil.isStringNullOrEmpty(path)) {
            deleteFile(new File(path));
        }
    }

    public static boolean fileExist(String path) {
        return !StringUtil.isStringNullOrEmpty(path) && new File(path).exists();
    }
}
