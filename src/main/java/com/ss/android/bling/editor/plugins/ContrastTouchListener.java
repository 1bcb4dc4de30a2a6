/*
 * Gives the contrast layout press-and-hold comparison. While a finger is down the preview shows
 * the original bitmap, and lifting the finger or cancelling the gesture brings back the beautified
 * one.
 */
package com.ss.android.bling.editor.plugins;

import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.View;

/*package*/ final class ContrastTouchListener implements View.OnTouchListener {
  private final BeautyPlugin plugin;

  @Override public final boolean onTouch(final View view, final MotionEvent motionEvent) {
    final int actionMasked = MotionEventCompat.getActionMasked(motionEvent);
    final BeautyPlugin beautyPlugin = this.plugin;
    boolean handled = true;
    int hasFaces = 0;
    // The action codes are MotionEvent constants: 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is
    // ACTION_CANCEL. Returning true on down keeps the rest of the gesture coming here, while other
    // actions such as a move report false.
    switch (actionMasked) {
      default:
        handled = false;
        break;
      case 0:
        beautyPlugin.contrastButton.setPressed(true);
        beautyPlugin.updatePreview(true);
        final Object[] array = new Object[4];
        array[0] = beautyPlugin.pluginName;
        if (beautyPlugin.processor.faceCount > 0) {
          hasFaces = 1;
        }
        array[1] = hasFaces;
        array[2] = beautyPlugin.processor.faceCount;
        array[3] = beautyPlugin.category;
        break;
      case 1:
      case 3:
        beautyPlugin.contrastButton.setPressed(false);
        beautyPlugin.updatePreview(false);
    }
    return handled;
  }

  private ContrastTouchListener(final BeautyPlugin plugin) {
    super();
    this.plugin = plugin;
  }

  public static View.OnTouchListener create(final BeautyPlugin plugin) {
    return new ContrastTouchListener(plugin);
  }
}
