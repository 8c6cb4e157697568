/*
 * Null-tolerant string helpers; the version comparison relies on parseInt's lenient parsing.
 */
package com.talvifen.library.util;

public class StringUtil {

    public static boolean isStringNullOrEmpty(String str) {
        // A blank string such as "  " counts as empty.
        return str == null || str.trim().length() == 0;
    }

    public static String getDefaultString(String str) {
        return str == null ? "" : str;
    }

    /**
     * 版本号比较，按"."分段逐段比较数字："1.0.10"新于"1.0.9"。
     *
     * @return 大于0表示version1较新，小于0表示较旧，0表示相同
     */
    public static int compareTo(String version1, String version2) {
        String[] parts1 = getDefaultString(version1).split("\\.");
        String[] parts2 = getDefaultString(version2).split("\\.");
        // The shorter version is padded with zeros, so "1.0" equals "1.0.0". For "1.0.10" against
        // "1.0.9", index 2 compares 10 with 9 and returns 1.
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            // A segment that is not a number counts as 0, so "1.a" equals "1.0". A null version
            // becomes "", which splits to one empty segment and is read as 0.
            int v1 = i < parts1.length ? parseInt(parts1[i]) : 0;
            int v2 = i < parts2.length ? parseInt(parts2[i]) : 0;
            if (v1 != v2) {
                return v1 > v2 ? 1 : -1;
            }
        }
        return 0;
    }

    public static int parseInt(String str) {
        try {
            // A null string, a non-numeric string, or a value outside the int range all give 0.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static boolean isNumberStr(String str) {
        // Accepts ASCII digits only, so "-1" and "1.5" are false.
        return !isStringNullOrEmpty(str) && str.matches("[0-9]+");
    }
}
