package com.bytedance.article.dex;

import com.bytedance.article.depend.FileCopier;

/**
 * The plug-in's file copier: the FileCopyDelegate takes it as its FileCopier.
 */
public interface IFileCopier extends FileCopier {
}
