package com.ss.android.newmedia.feedback;

import android.graphics.Bitmap;

/**
 * 用于点击图片时显示大图,通知监听者
 */
public interface ImageClickListener {
    /**
     * image Click
     *
     * @param largeImageUrl large image url
     * @param thumbImageUrl thumb image url
     * @param thumbImageBitmap thumb image bitmap
     */
    public void onImageClick(String largeImageUrl, String thumbImageUrl, Bitmap thumbImageBitmap);
}
