/*
 * Rx action that confirms the cancel on the activity, then builds a two-item parameter array of
 * the activity's from value and a comma-separated tag string describing the edits made.
 */
package com.ss.android.bling.editor;

import android.text.TextUtils;

import com.ss.android.bling.editor.filters.FilterManager;
import com.ss.android.bling.editor.plugins.PrettifyPlugin;

import java.util.LinkedList;
import java.util.List;

import rx.functions.Action1;

final class TagsStringAction implements Action1 {

    private final EditorActivity object;

    @Override public final void call(Object o) {
        EditorActivity activity = this.object;
        activity.confirmCancel();
        Object[] params = new Object[2];
        params[0] = activity.from;
        String tags;
        // With null or empty edit actions the tag string is empty; a beauty level of 0 adds no
        // tag.
        if (activity.editActions != null && !com.ss.android.common.util.CommonHelpers.isEmpty(activity.editActions.actions)) {
            List<String> list = new LinkedList<>();
            int level = activity.editActions.getBeautyLevel();
            if (level > 0) {
                list.add(String.valueOf(level));
            }
            PrettifyPlugin prettifyPlugin = activity.prettifyPlugin;
            int position = activity.editActions.getFilterIndex();
            String nameEng;
            // Index 0 and any index outside the adapter add no filter name; e.g. beauty level 3
            // with a filter whose nameEng is Mono joins to "3,Mono", and level 0 with that filter
            // gives just "Mono".
            if (position > 0 && position < prettifyPlugin.filterAdapter.getItemCount()) {
                nameEng = FilterManager.getInstance().filtersById
                    .get(prettifyPlugin.filterAdapter.getFilterName(position)).nameEng;
            } else {
                nameEng = null;
            }
            if (nameEng != null) {
                list.add(nameEng);
            }
            tags = TextUtils.join(",", list);
        } else {
            tags = "";
        }
        params[1] = tags;
    }

    TagsStringAction(EditorActivity activity) {
        this.object = activity;
    }
}
