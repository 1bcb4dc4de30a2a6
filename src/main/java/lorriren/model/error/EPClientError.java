/*
 * Builds client-side EPError instances through static factories, each pairing a code from
 * EPErrorCode with a fixed message and, for parseResponse and api, the causing Throwable. The
 * constructors are private, so these factories are the only way to create one.
 */
package lorriren.model.error;

public final class EPClientError extends EPError {
    public static EPClientError operateMediaNotOwned() {
        return new EPClientError(EPErrorCode.CLIENT_OPERATE_NOT_MINE_MEDIA, "Operating media not owned is forbidden");
    }

    public static EPClientError noNetwork() {
        // Code 12001 is one of the two codes EPError.isNetworkError returns true for.
        return new EPClientError(EPErrorCode.CLIENT_NETWORK, "网络故障，请检查网络设置");
    }

    public static EPClientError noPreview() {
        return new EPClientError(EPErrorCode.CLIENT_NO_PREVIEW, "No preview picture");
    }

    public static EPClientError emptyResponse() {
        return new EPClientError(EPErrorCode.CLIENT_EMPTY_RESPONSE, "empty response");
    }

    public static EPClientError parseResponse(Throwable throwable) {
        // EPError.fromResponse returns this when an error body cannot be read or parsed as JSON.
        return new EPClientError(EPErrorCode.CLIENT_PARSE_RESPONSE, "网络故障，请重试", throwable);
    }

    public static EPClientError api(Throwable throwable) {
        return new EPClientError(EPErrorCode.CLIENT_API, "Unexpected request error", throwable);
    }

    /**
     * Uses an empty message, so getMessage returns an empty string rather than null.
     */
    public static EPClientError of(int code) {
        return new EPClientError(code, "");
    }

    public static EPClientError of(int code, String message) {
        return new EPClientError(code, message);
    }

    public static EPClientError of(int code, String message, Throwable cause) {
        return new EPClientError(code, message, cause);
    }

    private EPClientError(int code, String message) {
        super(code, message);
    }

    private EPClientError(int code, String message, Throwable cause) {
        super(code, message, cause);
    }
}
