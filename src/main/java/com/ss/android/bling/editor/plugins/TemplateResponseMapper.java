/*
 * Stateless RxJava mapping function that turns a GroupedTemplates value into the result of
 * BlingActivity.groupTemplates. getInstance hands out one shared instance, created when the class
 * loads.
 */
package com.ss.android.bling.editor.plugins;

import com.ss.android.bling.bling.BlingActivity;
import com.ss.android.bling.bling.GroupedTemplates;

import rx.functions.Func1;

/*package*/ final class TemplateResponseMapper implements Func1 {
  private static final TemplateResponseMapper instance;

  static {
    instance = new TemplateResponseMapper();
  }

  private TemplateResponseMapper() {
    super();
  }

  public static Func1 getInstance() {
    return TemplateResponseMapper.instance;
  }

  @Override public final Object call(final Object value) {
    return BlingActivity.groupTemplates((GroupedTemplates)value);
  }
}
