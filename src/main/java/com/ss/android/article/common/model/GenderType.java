package com.ss.android.article.common.model;

/**
 * A user's gender; the files name no value yet, so a user's gender stays unset.
 */
public enum GenderType {
}
