/*
 * A static flag without synchronization; being static, it starts false in each new process.
 */
package com.ss.android.article.lite;

/**
 * Whether the splash screen was shown in this process.
 */
public final class SplashState {
    public static boolean shown;

    private SplashState() {
    }
}
