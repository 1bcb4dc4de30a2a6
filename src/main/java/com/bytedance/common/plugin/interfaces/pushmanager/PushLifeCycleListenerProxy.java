/*
 * Singleton that implements IPushLifeCycleListener by forwarding each notify-service lifecycle
 * callback, with its argument unchanged, to LiteProxy.inst().
 */
package com.bytedance.common.plugin.interfaces.pushmanager;

import android.content.Context;
import android.content.Intent;

import com.bytedance.common.plugin.faces.LiteProxy;

public class PushLifeCycleListenerProxy implements IPushLifeCycleListener {

  private static final String TAG = "PushLifeCycleListenerPr";

  private static PushLifeCycleListenerProxy sPushLifeCycleListener;

  /**
   * Synchronized, so concurrent first calls still create a single instance lazily.
   */
  public static synchronized PushLifeCycleListenerProxy getInstance() {
    if (sPushLifeCycleListener == null) {
      sPushLifeCycleListener = new PushLifeCycleListenerProxy();
    }
    return sPushLifeCycleListener;
  }

  private PushLifeCycleListenerProxy() {
  }

  @Override
  public void onNotifyServiceCreate(Context applicationContext) {
    new StringBuilder("onNotifyServiceCreate() called with: context = [").append(applicationContext).append("]");
    LiteProxy.inst().onNotifyServiceCreate(applicationContext);
  }

  @Override
  public void onNotifyServiceStart(Intent intent) {
    new StringBuilder("onNotifyServiceStart() called with: intent = [").append(intent).append("]");
    LiteProxy.inst().onNotifyServiceStart(intent);
  }

  @Override
  public void onNotifyDestroy() {
    // Has no argument and no log string, and only forwards the destroy signal.
    LiteProxy.inst().onNotifyDestroy();
  }
}
