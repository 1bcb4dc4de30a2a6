/*
 * Holds one album row's views, together with the image loaders and image settings it is given. The
 * constructor captures the context, resources, app data and night-mode flag, while the view and
 * article fields are not set here. Clicks go through clickListener, which opens the bound
 * article's detail page through DetailIntentFactory. Small images are loaded by tagging each view
 * with a cover and large loader pair through setImageLoaders and then calling loadImage.
 * bindContent loads the large image from the ImageInfo tagged on it, and setImageSize adjusts a
 * view's layout size.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.frameworks.base.service.ServiceProvider;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail2.DetailIntentFactory;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.image.loader.BaseImageLoader;
import com.ss.android.image.model.ImageInfo;

/**
 * One row of the video album list: the article's title and, by network, its large image, its three
 * group images or its thumbnail with the video's length; a click opens the article's page.
 */
final class AlbumItemViewHolder {
    /** Title sizes by the font size setting (normal, small, large, extra large). */
    static final int[] TEXT_SIZES = {16, 14, 18, 20};

    final Context context;
    final Resources resources;
    final AppData appData;
    final NetworkMonitor networkMonitor;
    final BaseImageLoader coverImageLoader;
    final BaseImageLoader largeImageLoader;
    final int imageWidth;
    final int imageHeight;
    final int imageQuality;
    final int imageStyle;

    View rootView;
    ImageView dividerView;
    TextView titleView;
    ViewGroup largeImageLayout;
    NightModeAsyncImageView largeImage;
    NightModeAsyncImageView rightImage;
    DrawableButton rightVideoTime;
    DrawableButton largeVideoTime;
    TextView videoSource;
    TextView commentCount;
    ImageView rightVideoIcon;
    View multiImageLayout;
    NightModeAsyncImageView itemImage0;
    NightModeAsyncImageView itemImage1;
    NightModeAsyncImageView itemImage2;
    ImageView[] itemImages;

    Article article;
    long currentItemId;
    int colNo;
    boolean hasPopIcon;
    boolean nightMode;

    /**
     * Reads the article field at click time, so rebinding the row changes what the same listener
     * opens; with no article, a click does nothing.
     */
    final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (article != null) {
                // Opens with the article's group id and null for the last argument.
                ServiceProvider.getService(DetailIntentFactory.class)
                        .openDetail(context, article, article.groupId, null);
            }
        }
    };

    AlbumItemViewHolder(Context context, NetworkMonitor networkMonitor, BaseImageLoader coverImageLoader,
                        BaseImageLoader largeImageLoader, int imageWidth, int imageHeight, int imageQuality,
                        int imageStyle) {
        this.context = context;
        this.resources = context.getResources();
        this.appData = AppData.getInstance3();
        this.networkMonitor = networkMonitor;
        this.coverImageLoader = coverImageLoader;
        this.largeImageLoader = largeImageLoader;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.imageQuality = imageQuality;
        this.imageStyle = imageStyle;
        // Night mode is read once here from AppData.isGuardPassed and kept in the field.
        this.nightMode = AppData.isGuardPassed();
    }

    /** Loads the large image marked on the row (its tag_image_info) with the large image loader. */
    void bindContent() {
        // Only a visible large image is loaded, and only when a large loader exists; a hidden one
        // keeps whatever it shows.
        if (largeImage != null && largeImage.getVisibility() == View.VISIBLE && largeImageLoader != null) {
            Object info = largeImage.getTag(R.id.tag_image_info);
            // A tag of any other type, or no tag, loads nothing.
            if (info instanceof ImageInfo) {
                largeImageLoader.displayImage(largeImage, (ImageInfo) info, false);
            }
        }
    }

    /** Keeps the loaders the view's small images load with (the cover loader, else the large one). */
    static void setImageLoaders(ImageView view, BaseImageLoader coverLoader, BaseImageLoader largeLoader) {
        if (view != null) {
            // The pair is stored on the view itself, so loadImage needs only the view; a null
            // loader is allowed in either slot.
            view.setTag(R.id.tag_album_image_loaders, new BaseImageLoader[]{coverLoader, largeLoader});
        }
    }

    /** Sizes the view; a size of 0 or less keeps that side as it is. */
    static void setImageSize(ImageView view, int width, int height) {
        // A null view or one without layout params is left untouched. For example, width 200 and
        // height 0 set only the width to 200.
        ViewGroup.LayoutParams params = view != null ? view.getLayoutParams() : null;
        if (params != null) {
            if (width > 0) {
                params.width = width;
            }
            if (height > 0) {
                params.height = height;
            }
            // Setting the params back makes the view request a new layout with the changed size.
            view.setLayoutParams(params);
        }
    }

    /** Shows the image in the view with the loaders set on it; no image clears the view. */
    static void loadImage(ImageView view, ImageInfo info) {
        if (view == null) {
            return;
        }
        Object tag = view.getTag(R.id.tag_album_image_loaders);
        // Views never passed to setImageLoaders are skipped without change.
        if (!(tag instanceof BaseImageLoader[])) {
            return;
        }
        BaseImageLoader[] loaders = (BaseImageLoader[]) tag;
        // The cover loader is used when present, the large loader is the fallback, and with both
        // null there is no loader.
        BaseImageLoader loader = loaders[0] != null ? loaders[0] : loaders[1];
        if (info == null) {
            // With no image, the pending display is cancelled when a loader exists, and the
            // drawable is cleared either way.
            if (loader != null) {
                loader.cancelDisplay(view);
            }
            view.setImageDrawable(null);
        } else if (loader != null) {
            loader.displayImage(view, info, false);
        }
    }
}
