/*
 * Single shared click listener that TemplateAdapter installs on its more row. It keeps no state
 * and only shows a short fixed toast using the clicked view's context.
 */
package com.ss.android.bling.bling;

import android.view.View;
import android.widget.Toast;

final class MoreClickListener2 implements View.OnClickListener {
  private static final MoreClickListener2 INSTANCE = new MoreClickListener2();

  private MoreClickListener2() {
  }

  public static View.OnClickListener getInstance() {
    return INSTANCE;
  }

  @Override public final void onClick(View v) {
    Toast.makeText(v.getContext(), "你不要点呀，不要点!", Toast.LENGTH_SHORT).show();
  }
}
