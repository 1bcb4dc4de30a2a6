/*
 * Plain mutable holder with no logic; all six fields are public and start as null, 0 or false
 * until a caller sets them.
 */
package com.ss.android.article.base.feature.model;

/**
 * A query for a category tab's tip: the category, the newest item time the list holds and the
 * user's city go out; whether it succeeded, the tip text and the badge come back.
 */
public final class ArticleTipQuery {
    public String category;
    public long minBehotTime;
    public String userCity;
    public boolean success;
    public String tip;
    public String badge;
}
