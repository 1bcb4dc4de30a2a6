package com.bytedance.article.depend;

/**
 * The type a plug-in's adapter implements to be handed to its delegate.
 */
public interface ExtraDepend {
}
