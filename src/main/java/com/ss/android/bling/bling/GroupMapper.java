/*
 * Stateless shared Rx mapping function that passes a GroupedTemplates value to
 * BlingActivity.groupTemplates and returns the result.
 */
package com.ss.android.bling.bling;

import rx.functions.Func1;

final class GroupMapper implements Func1 {
  private static final GroupMapper INSTANCE = new GroupMapper();

  private GroupMapper() {
  }

  public static Func1 getInstance() {
    return INSTANCE;
  }

  @Override public final Object call(Object o) {
    return BlingActivity.groupTemplates((GroupedTemplates) o);
  }
}
