package com.ss.android.article.common.topic;

/**
 * What the optional topic module provides to the app; it is loaded by class name when present.
 */
public interface TopicDepend {
}
