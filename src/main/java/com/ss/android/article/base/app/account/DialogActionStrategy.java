/*
 * Plain holder for one strategy's action type and tick counts; both fields are public and set
 * directly.
 */
package com.ss.android.article.base.app.account;

/**
 * One login dialog strategy of the app settings: its action type and the action counts
 * ("action_tick") at which the dialog shows.
 */
public final class DialogActionStrategy {
    public int actionType;
    public int[] actionTicks;
}
