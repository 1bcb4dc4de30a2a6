package com.ss.android.article.base.feature.feed.ad;

/**
 * One entry of a cell's action_list, kept to be written back with the cell's data.
 */
public final class ActionItem {
}
