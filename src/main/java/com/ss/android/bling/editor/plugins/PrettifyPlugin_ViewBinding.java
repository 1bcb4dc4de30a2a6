/*
 * ButterKnife binder that fills the plugin's five annotated view fields from a source view and
 * nulls them on unbind. Each lookup uses findRequiredViewAsType, which fails when the id is
 * missing or the view has another type. unbind clears the stored target as well, so a second call
 * throws IllegalStateException.
 */
package com.ss.android.bling.editor.plugins;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.bling.R;
import com.ss.android.bling.ui.widget.IconView;

public class PrettifyPlugin_ViewBinding<T extends PrettifyPlugin> implements Unbinder {
  private T target;

  @UiThread
  public PrettifyPlugin_ViewBinding(T target, View source) {
    this.target = target;

    // bottomBar is not bound here; inflateView looks it up in the parent container instead.
    target.photoView = Utils.findRequiredViewAsType(source, R.id.editor_preview,
        "field 'photoView'", ImageView.class);
    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'cancelBtn'",
        IconView.class);
    target.confirmBtn =
        Utils.findRequiredViewAsType(source, R.id.confirm_btn, "field 'confirmBtn'",
            IconView.class);
    target.filterBar = Utils.findRequiredViewAsType(source, R.id.filter_bar, "field 'filterBar'",
        RecyclerView.class);
    target.detailBar = Utils.findRequiredViewAsType(source, R.id.modify_detail_bar,
        "field 'detailBar'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is null only after an earlier unbind, so this check makes unbind callable once
    // per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    target.photoView = null;
    target.cancelBtn = null;
    target.confirmBtn = null;
    target.filterBar = null;
    target.detailBar = null;

    this.target = null;
  }
}
