/*
 * Clears the image pipeline's caches on demand. It is a static holder that cannot be instantiated.
 */
package com.ss.android.image;

import com.facebook.imagepipeline.core.ImagePipelineFactory;

/**
 * The image pipeline's caches (the drawee views' memory and disk caches).
 */
public final class ImageCacheManager {

    private ImageCacheManager() {
    }

    /** Empties the pipeline's memory and disk caches (nothing when the pipeline was not started). */
    public static void clearCache() {
        // getInstance needs the factory to be initialized, so the check skips the call when it is
        // not.
        if (ImagePipelineFactory.hasBeenInitialized()) {
            ImagePipelineFactory.getInstance().getImagePipeline().clearCaches();
        }
    }
}
