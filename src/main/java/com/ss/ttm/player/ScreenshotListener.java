package com.ss.ttm.player;

/**
 * The listener a player notifies when the screenshot asked for by takeScreenshot() is taken: set
 * through BasePlayer.setScreenshotListener and handed on to TTPlayer.
 * The obfuscator had merged it into the banner library's BGAViewPager as BGAViewPager.a; no caller
 * calls a member of it.
 */
public interface ScreenshotListener {
}
