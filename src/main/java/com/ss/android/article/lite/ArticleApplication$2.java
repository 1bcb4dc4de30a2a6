package com.ss.android.article.lite;

final class ArticleApplication$2 implements Runnable {
    private ArticleApplication app;

    ArticleApplication$2(ArticleApplication articleApplication) {
        this.app = articleApplication;
    }

    @Override
    public final void run() {
        // FeedLoader runs this at most once. It defers app log initialization until after the
        // first feed display.
        this.app.startAppLogInit();
    }
}
