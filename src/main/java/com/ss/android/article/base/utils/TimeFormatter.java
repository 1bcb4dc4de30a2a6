/*
 * Stateless helpers for feed cells plus three static flags that screens set and read across pages.
 * A view's pending image lives in its tag_image_info tag: bindImage or setImageInfo writes it,
 * getImageInfo reads it back, and recycleImage clears it along with an ImageView's drawable. The
 * duration and height helpers are plain arithmetic on their inputs.
 */
package com.ss.android.article.base.utils;

import android.view.View;
import android.widget.ImageView;

import com.ss.android.article.base.R;
import com.ss.android.image.model.ImageInfo;

import java.util.Locale;

/**
 * The feed cells' small helpers: a video's duration as text, the image a cell's view is to load
 * (kept in the view's tag_image_info tag until it is loaded), and a cover's height from its image.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Seconds as "m:ss", or "h:mm:ss" from an hour on; 0 or less gives "00:00".
     */
    public static String formatDuration(int seconds) {
        if (seconds <= 0) {
            return "00:00";
        }
        // 3725 s splits into 1 hour, 2 minutes and 5 seconds, giving "1:02:05"; 125 s has no hour
        // and gives "02:05", with both fields padded to two digits.
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int rest = seconds % 60;
        if (hours > 0) {
            // Locale.US keeps ASCII digits whatever the device's language.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, rest);
    }

    /**
     * Marks the image the view is to load; a null image clears the mark.
     */
    public static void bindImage(View view, ImageInfo image) {
        if (view != null) {
            view.setTag(R.id.tag_image_info, image);
        }
    }

    /**
     * Same as bindImage; both names write the same tag.
     */
    public static void setImageInfo(View view, ImageInfo image) {
        bindImage(view, image);
    }

    public static ImageInfo getImageInfo(View view) {
        if (view == null) {
            return null;
        }
        Object tag = view.getTag(R.id.tag_image_info);
        // A tag of another type, or no tag, reads as no image.
        return tag instanceof ImageInfo ? (ImageInfo) tag : null;
    }

    /**
     * Drops the view's image and its mark, for a view that is reused.
     */
    public static void recycleImage(View view) {
        if (view == null) {
            return;
        }
        view.setTag(R.id.tag_image_info, null);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
    }

    /**
     * The height of an image shown across width, in the image's own proportions (16:9 when the image
     * gives no size), at most maxHeight; 0 when there is no image.
     */
    public static int calcImageHeight(ImageInfo image, int width, boolean isAd, int maxHeight) {
        if (image == null) {
            return 0;
        }
        // A 640×480 image across 720 px gives 720*480/640 = 540; an image with no size gives
        // 720*9/16 = 405. Integer division rounds both down.
        int height = image.mWidth > 0 && image.mHeight > 0 ? width * image.mHeight / image.mWidth : width * 9 / 16;
        return Math.min(height, maxHeight);
    }

    /**
     * The label a feed list adds to the ad pages it opens: "headline" for the main feed, the
     * category for another feed list, none for other lists.
     */
    public static String buildSuffixLabel(int listType, String category) {
        // Only list type 1 with a non-empty category gets a label: "__all__" becomes "headline",
        // and type 1 with "sports" gives "sports".
        if (listType != 1 || category == null || category.length() == 0) {
            return null;
        }
        return "__all__".equals(category) ? "headline" : category;
    }
    /**
     * The opened article's favorite state: a list sets it before opening the detail page, the
     * detail's favorite action sets it, and the favorites list drops the item when it comes back
     * cleared.
     */
    public static boolean isFavored;

    /** The feed list scrolls to its top at its next resume (cleared when read). */
    public static boolean forceSelectionTop;

    /** A related video of the inline player was opened. */
    public static boolean relatedVideoClicked;
}
