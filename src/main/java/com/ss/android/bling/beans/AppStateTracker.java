package com.ss.android.bling.beans;

import lorriren.model.AppModel;
import lorriren.presentation.BeanManager;

import java.util.concurrent.TimeUnit;

import rx.Observable;

import solid.bean.BaseBean;

/**
 * Listens to app state changes and records foreground/background times.
 */
public final class AppStateTracker extends BaseBean {

  private solid.rx.EventConnector subscriptions;

  private final ActivityMonitor monitor;
  final AppModel appModel;

  /**
   * Depends on beans registered as "activity_monitor" and "app_model"; it casts them without
   * checking.
   */
  public AppStateTracker() {
    subscriptions = new solid.rx.EventConnector();
    monitor = (ActivityMonitor) BeanManager.getInstance().getBean("activity_monitor");
    appModel = (AppModel) BeanManager.getInstance().getBean("app_model");
  }

  @Override public final void onCreate() {
    // Debounces state changes by one second, so quick background/foreground flips during activity
    // switches emit only the last state; code 1 (first create, followed at once by 3) passes at once.
    subscriptions.subscribe(monitor.stateSubject
            .debounce(state -> state == 1 ? Observable.<Long>empty() : Observable.timer(1000L, TimeUnit.MILLISECONDS))
        , new AppStateAction(this));
  }

  @Override public final void onDestroy() {
    super.onDestroy();
    subscriptions.unsubscribeAll();
  }


}
