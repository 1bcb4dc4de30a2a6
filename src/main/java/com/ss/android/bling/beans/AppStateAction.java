/*
 * Reacts to app state codes sent from ActivityMonitor through AppStateTracker, writing times into
 * the tracker's appModel. Code 1 runs the app activation check, 3 stores the foreground time and
 * refreshes settings, and 4 stores the background time.
 */
package com.ss.android.bling.beans;

import android.content.Context;

import com.ss.android.bling.api.BlingDataRefresher;

import lorriren.model.AppModel;

import rx.functions.Action1;

final class AppStateAction implements Action1<Integer> {
  private final AppStateTracker owner;
  AppStateAction(AppStateTracker me) {
    owner = me;
  }

  @Override public final void call(Integer state) {
    AppStateTracker me = owner;
    // Code 2, sent when the last activity is destroyed, and any unknown value fall through to
    // default and do nothing.
    switch (state) {
      case 1:
        activateApp();
        break;
      case 3: // foreground
        me.appModel.setLongProperty(AppModel.Property.EnterForegroundTime, System.currentTimeMillis());
        BlingDataRefresher.refreshSettings(com.ss.android.bling.AppInit.instance.application
            .getApplicationContext());
        break;
      case 4: // background
        me.appModel.setLongProperty(AppModel.Property.LastAppBgTime, System.currentTimeMillis());
        break;
      default:break;
    }
  }

  private void activateApp() {
    Context context = com.ss.android.bling.AppInit.instance.application
        .getApplicationContext();
    BlingDataRefresher.activateAppIfNeeded();
  }
}
