/*
 * Handles a template emitted by the adapter's selection. It shows progress, makes the template
 * current, and loads it directly unless the template needs 1080p.
 */
package com.ss.android.bling.bling;

import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.utils.DebugLog;

import rx.functions.Action1;

final class TemplateSelectedAction implements Action1 {
  private final BlingActivity activity;

  @Override public final void call(Object o) {
    BlingActivity activity1 = activity;
    NTemplateResponse.Template t1 = (NTemplateResponse.Template) o;
    activity1.showProgress();
    activity1.currentTemplate = (t1);
    // For a 1080p template with pending set, it goes straight to onTemplateSelected. Otherwise it
    // first uploads the original and hands on to ApplyTemplateAction. With neither pending nor an
    // original drawable, nothing else starts here.
    if ((activity1.currentTemplate).need_1080p) {
      DebugLog.logError("now we need 1080p");
      NTemplateResponse.Template template2 = activity1.currentTemplate;
      if (activity1.pending) {
        activity1.onTemplateSelected(template2);
      } else if (activity1.originalDrawable != null) {
        activity1.subscribe(activity1.presenter.uploadOriginal(),
            new ApplyTemplateAction(activity1, template2), new PreviewErrorAction(activity1));
      }
    } else {
      activity1.loadTemplate(t1);
    }
  }

  TemplateSelectedAction(BlingActivity activity) {
    this.activity = activity;
  }
}
