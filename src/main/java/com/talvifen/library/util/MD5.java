/*
 * Hashes a string's UTF-8 bytes with MD5 and returns lowercase hex. Null input hashes as the empty
 * string, and any exception returns "".
 */
package com.talvifen.library.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class MD5 {

    /**
     * @return 字符串的MD5值（32位小写十六进制）
     */
    public String getMD5ofStr(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(StringUtil.getDefaultString(str).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff makes each byte unsigned, so a byte of -1 prints as "ff" and
                // not as a negative number.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
