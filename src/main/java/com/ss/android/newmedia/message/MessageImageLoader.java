/*
 * Image loader for message views that passes fixed settings to BaseImageLoader. After the base
 * callbacks run, it clears the drawable of views that implement PushStatsReporter.RecycleMarker.
 */
package com.ss.android.newmedia.message;

import android.content.Context;
import android.widget.ImageView;

import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.image.ImageManager;
import com.ss.android.image.loader.BaseImageLoader;
import com.ss.android.image.model.ImageInfo;

public final class MessageImageLoader extends BaseImageLoader
{
    public MessageImageLoader(Context context, TaskInfo taskInfo, ImageManager imageManager, int maxWidth, int maxHeight)
    {
        super(context, taskInfo, 8, 10, 2, imageManager, maxWidth, maxHeight);
    }

    @Override
    public final void displayImage(ImageView imageView, ImageInfo imageInfo, boolean flag)
    {
        super.displayImage(imageView, imageInfo, flag);
    }

    @Override
    public final void onBitmapLoaded(String url, ImageView imageView, boolean flag)
    {
        super.onBitmapLoaded(url, imageView, flag);
        // Only a failed load (flag false, url null) clears the image, and only on marked views;
        // other outcomes keep what the base class set.
        if ((!flag) && (url == null) && ((imageView instanceof PushStatsReporter.RecycleMarker)))
            imageView.setImageDrawable(null);
    }

    @Override
    public final void onGifReady(String url, ImageView imageView, String path)
    {
        super.onGifReady(url, imageView, path);
        // GIF results are always cleared on marked views, after the base class has handled them.
        if ((imageView instanceof PushStatsReporter.RecycleMarker))
            imageView.setImageDrawable(null);
    }
}
