// Replaces the maker's com.bytedance.retrofit2.mime.FormUrlEncodedTypedOutput (not served by any registry): a
// form-encoded request body (application/x-www-form-urlencoded) built field by field with addField(name, value).
package com.bytedance.retrofit2.mime;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class FormUrlEncodedTypedOutput implements TypedOutput {
    private final ByteArrayOutputStream content = new ByteArrayOutputStream();

    public void addField(String name, String value) {
        if (name == null) {
            throw new NullPointerException("name");
        }
        if (value == null) {
            throw new NullPointerException("value");
        }
        try {
            if (content.size() > 0) {
                content.write('&');
            }
            content.write(URLEncoder.encode(name, "UTF-8").getBytes("UTF-8"));
            content.write('=');
            content.write(URLEncoder.encode(value, "UTF-8").getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String mimeType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public long length() {
        return content.size();
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(content.toByteArray());
    }
}
