package com.ss.android.article.base.ui;

import android.os.Bundle;
import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.newmedia.util.AdUrlHandler;

/**
 * Click handler for one tag. position indexes layout.items, so that list must still hold the item
 * when the click arrives.
 */
final class SingleLineLinerLayout$1
  implements View.OnClickListener
{
  private SingleLineLinerLayout layout;
  private int position;
  
  SingleLineLinerLayout$1(SingleLineLinerLayout layout, int position)
  {
    this.layout = layout;
    this.position = position;
  }
  
  @Override
  public final void onClick(View paramView)
  {
    // ignore clicks that follow the previous one within 500 ms
    if ((System.currentTimeMillis() - this.layout.lastClickTime > 500L) && (paramView.getTag() instanceof String))
    {
      AdUrlHandler.handleUrl(this.layout.context, (String)paramView.getTag());
      Bundle localBundle = new Bundle();
      localBundle.putString("click_value", this.layout.items.get(this.position).word);
      AppHelpers.onEventBundle("channel_word_click", localBundle);
    }
    // Updated on every click, including ignored ones, so rapid taps keep extending the quiet
    // window.
    this.layout.lastClickTime = System.currentTimeMillis();
  }
}
