package com.ss.android.bling.ui.base;

/**
 * A listener that BaseActivity keeps in its touchListeners and goes through on each touch event it
 * dispatches.
 * The obfuscator had merged it into the banner library's BGAViewPager as BGAViewPager.a; no caller
 * calls a member of it.
 */
public interface TouchEventListener {
}
