/*
 * Static helpers over the app's image stack. roundCorners hands a bitmap to ImageManager's
 * rounding. The load methods turn a string, a Uri or an Image into an address for a drawee view,
 * which fetches and shows it. loadImage with an Image only chooses the address and then defers to
 * loadUri, so the placeholder and plain-ImageView handling live in one place.
 */
package com.ss.android.image;

import android.graphics.Bitmap;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Small image helpers: a bitmap with rounded corners, an image shown in a drawee view from its
 * address.
 */
public final class ImageUtils {

    /**
     * Private, so the class is used only through its static methods.
     */
    private ImageUtils() {
    }

    /**
     * Null in gives null out. Otherwise the radius goes unchanged to
     * ImageManager.toRoundCornerBitmap, which produces the result.
     */
    public static Bitmap roundCorners(Bitmap source, int cornerRadius) {
        if (source == null) {
            return null;
        }
        return ImageManager.toRoundCornerBitmap(source, cornerRadius);
    }

    /**
     * A null view does nothing. A null string reaches the view as a null Uri rather than going
     * through Uri.parse, which clears the view.
     */
    public static void loadImage(String uri, SimpleDraweeView view) {
        if (view != null) {
            view.setImageURI(uri == null ? null : Uri.parse(uri));
        }
    }

    /**
     * Shows the image at the uri in the view with the place holder until it loads: a drawee view
     * loads it (for the caller context given); another image view shows the place holder.
     */
    public static void loadUri(android.widget.ImageView view, Uri uri, int placeHolder, Object callerContext) {
        if (view instanceof SimpleDraweeView) {
            SimpleDraweeView draweeView = (SimpleDraweeView) view;
            // A zero or negative id keeps the hierarchy's current placeholder instead of setting
            // an invalid resource.
            if (placeHolder > 0) {
                draweeView.getHierarchy().setPlaceholderImage(placeHolder);
            }
            draweeView.setImageURI(uri, callerContext);
        } else if (view != null && placeHolder > 0) {
            // A plain ImageView cannot fetch the address, so it only ever shows the placeholder.
            // Without a placeholder the view is left as it is.
            view.setImageResource(placeHolder);
        }
    }

    /** Shows the image (its url, else its first url of the list) in the view, as loadUri does. */
    public static void loadImage(android.widget.ImageView view, Image image, int placeHolder) {
        String url = null;
        if (image != null) {
            url = image.url;
            // The list is used only when url is null or empty. For example, url "" with a
            // two-entry list takes entry 0's url.
            if (android.text.TextUtils.isEmpty(url) && image.url_list != null && !image.url_list.isEmpty()) {
                url = image.url_list.get(0).url;
            }
        }
        // A null url, from a null image or an empty list, still reaches loadUri, so the
        // placeholder is applied and a drawee view is cleared.
        loadUri(view, url == null ? null : Uri.parse(url), placeHolder, null);
    }
}
