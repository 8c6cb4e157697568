/*
 * Stream and file helpers. copy is the core loop, readInputStream builds on it to hold a whole
 * stream in memory, and deleteFile recurses through directories before deleting them.
 */
package com.talvifen.library.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    public interface ProgressListener {
        void onProgress(long current);
    }

    /**
     * 把输入流写入out（不关闭两者），每写一块回调一次已写的字节数；返回总字节数
     */
    public static long copy(InputStream in, OutputStream out, ProgressListener listener) throws IOException {
        // Progress is reported as a running total. When each read fills the 8192-byte buffer, a
        // 20000-byte stream reports 8192, 16384 and then 20000.
        byte[] buffer = new byte[8192];
        long current = 0;
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
            current += len;
            if (listener != null) {
                listener.onProgress(current);
            }
        }
        // An empty stream returns 0 and never calls the listener.
        return current;
    }

    public static byte[] readInputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            copy(inputStream, out, null);
        } finally {
            // The input is closed even when copying fails. The in-memory output needs no closing.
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
        // listFiles returns null for a plain file, so files go straight to delete. A directory is
        // emptied first because a non-empty directory cannot be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // The result of delete is ignored, so a failure is silent.
        file.delete();
    }

    public static void deleteFile(String path) {
        if (!StringUtil.isStringNullOrEmpty(path)) {
            deleteFile(new File(path));
        }
    }

    public static boolean fileExist(String path) {
        // A blank or whitespace-only path counts as not existing.
        return !StringUtil.isStringNullOrEmpty(path) && new File(path).exists();
    }
}
