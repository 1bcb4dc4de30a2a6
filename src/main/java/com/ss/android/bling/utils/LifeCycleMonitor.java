/*
 * Turns Application activity lifecycle callbacks into a stream. Each callback pushes a Triple of
 * the activity, a LifeCycle value and the matching Bundle into one PublishSubject. The static
 * accessors fetch the instance registered with BeanManager under "lifecycle_monitor", and
 * observeLifeCycle narrows the shared stream to one activity and one phase. Because the subject is
 * a PublishSubject, subscribers receive only events emitted after they subscribe.
 */
package com.ss.android.bling.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import lorriren.presentation.BeanManager;

import rx.Observable;
import rx.subjects.PublishSubject;

import solid.bean.BaseBean;

public final class LifeCycleMonitor extends BaseBean implements
    Application.ActivityLifecycleCallbacks {
  private PublishSubject<solid.util.Triple<Activity, LifeCycle, Bundle>>
      lifeCycleSubject =
      PublishSubject.create();

  public LifeCycleMonitor(Application application) {
    // Registration happens at construction, so callbacks start flowing as soon as the object
    // exists, even before any subscriber is attached.
    application.registerActivityLifecycleCallbacks(this);
  }

  public static Observable<solid.util.Triple<Activity, LifeCycle, Bundle>> observeLifeCycle(
      Activity activity,
      LifeCycle lifeCycle) {
    // Matching uses reference equality on the activity, so a filter built for one activity
    // instance will not match a recreated instance of the same screen.
    return getLifeCycleSubject().filter(info -> info.first == activity && info.second == lifeCycle);
  }

  public static Observable<solid.util.Triple<Activity, LifeCycle, Bundle>> getLifeCycleSubject() {
    // The result of getBean is cast directly; a bean of another type under this key throws
    // ClassCastException.
    LifeCycleMonitor monitor = (LifeCycleMonitor) BeanManager.getInstance()
        .getBean("lifecycle_monitor");
    return monitor.lifeCycleSubject;
  }

  @Override
  public final void onActivityCreated(Activity activity,
                                      Bundle savedInstanceState) {
    // Only CREATED and SAVEINSTANCE carry a Bundle, and other phases emit null as the third
    // element. For CREATED the Bundle is null on a first launch with no saved state.
    lifeCycleSubject.onNext(
        solid.util.Triple.of(activity, LifeCycle.CREATED, savedInstanceState));
  }

  @Override
  public final void onActivityStarted(Activity activity) {
    lifeCycleSubject.onNext(
        solid.util.Triple.of(activity, LifeCycle.STARTED, null));
  }

  @Override
  public final void onActivityResumed(Activity activity) {
    lifeCycleSubject.onNext(
        solid.util.Triple.of(activity, LifeCycle.RESUMED, null));
  }

  @Override
  public final void onActivityPaused(Activity activity) {
    lifeCycleSubject.onNext(
        solid.util.Triple.of(activity, LifeCycle.PAUSED, null));
  }

  @Override
  public final void onActivityStopped(Activity activity) {
    lifeCycleSubject.onNext(
        solid.util.Triple.of(activity, LifeCycle.STOPED, null));
  }

  @Override
  public final void onActivitySaveInstanceState(Activity activity,
                                                Bundle outState) {
    lifeCycleSubject.onNext(
        solid.util.Triple.of(activity, LifeCycle.SAVEINSTANCE, outState));
  }

  @Override
  public final void onActivityDestroyed(Activity activity) {
    lifeCycleSubject.onNext(
        solid.util.Triple.of(activity, LifeCycle.DESTROYED, null));
  }

  /**
   * One constant per ActivityLifecycleCallbacks method, used as the middle element of each emitted
   * Triple.
   */
  public enum LifeCycle {
    CREATED,
    STARTED,
    RESUMED,
    PAUSED,
    STOPED,
    SAVEINSTANCE,
    DESTROYED
  }
}
