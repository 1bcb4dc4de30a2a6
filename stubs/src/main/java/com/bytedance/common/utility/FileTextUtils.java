// Replaces the maker's com.bytedance.common.utility.FileTextUtils (not served by any registry):
// MD5 digests of texts and files (as hex), cache keys and file names made from them, hex and
// Base64 forms of byte arrays.
package com.bytedance.common.utility;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileTextUtils {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String md5Hex(String text) {
        if (text == null) {
            return null;
        }
        return toHex(md5().digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    // The MD5 of the file's content, or null when it cannot be read.
    public static String md5Hex(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        MessageDigest digest = md5();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
        } catch (IOException e) {
            return null;
        }
        return toHex(digest.digest());
    }

    public static String getFileMd5(File file) {
        return md5Hex(file);
    }

    public static String digest(String text) {
        return md5Hex(text);
    }

    public static String toKey(String url) {
        return md5Hex(url);
    }

    public static String toCacheKey(String url) {
        return md5Hex(url);
    }

    // A file name for what the url names: the MD5 of the url.
    public static String getFileName(String url) {
        return md5Hex(url);
    }

    // The first length bytes as hex digits.
    public static String toHex(byte[] bytes, int length) {
        if (bytes == null) {
            return null;
        }
        int n = Math.min(Math.max(length, 0), bytes.length);
        char[] out = new char[n * 2];
        for (int i = 0; i < n; i++) {
            out[i * 2] = HEX[(bytes[i] >> 4) & 0xF];
            out[i * 2 + 1] = HEX[bytes[i] & 0xF];
        }
        return new String(out);
    }

    // The first length bytes read as UTF-8 text.
    public static String bytesToString(byte[] bytes, int length) {
        if (bytes == null) {
            return null;
        }
        return new String(bytes, 0, Math.min(Math.max(length, 0), bytes.length), StandardCharsets.UTF_8);
    }

    // The first length bytes in Base64, on one line.
    public static String encodeToString(byte[] bytes, int length) {
        if (bytes == null) {
            return null;
        }
        return Base64.encodeToString(bytes, 0, Math.min(Math.max(length, 0), bytes.length), Base64.NO_WRAP);
    }

    private static String toHex(byte[] bytes) {
        return toHex(bytes, bytes.length);
    }

    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
