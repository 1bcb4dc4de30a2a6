/*
 * Holds an image URL string as a Glide key and derives cache identity, equality and hashing from
 * that string. The disk cache key bytes and a percent-encoded form are computed on first use and
 * then kept in fields. The url field is filled in by HttpUrlFetcher in UrlModelLoader, which
 * parses getEncodedUrl into it.
 */
package lorriren.presentation.glide;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.model.Headers;

import java.net.URL;
import java.security.MessageDigest;

public class UrlKey implements Key {
    @Nullable private final String originalUrl;
    @Nullable private String encodedUrl;
    /**
     * Volatile, so a thread that sees this non-null also sees the whole array; two threads racing
     * here just compute the same bytes.
     */
    @Nullable private volatile byte[] cacheKeyBytes;
    /**
     * Package-private and never set in this class; HttpUrlFetcher parses the encoded URL into it
     * on the first load and reuses it afterwards.
     */
    @Nullable URL url;

    public UrlKey(String url) {
        this(url, Headers.DEFAULT);
    }

    private UrlKey(String url, Headers headers) {
        this.originalUrl = AppHelpers.checkNotEmpty(url);
        AppHelpers.checkNotNull(headers);
    }

    private String getStringUrl() {
        String result;
        if (this.originalUrl != null) {
            result = this.originalUrl;
        } else {
            result = ((URL) null).toString();
        }
        return result;
    }

    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
        if (this.cacheKeyBytes == null) {
            this.cacheKeyBytes = this.getStringUrl().getBytes(Key.CHARSET);
        }
        messageDigest.update(this.cacheKeyBytes);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof UrlKey)) {
            return false;
        } else {
            UrlKey b = (UrlKey) o;
            return this.getStringUrl().equals(b.getStringUrl());
        }
    }

    @Override
    public int hashCode() {
        // Equal strings always give equal hashes. For the URL "a" the result is 97 * 31 = 3007.
        int result = this.getStringUrl().hashCode();
        result *= 31;
        return result;
    }

    @Override
    public String toString() {
        return this.getStringUrl();
    }

    final String getEncodedUrl() {
        if (TextUtils.isEmpty(encodedUrl)) {
            String safeUrl = this.originalUrl;
            if (TextUtils.isEmpty(safeUrl)) {
                safeUrl = ((URL) null).toString();
            }
            // Characters in the second argument stay as they are and all others are
            // percent-escaped, so a space becomes %20. Keeping '%' leaves sequences that are
            // already escaped untouched. An empty result is computed again on the next call.
            encodedUrl = Uri.encode(safeUrl, "@#&=*+-_.,:!?()/~'%");
        }
        return encodedUrl;
    }
}
