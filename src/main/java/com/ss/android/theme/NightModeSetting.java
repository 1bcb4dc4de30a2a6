/*
 * A second alias of NightModeHelper, with a private constructor blocking instances from outside.
 */
package com.ss.android.theme;

/**
 * The night-mode switch of NightModeHelper, under the name its callers use.
 */
public final class NightModeSetting extends NightModeHelper {
    private NightModeSetting() {
    }
}
