package com.ss.android.article.common.model;

/**
 * The kind of media a group holds; the files name no kind yet, so a group's type stays unset.
 */
public enum MediaType {
}
