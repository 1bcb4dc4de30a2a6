package com.ss.android.article.base.app;

import com.ss.android.AppService;

/**
 * The article app as the AppService that ArticleApplication registers.
 */
public final class ArticleBaseApplication$3 implements AppService {
}
