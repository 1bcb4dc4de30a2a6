/*
 * Click listener for one template row. It makes the row's template the adapter's selection, emits
 * it on selectionSubject and redraws every row so highlights and tips move. When scrollToSelected
 * is set, it also scrolls to the tapped position.
 */
package com.ss.android.bling.bling;

import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.bling.api.response.NTemplateResponse;

final class TemplateClickListener implements View.OnClickListener {
  private final TemplateAdapter.TemplateViewHolder holder;
  private final NTemplateResponse.Template template;
  private final int position;

  @Override public final void onClick(View v) {
    TemplateAdapter.TemplateViewHolder holder1 = holder;
    NTemplateResponse.Template template1 = template;
    int position1 = position;
    TemplateAdapter adapter = holder1.getAdapter();
    // The selection is set before emitting, so subscribers and the redraw that follows both see
    // the new template.
    adapter.selectedTemplate = (template1);
    adapter.selectionSubject.onNext(template1);
    adapter.notifyDataSetChanged();
    if (adapter.scrollToSelected) {
      // The position comes from bind and already includes the header row when one is shown.
      AppHelpers.scrollToPosition(adapter.recyclerView, position1);
    }
    Object[] idArgs = new Object[1];
    idArgs[0] = template1.id;
    if (holder1.tipsText.getVisibility() == View.VISIBLE) {
      Object[] objArr = new Object[2];
      objArr[0] = template1.id;
      objArr[1] = holder1.tipsText.getText().toString();
    }
  }

  private TemplateClickListener(TemplateAdapter.TemplateViewHolder holder,
      NTemplateResponse.Template template, int position) {
    this.holder = holder;
    this.template = template;
    this.position = position;
  }

  public static View.OnClickListener create(TemplateAdapter.TemplateViewHolder holder,
                                            NTemplateResponse.Template template,
                                            int position) {
    return new TemplateClickListener(holder, template, position);
  }
}
