/*
 * A base activity that applies immersive full-screen mode, owns a per-screen Rx subscription
 * holder and wraps shared-element transitions. Immersive mode is applied again on each create and
 * each resume. The subscriptions are released and dropped in onDestroy, so subscribe calls must
 * come before that. resumed tracks whether the activity sits between onResume and onPause.
 */
package com.ss.android.bling.ui.base;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Action1;

import solid.rx.EventConnector;

public class BaseActivity extends RootActivity {

    /**
     * Static, so a single list is shared by every activity instance.
     */
    private static List<TouchEventListener> touchListeners = new ArrayList();

  /**
   * Both subscribe helpers forward to subscriptions; after onDestroy that field is null and a call
   * would throw a NullPointerException.
   */
  public final <T> void subscribe(Observable<T> observable, Action1<? super T> action) {
    subscriptions.subscribe(observable, action);
  }

  public final <T> void subscribeWithError(Observable<T> observable, Action1<? super T> action,
      Action1<Throwable> error) {
    subscriptions.subscribe(observable, action, error);
  }
  public EventConnector subscriptions = new EventConnector();

  /**
   * True only between onResume and onPause; starts false.
   */
  public boolean resumed = false;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    onRefreshRequested();
  }

  @Override protected void onResume() {
    super.onResume();
    onRefreshRequested();
    resumed = true;
  }

  @Override protected void onPause() {
    super.onPause();
    resumed = false;
  }

  /**
   * 是否隐藏系统栏（沉浸式）
   */
  public boolean isImmersiveEnabled() {
    // Subclasses override this to return false to keep the system bars; it is checked on every
    // create and resume.
    return true;
  }

  private void onRefreshRequested() {
    if (isImmersiveEnabled()) {
      // Before Jelly Bean only the window fullscreen flag is used, and it takes effect at once.
      if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
      } else {
        final View decorView = getWindow().getDecorView();
        //  延迟一秒后隐藏系统栏，所以系统栏会先显示一会儿才消失
        new Handler(Looper.myLooper()).postDelayed(new Runnable() {
          @Override public void run() {
            // LAYOUT_STABLE and LAYOUT_FULLSCREEN let content extend under the status bar without
            // the layout shifting when the bar hides.
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE);
          }
        }, 1000);
      }
    }
  }

  @Override protected void onDestroy() {
    // Unsubscribed before super.onDestroy so no action runs on a destroyed screen; nulling the
    // field makes later subscribe calls fail.
    subscriptions.unsubscribeAll();
    subscriptions = null;

    super.onDestroy();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override public boolean dispatchTouchEvent(MotionEvent ev) {
    for (TouchEventListener touchListener : touchListeners) {

    }
    return super.dispatchTouchEvent(ev);
  }

  /**
   * On Lollipop and later, callers must pass at least one element, since elements[0] is read
   * without a length check. Any further elements must already carry their transition names.
   */
  public final void startActivityWithTransition(Intent intent, Pair<View, String>... elements) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // only the first shared element is checked and named
      Pair<View, String> element = elements[0];
      if (element == null) {
        super.startActivity(intent);
        return;
      }
      // This name must match the one on the target screen's view for the transition to pair them.
      element.first.setTransitionName(element.second);
      ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this,
          elements);
      Bundle bundle = options.toBundle();
      ActivityCompat.startActivity(this, intent, bundle);
    } else {
      super.startActivity(intent);
    }
  }

  public final void finishWithTransition() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // Plays the shared-element return transition before closing; older versions just finish.
      super.finishAfterTransition();
    } else {
      super.finish();
    }
  }
}
