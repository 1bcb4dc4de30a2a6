/*
 * All state is UpdateHelper's and static, so every checker reads the same result of the latest
 * check.
 */
package com.ss.android.update;

/**
 * A checker the settings screen makes for its "check for updates" entry; each works on the
 * process-wide result of UpdateHelper.
 */
public class UpdateChecker extends UpdateHelper {
    public static final UpdateChecker defaultChecker = new SSUpdateChecker();

    protected UpdateChecker() {
    }
}
