/*
 * Carries a server error decoded from a response: the body's code and message, the HTTP status,
 * and the parsed JSON body.
 */
package lorriren.model.error;

import org.json.JSONObject;

public final class EPServerError extends EPError {
    public final JSONObject data;
    public final int statusCode;

    EPServerError(int code, int statusCode, String message, JSONObject data, Throwable cause) {
        super(code, message, cause);
        this.statusCode = statusCode;
        this.data = data;
    }
}
