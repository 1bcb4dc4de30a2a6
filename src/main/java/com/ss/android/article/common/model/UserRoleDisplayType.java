/*
 * Three badge colours, with ordinals 0, 1 and 2 in the order declared.
 */
package com.ss.android.article.common.model;

/**
 * The colour a user's role badge is shown in.
 */
public enum UserRoleDisplayType {
    RED,
    BLUE,
    YELLOW
}
