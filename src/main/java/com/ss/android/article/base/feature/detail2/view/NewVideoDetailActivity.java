package com.ss.android.article.base.feature.detail2.view;

/**
 * The detail screen of a video article: the same screen as {@link NewDetailActivity}, opened
 * under its own name for the articles that play a video (NewDetailActivity.openArticle picks it).
 */
public class NewVideoDetailActivity extends NewDetailActivity {
}
