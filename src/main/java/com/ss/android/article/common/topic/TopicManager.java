/*
 * One eager instance holds the topic module in a public mutable field, which is null until
 * something assigns it.
 */
package com.ss.android.article.common.topic;

/**
 * Holds the topic module once it is loaded.
 */
public final class TopicManager {
    private static final TopicManager instance = new TopicManager();

    public TopicDepend dependManager;

    private TopicManager() {
    }

    public static TopicManager getInstance() {
        return instance;
    }
}
