package com.ss.android.bling.editor.view;

/**
 * The listener CropImageView takes through setActionUpListener, for the end (ACTION_UP) of a touch.
 * The obfuscator had merged it into the banner library's BGAViewPager as BGAViewPager.a; no caller
 * calls a member of it.
 */
public interface ActionUpListener {
}
