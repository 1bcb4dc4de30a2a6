package com.ss.android.bling.bling;

import com.ss.android.bling.api.response.NTemplateResponse;

import rx.functions.Action1;

final class ApplyTemplateAction implements Action1 {
  private final BlingActivity activity;
  private final NTemplateResponse.Template template;

  /**
   * Sets pending before calling onTemplateSelected, so TemplateSelectedAction takes the pending
   * branch instead of loading the full-size preview again.
   */
  @Override public final void call(Object o) {
    BlingActivity activity1 = activity;
    NTemplateResponse.Template template1 = template;
    activity1.pending = true;
    activity1.onTemplateSelected(template1);
  }

  ApplyTemplateAction(BlingActivity activity, NTemplateResponse.Template template) {
    this.activity = activity;
    this.template = template;
  }
}
