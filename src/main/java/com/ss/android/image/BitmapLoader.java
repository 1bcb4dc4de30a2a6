/*
 * Loads small bitmaps for ImageViews on an AsyncLoader, reading them from image files on local
 * storage and downloading them when missing, then shrinking and optionally rounding them.
 * loadImage tags each view with the image key and serves a hit from an in-memory cache; on a miss
 * it shows a placeholder and queues the key. decodeBitmap runs in the background, and the
 * callback's onLoaded caches the result and sets it only on views whose tag still equals the key.
 * pause, resume and release drive the loader, and mListener is told of each loaded bitmap.
 */
package com.ss.android.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.frameworks.baselib.network.http.util.NetworkTask;
import com.ss.android.common.loader.AsyncLoader;
import com.ss.android.common.load.MemoryCache;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.mine.MinePageFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class BitmapLoader {
    private final int mPlaceholderResId;
    private final int mTargetSize;
    private Drawable mFallbackDrawable;

    private AsyncLoader<String, ImageInfo, Void, ImageView, Bitmap> mLoader;
    private AsyncLoader.LoaderCallback<String, ImageInfo, Void, ImageView, Bitmap> mLoadCallback;

    public interface BitmapTransformer {
        Bitmap transform(Bitmap bitmap);
    }

    /**
     * Uses ImageManager to round bitmaps: rounded true gives a round bitmap and false gives
     * rounded corners. A radius of zero or less returns the bitmap unchanged.
     */
    public static class RadiusTransformer implements BitmapTransformer {
        private final int mRadius;
        private final boolean mRounded;

        public RadiusTransformer(int radius, boolean rounded) {
            mRadius = radius;
            mRounded = rounded;
        }

        @Override
        public Bitmap transform(Bitmap bitmap) {
            if (mRadius > 0) {
                if (mRounded) {
                    bitmap = ImageManager.toRoundBitmap(bitmap, mRadius);
                } else {
                    bitmap = ImageManager.toRoundCornerBitmap(bitmap, mRadius);
                }
            }
            return bitmap;
        }
    }

    /**
     * Cancels the pending load for this view if its tag still holds a non-empty key. It then
     * clears the tag and image, so a late result for the old key no longer matches the view.
     */
    public final void recycle(ImageView imageView) {
        if (imageView != null) {
            Object tag = imageView.getTag();
            if ((tag instanceof String) && !AppHelpers.isEmpty((String) tag)) {
                String oldTag = (String) imageView.getTag();
                mLoader.cancel(oldTag, imageView);
            }
            imageView.setTag(null);
            imageView.setImageDrawable(null);
        }
    }

    public final void loadImage(ImageView imageView, String url) {
        ImageInfo imageInfo = new ImageInfo(url, null);
        if (imageView != null) {
            String path = imageInfo.mKey;
            // The view's background is kept in a field shared by all views, so showPlaceholder can
            // restore it when no placeholder resource is set. Each call overwrites it.
            mFallbackDrawable = imageView.getBackground();
            // The tag marks the key this view is waiting for; the load callback fills only views
            // whose tag still equals it.
            imageView.setTag(path);
            if (path == null) {
                showPlaceholder(imageView);
                return;
            }
            Bitmap bitmap = mBitmapCache.get(path);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
                // On a cache hit the bitmap is shown at once and the tag is cleared, since no load
                // is pending.
                imageView.setBackgroundDrawable(null);
                List<ImageView> imageViewList = new ArrayList<>();
                imageViewList.add(imageView);
                if (mListener != null) {
                    mListener.onLoaded(bitmap);
                }
                imageView.setTag(null);
                return;
            }
            showPlaceholder(imageView);
            mLoader.loadData(path, imageInfo, (Void) null, imageView);
        }
    }

    private void showPlaceholder(ImageView imageView) {
        // The resource id and mShowDefault are passed to ImageServiceDelegate, which returns the
        // resource to show.
        if (mPlaceholderResId > 0) {
            imageView.setImageResource(ImageServiceDelegate.getInstance().getIntOption(mPlaceholderResId, mShowDefault));
        } else if (mFallbackDrawable != null) {
            imageView.setBackgroundDrawable(mFallbackDrawable);
        }
    }

    /**
     * Runs on a loader thread. A file under either the normal or the round image path counts as
     * present; otherwise, if the network is enabled, the image is downloaded into the directory,
     * name and suffix that ImageManager gives for the key. The normal path wins when both files
     * exist. The file is decoded to fit mTargetSize in both dimensions, and the transformer is
     * then applied. A missing file, a failed decode, or any exception or throwable gives null.
     */
    final Bitmap decodeBitmap(String str, ImageInfo imageInfo) {
        Bitmap bitmap;
        try {
            String normalPathInSD = mPathResolver.getImagePath(str);
            String roundPathInSD = mPathResolver.getRoundImagePath(str);

            boolean fileExist = false;// 本地是否有文件存在
            if ((new File(normalPathInSD)).isFile() || (new File(roundPathInSD)).isFile()) {
                fileExist = true;
            }

            if (!fileExist && mNetworkEnabled) {//本地没文件但是网络可以使用，走下载流程
                String imageDir = mPathResolver.getImageDir(str);
                String imageSuffix = ImageManager.getImageSuffix(str);
                String imageName = mPathResolver.getImageName(str);
                fileExist = ImageServiceDelegate.getInstance().startDownload(null, 512000, imageInfo.mUri, imageInfo.mUrlList, imageDir, imageName, imageSuffix, null, mNetworkHelper);
            }
            if (!fileExist) {//本地还是没文件，网络条件可能不可用。
                return null;
            }
            String path = ((new File(normalPathInSD)).isFile() ? normalPathInSD : roundPathInSD);
            bitmap = AppHelpers.decodeFileToSize(path, mTargetSize, mTargetSize);
            if (bitmap == null) {
                return null;
            }
            if (!(mTransformer == null)) {
                bitmap = mTransformer.transform(bitmap);
            }
            return bitmap;
        } catch (Exception e) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("loadAvatar exception ");
            stringBuilder.append(e);
        } catch (Throwable th) {
            bitmap = null;
        }
        return null;
    }

    final MemoryCache<String, Bitmap> mBitmapCache;
    private final NetworkTask mNetworkHelper;
    /**
     * Volatile because decodeBitmap reads it on loader threads while other threads may change it.
     */
    public volatile boolean mNetworkEnabled;
    /**
     * False between pause and resume; results arriving in that time are dropped, not cached or
     * shown.
     */
    boolean mResumed;
    private final ImageManager mPathResolver;
    private final BitmapTransformer mTransformer;
    public boolean mShowDefault;
    public ImageLoadListener mListener;

    /**
     * Builds the cache and the callback that links the loader to this object, then starts in the
     * resumed state with the network enabled. maxThread and maxStack are passed straight to
     * AsyncLoader.
     */
    private BitmapLoader(int placeholderResId, NetworkTask networkThread, ImageManager pathResolver, int targetSize, BitmapTransformer transformer, int maxThread, int maxStack) {
        mPlaceholderResId = placeholderResId;
        mTargetSize = targetSize;
        mNetworkHelper = networkThread;
        mPathResolver = pathResolver;
        mTransformer = transformer;
        mBitmapCache = new MemoryCache<>(
                32);
        final BitmapLoader self = this;
        mLoadCallback = new AsyncLoader.LoaderCallback<String, ImageInfo, Void, ImageView, Bitmap>() {
            @Override
            public final Bitmap doInBackground(String key, ImageInfo img, Void param) {
                return self.decodeBitmap(key, img);
            }

            @Override
            public final void onLoaded(String key, ImageInfo img, Collection<ImageView> container, Bitmap result) {
                Bitmap resultBitmap = result;
                if (self.mResumed) {
                    if (self.mListener != null) {
                        self.mListener.onLoaded(resultBitmap);
                    }
                    // While resumed, the listener hears of every result, even a null one; caching
                    // and display need a non-null key, view collection and bitmap.
                    if (!(key == null || container == null || resultBitmap == null)) {
                        if (resultBitmap != null) {
                            self.mBitmapCache.put(key, resultBitmap);
                        }
                        for (ImageView imageView : container) {
                            // Skips views that were recycled or re-tagged for another key after
                            // the request was queued.
                            if (key.equals(imageView.getTag())) {
                                imageView.setImageBitmap(resultBitmap);
                                if (resultBitmap != null) {
                                    imageView.setBackgroundDrawable(null);
                                }
                                imageView.setTag(null);
                            }
                        }
                    }
                }
            }
        };
        mLoader = new AsyncLoader<>(
                maxThread, maxStack, mLoadCallback);
        mNetworkEnabled = true;
        mResumed = true;
    }

    public BitmapLoader(int placeholderResId, NetworkTask networkThread, ImageManager pathResolver, int targetSize, int radius, int maxThread, int maxStack) {
        // This variant always crops to a circle, because the transformer is given rounded true.
        this(placeholderResId, networkThread, pathResolver, targetSize, new RadiusTransformer(radius, true), maxThread, maxStack);
    }

    public BitmapLoader(int placeholderResId, NetworkTask networkThread, ImageManager pathResolver, int targetSize, int radius, boolean circle) {
        this(placeholderResId, networkThread, pathResolver, targetSize, new RadiusTransformer(radius, circle));
    }

    public BitmapLoader(int placeholderResId, NetworkTask networkThread, ImageManager pathResolver, int targetSize, BitmapTransformer transformer) {
        // Uses 16 and 2 as the loader's maxThread and maxStack.
        this(placeholderResId, networkThread, pathResolver, targetSize, transformer, 16, 2);
    }

    public final void resume() {
        mResumed = true;
        mLoader.resume();
    }

    /**
     * Stops the loader and clears the cached bitmaps; mResumed is left unchanged.
     */
    public final void release() {
        mLoader.stop();
        mBitmapCache.clear();
    }

    public final void pause() {
        this.mResumed = false;
        // The network task is cancelled as well, if one was given.
        this.mLoader.pause();
        if (this.mNetworkHelper != null) {
            this.mNetworkHelper.cancel();
        }
    }

    /**
     * Clears the background resource of the fragment's header layout once a non-null bitmap
     * arrives, unless the fragment is already destroyed.
     */
    public static final class ImageLoadListener {

        private MinePageFragment mHost;

        public final void onLoaded(Bitmap bitmap) {
            if (!this.mHost.isDestroyed() && bitmap != null) {
                this.mHost.headerLayout.setBackgroundResource(0);
            }
        }

        public ImageLoadListener(MinePageFragment fragment) {
            this.mHost = fragment;
        }
    }
}
