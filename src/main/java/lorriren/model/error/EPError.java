/*
 * Base unchecked error that carries an integer code alongside the message and optional cause;
 * EPServerError and EPClientError extend it. fromResponse turns a failed HTTP response into one of
 * them: it decodes the error body to text with StringResponseBodyConverter and parses that text as
 * JSON. The predicates classify an error by its code alone.
 */
package lorriren.model.error;

import com.bytedance.retrofit2.mime.MimeUtil;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.Converter;
import com.bytedance.retrofit2.SsResponse;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class EPError extends RuntimeException {
    private final int code;

    public static EPError fromResponse(SsResponse response) {
        EPError error;
        try {
            JSONObject json = new JSONObject(new StringResponseBodyConverter().convert(response.errorBody()));
            // optInt and optString fall back to 0 and an empty string, so a body without a "code"
            // field gives code 0, and isServerError then reports false.
            int code = json.optInt("code");
            String message = json.optString("message");
            // response.code() is the HTTP status, kept separately from the body's own code.
            error = new EPServerError(code, response.code(), message, json, null);
        } catch (JSONException e) {
            e.printStackTrace();
            error = EPClientError.parseResponse(e);
        } catch (IOException e) {
            e.printStackTrace();
            error = EPClientError.parseResponse(e);
        }
        return error;
    }

    public EPError(int code, String message) {
        super(message);
        this.code = code;
    }

    public EPError(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public final int getCode() {
        return this.code;
    }

    public boolean isNetworkError() {
        switch (this.code) {
            case EPErrorCode.CLIENT_NETWORK /*12001*/:
            case EPErrorCode.CLIENT_SOCKET_TIMEOUT /*12101*/:
                return true;
            default:
                return false;
        }
    }

    public boolean isServerError() {
        // Every code from 20000 up counts, including ones named without a SERVER_ prefix, such as
        // 20102.
        return this.code >= 20000;
    }

    @Override
    public String toString() {
        if (getCause() == null) {
            return super.toString();
        }
        // Appends the cause, e.g. "lorriren.model.error.EPClientError: Unexpected request error,
        // cause:java.io.IOException".
        return super.toString() + ", cause:" + getCause().toString();
    }

    static final class StringResponseBodyConverter implements Converter<TypedInput, String> {
        StringResponseBodyConverter() {
        }

        @Override
        public final String convert(TypedInput input) throws IOException {
            String body = null;
            // Only TypedByteArray bodies are decoded; any other input yields null. The charset
            // comes from the MIME type's charset parameter and defaults to UTF-8, so
            // "application/json; charset=GBK" decodes as GBK.
            if (input instanceof TypedByteArray) {
                String charset;
                if (input.mimeType() != null) {
                    charset = MimeUtil.parseCharset(input.mimeType(), "UTF-8");
                } else {
                    charset = "UTF-8";
                }
                body = new String(((TypedByteArray) input).getBytes(), charset);
            }
            return body;
        }
    }
}
