/*
 * Builds the PicassoRequest array for an Image. It collects the image's distinct, non-empty
 * addresses and wraps each one as a Uri. All requests from one call share the aimed size and a
 * single start time.
 */
package com.ss.android.image;

import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.image.picasso.PicassoRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The requests that load an app image, in the order to try them: the local file of a local image,
 * else its url and then each address of its url list. Null when the image has no address.
 */
public final class ImageRequestFactory {

    private ImageRequestFactory() {
    }

    public static PicassoRequest[] createRequests(Image image) {
        return createRequests(image, 0, 0);
    }

    /** The requests decode to at most the aimed size (0 for the image's own size). */
    public static PicassoRequest[] createRequests(Image image, int aimWidth, int aimHeight) {
        if (image == null) {
            return null;
        }
        List<String> addresses = new ArrayList<String>();
        // A local image uses only local_uri; its url and url list are ignored.
        if (image.isLocal()) {
            addresses.add(image.local_uri);
        } else {
            // Empty and repeated addresses are skipped, so a url repeated in url_list gives one
            // request.
            addAddress(addresses, image.url);
            if (image.url_list != null) {
                for (Image.UrlItem item : image.url_list) {
                    if (item != null) {
                        addAddress(addresses, item.url);
                    }
                }
            }
        }
        // Example: a remote image with an empty url and no list items gives null, not an empty
        // array.
        if (addresses.isEmpty()) {
            return null;
        }
        // Taken once and shared by every request in this set.
        long started = System.nanoTime();
        PicassoRequest[] requests = new PicassoRequest[addresses.size()];
        for (int i = 0; i < requests.length; i++) {
            requests[i] = new PicassoRequest(toUri(addresses.get(i)), image, aimWidth, aimHeight, started);
        }
        return requests;
    }

    private static void addAddress(List<String> addresses, String address) {
        if (!TextUtils.isEmpty(address) && !addresses.contains(address)) {
            addresses.add(address);
        }
    }

    /** A path without a scheme is a local file. */
    private static Uri toUri(String address) {
        Uri uri = Uri.parse(address);
        // Example: a bare path such as dir/a.jpg has no scheme and becomes a file Uri. An address
        // starting with http: or file: stays as parsed.
        return uri.getScheme() == null ? Uri.fromFile(new File(address)) : uri;
    }
}
