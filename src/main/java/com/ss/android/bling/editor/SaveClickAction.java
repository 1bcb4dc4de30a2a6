/*
 * Save button handler that starts the work from ActivityRunnable on a new thread and, without
 * waiting for it, logs a click_save_photo analytics event.
 */
package com.ss.android.bling.editor;

import android.os.Bundle;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.bling.editor.action.PrettifyAction;
import com.ss.android.bling.editor.plugins.ArtPlugin;

import rx.functions.Action1;

final class SaveClickAction implements Action1 {
    private final EditorActivity activity;

    SaveClickAction(EditorActivity a) {
        activity = a;
    }

    @Override
    public final void call(Object v) {
        EditorActivity a = activity;
        Runnable runnable = ActivityRunnable.create(a);
        new Thread(runnable).start();
        Bundle params = new Bundle();
        // filter_id is the id of the last PrettifyAction in the edit list, or empty when there is
        // none.
        PrettifyAction filterAction = a.editActions.findLastByClass(PrettifyAction.class);
        String filterId = filterAction == null ? "" : filterAction.filterId;
        params.putString("filter_id", filterId);
        String artId;
        // art_id is empty when no art plugin exists; otherwise it comes from the selected
        // template's name.
        if (a.artPlugin == null) {
            artId = "";
        } else {
            ArtPlugin plugin = a.artPlugin;
            artId = plugin.selectedTemplate != null && !TextUtils.isEmpty(plugin.selectedTemplate.name) ? plugin.selectedTemplate.name : null;
        }
        params.putString("art_id", artId);
        AppHelpers.onEventBundle("click_save_photo", params);
    }
}
