/*
 * Formats a byte count in binary 1024 steps with one decimal, using Locale.US so the decimal
 * separator is always a dot.
 */
package com.talvifen.doorapp.util;

import java.util.Locale;

public class FileUtils {

    /**
     * 文件大小格式化，如 512B、1.5KB、2.3MB、1.1GB
     */
    public static String formatFileLen(long len) {
        if (len < 1024) {
            return len + "B";
        }
        if (len < 1024 * 1024) {
            // For 1536 bytes this gives 1536 / 1024 = 1.5, so "1.5KB".
            return String.format(Locale.US, "%.1fKB", len / 1024f);
        }
        if (len < 1024 * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", len / 1024f / 1024f);
        }
        return String.format(Locale.US, "%.1fGB", len / 1024f / 1024f / 1024f);
    }
}
