/*
 * A single shared, stateless Func0 whose call returns AppHelpers.hasCamera afresh each time, so
 * the check runs when call is invoked.
 */
package com.ss.android.bling.schema;

import com.ss.android.common.util.AppHelpers;

import rx.functions.Func0;

public final class SingletonCallable implements Func0 {
  private static final SingletonCallable INSTANCE = new SingletonCallable();

  private SingletonCallable() {
  }

  public static Func0 getInstance() {
    return INSTANCE;
  }

  @Override public final Object call() {
    return AppHelpers.hasCamera();
  }
}
