package com.ss.android.newmedia.net;

/**
 * What fetching a page gave: the URL asked for, the URL the page finally came from (after
 * redirects) and the HTTP status.
 */
public class ImageResult {
    public String originUrl;
    public String url;
    public int statusCode;
}
