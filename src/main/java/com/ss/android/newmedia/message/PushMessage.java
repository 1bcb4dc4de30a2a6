/*
 * A plain mutable holder; PushStatsReporter reads id and autoDismissed when it reports a dismissed
 * panel.
 */
package com.ss.android.newmedia.message;

/**
 * A push message as the in-app dialogs show it: its rule id, and whether its panel went away by
 * itself.
 */
public class PushMessage {
    public int id;
    public boolean autoDismissed;
}
