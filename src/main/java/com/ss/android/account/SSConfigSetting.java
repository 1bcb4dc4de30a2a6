/*
 * Holds one process-wide settings object, created when the class loads and handed out by
 * getGlobalConfig; its public field starts at 7 and can be changed by any caller.
 */
package com.ss.android.account;

/**
 * The account's global settings: expiredPeriod is the number of days between two prompts that a
 * platform's authorization expired.
 */
public final class SSConfigSetting {
    private static final SSConfigSetting sGlobalConfig = new SSConfigSetting();

    public int expiredPeriod = 7;

    public static SSConfigSetting getGlobalConfig() {
        return sGlobalConfig;
    }
}
