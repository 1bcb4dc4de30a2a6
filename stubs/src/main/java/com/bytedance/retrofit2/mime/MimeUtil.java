// Replaces the maker's com.bytedance.retrofit2.mime.MimeUtil (not served by any registry): the
// charset named in a MIME type such as "text/html; charset=GBK", or the given default.
package com.bytedance.retrofit2.mime;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MimeUtil {
    private static final Pattern CHARSET = Pattern.compile("\\Wcharset=([^\\s;]+)", Pattern.CASE_INSENSITIVE);

    public static String parseCharset(String mimeType, String defaultCharset) {
        if (mimeType != null) {
            Matcher matcher = CHARSET.matcher(mimeType);
            if (matcher.find()) {
                return matcher.group(1).replaceAll("[\"\\\\]", "");
            }
        }
        return defaultCharset;
    }
}
