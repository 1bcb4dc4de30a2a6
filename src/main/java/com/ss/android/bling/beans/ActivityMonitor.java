/*
 * Counts created and started activities through Application lifecycle callbacks and turns count
 * transitions into app state codes on stateSubject. The first create emits 1, the first start
 * emits 3, the last stop emits 4 and the last destroy emits 2, and the state field is updated at
 * the same points. activitySubject fires an empty event on create, start, resume and destroy. The
 * activities set holds the currently created activities.
 */
package com.ss.android.bling.beans;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.support.annotation.NonNull;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import rx.subjects.PublishSubject;

import solid.bean.BaseBean;
import solid.util.LogUtils;

/**
 * 监控当前运行的Activity
 *
 * 通过 activitySubject 得到当前 Activity 生命周期的通知
 */
public final class ActivityMonitor extends BaseBean {

  public final PublishSubject<Integer> stateSubject;
  final PublishSubject<ActivityEvent> activitySubject;

  /**
   * Weak-keyed set, so tracked activities can still be garbage collected; every access is
   * synchronized on the set itself.
   */
  final Set<Activity> activities;
  public int state; // 1: no activity created; 2: activity created; 3: foreground; 4: background
  volatile int createdCount;
  volatile int startedCount;

  public ActivityMonitor(@NonNull Application application) {
    final ActivityMonitor monitor = this;
    activities = Collections.newSetFromMap(new WeakHashMap<>());
    activitySubject = PublishSubject.create();
    stateSubject = PublishSubject.create();

    state = 1;
    createdCount = 0;
    startedCount = 0;

    application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
      @Override public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        monitor.createdCount++;
        // Only the transition from zero to one created activity changes state, so later activities
        // in the same session emit nothing here.
        if (monitor.createdCount == 1) {
          monitor.state = 2;
          monitor.stateSubject.onNext(1);
        }

        if (LogUtils.isEnabled()) {
          StringBuilder builder = new StringBuilder();
          builder.append("enter activity ").append(activity.getClass().getSimpleName());
          LogUtils.logVerbose("ActivityMonitor");
        }

        monitor.activitySubject.onNext(new ActivityEvent());

        synchronized (monitor.activities) {
          monitor.activities.add(activity);
        }
      }

      @Override public final void onActivityStarted(Activity activity) {
        monitor.startedCount++;
        // The first visible activity marks the app as foregrounded; switching between activities
        // keeps the count above zero.
        if (monitor.startedCount == 1) {
          monitor.state = 3;
          monitor.stateSubject.onNext(3);
        }

        monitor.activitySubject.onNext(new ActivityEvent());
      }

      @Override public final void onActivityResumed(Activity activity) {
        monitor.activitySubject.onNext(new ActivityEvent());
      }

      @Override public final void onActivityPaused(Activity activity) {
      }

      @Override public final void onActivityStopped(Activity activity) {
        monitor.startedCount--;
        // Reaching zero started activities means no activity is visible, so the app is reported as
        // being in the background.
        if (monitor.startedCount == 0) {
          monitor.state = 4;
          monitor.stateSubject.onNext(4);
        }

        // A stop without a matching counted start is clamped back to zero instead of failing.
        if (monitor.startedCount < 0) {
          monitor.startedCount = 0;
        }
      }

      @Override
      public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
      }

      @Override public final void onActivityDestroyed(Activity activity) {
        if (LogUtils.isEnabled()) {
          StringBuilder builder = new StringBuilder();
          builder.append("leave activity ").append(activity.getClass().getSimpleName());
          LogUtils.logVerbose("ActivityMonitor");
        }

        monitor.createdCount--;
        if (monitor.createdCount == 0) {
          monitor.state = 1;
          monitor.stateSubject.onNext(2);
        }

        // More destroys than creates is treated as a broken invariant and crashes.
        if (monitor.createdCount < 0) {
          throw new RuntimeException("activity count cannot < 0. " + monitor.createdCount);
        }

        monitor.activitySubject.onNext(new ActivityEvent());

        synchronized (monitor.activities) {
          monitor.activities.remove(activity);
        }
      }
    });
  }
}
