/*
 * Computes MD5 with java.security.MessageDigest over a string's UTF-8 bytes or a file's contents,
 * then formats the 16-byte digest through hex; failures give an empty string instead of an
 * exception.
 */
package com.syderex.browser.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public class SecurityUtil {
    public static String getMD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // String.valueOf turns a null text into "null", which is then hashed like any other
            // text.
            return hex(md.digest(String.valueOf(text).getBytes("UTF-8")));
        } catch (Exception e) {
            LogUtils.error(e);
            return "";
        }
    }

    /** The file's digest, or "" when it cannot be read. */
    public static String getFileMd5(String path) {
        return getFileMd5(new File(path));
    }

    public static String getFileMd5(File file) {
        // The file is read in 8 KB chunks, so a large file is never held in memory whole; a
        // missing or unreadable file lands in the catch.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return hex(md.digest());
        } catch (Exception e) {
            return "";
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xff stops sign extension: byte -1 prints as ff and 10 as 0a, two
            // digits each.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
