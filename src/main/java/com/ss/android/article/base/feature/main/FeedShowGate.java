/*
 * Records whether the feed showed or a timeout fired first; isReady turns true after either.
 * onFeedFirstShow, a message-bus subscriber, removes pending what-0 messages and calls
 * onFeedShown; a message reaching timeoutHandler calls onTimeout only if the feed has not shown.
 * Nothing here posts the timeout message.
 */
package com.ss.android.article.base.feature.main;

import android.os.Handler;
import android.os.Message;

import com.ss.android.article.base.feature.list.FeedListAdapter;
import com.ss.android.messagebus.Subscriber;

public final class FeedShowGate {
  boolean timedOut;
  boolean feedShown;
  private boolean wasVisible;
  Handler timeoutHandler;
  FeedCallback callback;

  public FeedShowGate(FeedCallback callback) {
    final FeedShowGate gate = this;
    this.timeoutHandler = new Handler() {
      @Override
      public final void handleMessage(Message message) {
        if (!gate.feedShown && !gate.timedOut) {
          gate.timedOut = true;
          gate.callback.onTimeout();
        }

      }
    };

    this.callback = callback;
  }

  @Subscriber
  public final void onFeedFirstShow(FeedListAdapter.VisibilityEvent event) {
    timeoutHandler.removeMessages(0);
    // The first event always fires onFeedShown; a later one fires it again only if the previous
    // event stored visible as false.
    if (!wasVisible || !feedShown) {
      feedShown = true;
      wasVisible = event.visible;
      callback.onFeedShown();
    }
  }

  public final boolean isReady() {
    return feedShown || timedOut;
  }

  public interface FeedCallback {
    void onFeedShown();

    void onTimeout();
  }
}
