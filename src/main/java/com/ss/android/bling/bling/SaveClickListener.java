/*
 * Click listener that asks the presenter to write the current template's processed drawable to a
 * file. ShareAction2 receives the saved file and SaveErrorAction reports any failure.
 */
package com.ss.android.bling.bling;

import android.view.View;

import com.ss.android.bling.api.BlingDataRefresher;

final class SaveClickListener implements View.OnClickListener {
  private final BlingActivity activity;

  @Override public final void onClick(View v) {
    BlingActivity blingActivity = activity;
    // A click on a disabled view, or before any processed drawable exists, does nothing.
    if (v.isEnabled() && blingActivity.processedDrawable != null) {
      blingActivity.subscribeWithError(
          blingActivity.presenter.writeTemplateImage(blingActivity.currentTemplate,
              blingActivity.processedDrawable), new ShareAction2(blingActivity),
          new SaveErrorAction(blingActivity));
      if (blingActivity.currentTemplate != null) {
        Object[] objArr = new Object[2];
        objArr[0] = blingActivity.fromSource;
        objArr[1] = (blingActivity.currentTemplate).id;
        // The save is recorded by template id, so it needs a current template.
        BlingDataRefresher.saveTemplate((blingActivity.currentTemplate).id);
      }
    }
  }

  private SaveClickListener(BlingActivity activity) {
    this.activity = activity;
  }

  public static View.OnClickListener create(BlingActivity activity) {
    return new SaveClickListener(activity);
  }
}
