/*
 * Copies files through a delegate FileCopier, held by one instance that is built lazily on the
 * first getInstance call.
 */
package com.bytedance.article.delegate;

import java.io.File;

import com.bytedance.article.depend.FileCopier;
import com.bytedance.article.lazy.LazyHolder;

public final class FileCopyDelegate implements FileCopier {
    private static LazyHolder<FileCopyDelegate> instanceHolder = new LazyHolder<FileCopyDelegate>() {
        @Override
        protected final FileCopyDelegate create() {
            return new FileCopyDelegate();
        }
    };
    public FileCopier delegate;

    public static FileCopyDelegate getInstance() {
        return instanceHolder.get();
    }

    /**
     * With no delegate, returns without copying or throwing, so destFile may not exist afterwards.
     */
    @Override
    public final void copyFile(File srcFile, File destFile) throws Exception {
        if (this.delegate != null) {
            this.delegate.copyFile(srcFile, destFile);
        }
    }
}
