// Replaces the maker's com.bytedance.common.utility.DigestUtils (not served by any registry):
// the MD5 of a text as 32 lower-case hex digits.
package com.bytedance.common.utility;

public class DigestUtils {

    public static String md5Hex(String text) {
        return FileTextUtils.md5Hex(text);
    }
}
