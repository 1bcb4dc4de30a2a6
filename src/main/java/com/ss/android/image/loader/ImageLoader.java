/*
 * A one-method contract for opening a full-size gallery of ImageInfo entries at a starting
 * position.
 */
package com.ss.android.image.loader;

import com.ss.android.image.model.ImageInfo;

import java.util.List;

/**
 * A screen that shows a list of images full size, from the image at the index, when a web page
 * asks it to.
 */
public interface ImageLoader {
    void showImageList(List<ImageInfo> images, int index);
}
