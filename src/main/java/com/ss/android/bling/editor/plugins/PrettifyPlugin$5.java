/*
 * Scroll listener for a swipe to the previous filter when its thumbnail is off screen. Once the
 * filter bar comes to rest, it clicks the view tagged selectedPosition - 1.
 */
package com.ss.android.bling.editor.plugins;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class PrettifyPlugin$5 extends RecyclerView.OnScrollListener {

  private PrettifyPlugin plugin;

  PrettifyPlugin$5(PrettifyPlugin plugin) {
    this.plugin = plugin;
  }

  @Override public final void onScrollStateChanged(RecyclerView recyclerView, int status) {
    if (status == RecyclerView.SCROLL_STATE_IDLE) {// 滚动结束
      final View targetView =
          plugin.filterBar.findViewWithTag(plugin.filterAdapter.selectedPosition - 1);
      // The listener removes itself on the first idle state, so later scrolls click nothing. If
      // the view is still not attached, no filter is chosen.
      plugin.filterBar.removeOnScrollListener(this);
      if (targetView != null) {
        targetView.performClick();
      }
    }
  }
}
