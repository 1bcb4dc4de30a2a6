/*
 * A plain holder filled by AdUrlHandler.fetch; data and contentType stay null when no body or
 * header came back, and a statusCode of 0 marks a failed request.
 */
package com.ss.android.newmedia.net;

/**
 * What fetching a page gave: the URL asked for, the URL the page finally came from (after
 * redirects), the HTTP status, and the body with its content type.
 */
public class ImageResult {
    public String originUrl;
    public String url;
    public int statusCode;
    public byte[] data;
    public String contentType;
}
