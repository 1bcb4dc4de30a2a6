/*
 * Butterknife view binding for ArtPlugin. The constructor looks up each annotated view by id in
 * the source view and assigns it, cast, to the plugin's field. unbind clears those fields and the
 * target so the views can be released.
 */
package com.ss.android.bling.editor.plugins;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ss.android.bling.R;
import com.ss.android.bling.ui.widget.IconView;

public class ArtPlugin_ViewBinding<T extends ArtPlugin> implements Unbinder {
    private T target;

    @UiThread
    public ArtPlugin_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing or the view has the wrong type, so a
        // layout lacking any of these views fails at bind time.
        target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'cancelBtn'", IconView.class);
        target.confirmBtn = Utils.findRequiredViewAsType(source, R.id.confirm_btn, "field 'confirmBtn'", TextView.class);
        target.detailBar = Utils.findRequiredViewAsType(source, R.id.modify_detail_bar, "field 'detailBar'", LinearLayout.class);
        target.editorPreview = Utils.findRequiredViewAsType(source, R.id.editor_preview, "field 'editorPreview'", ImageView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_art, "field 'recyclerView'", RecyclerView.class);
        target.ivContent = Utils.findRequiredViewAsType(source, R.id.iv_content, "field 'ivContent'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second unbind fails loudly because the first one nulled the target reference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.cancelBtn = null;
        target.confirmBtn = null;
        target.detailBar = null;
        target.editorPreview = null;
        target.recyclerView = null;
        target.ivContent = null;

        this.target = null;
    }
}
