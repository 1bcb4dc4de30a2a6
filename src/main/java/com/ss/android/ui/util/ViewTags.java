/*
 * Static helpers that store and read a view's layout id, card binder and recycle bin as keyed
 * tags. getTagId returns 0 for an untagged view, which ListPresenter treats as no view type, and
 * the recycle bin helpers ignore a null view.
 */
package com.ss.android.ui.util;

import android.view.View;

import com.ss.android.ui.CardBinder;

public final class ViewTags implements TagIds {
    public static void setTagId(View view, int layoutId) {
        view.setTag(TAG_LAYOUT, Integer.valueOf(layoutId));
    }

    public static int getTagId(View view) {
        Integer layoutId = (Integer) view.getTag(TAG_LAYOUT);
        return layoutId == null ? 0 : layoutId.intValue();
    }

    public static void setBinder(View view, CardBinder binder) {
        view.setTag(TAG_PRESENTER, binder);
    }

    public static CardBinder getBinder(View view) {
        return (CardBinder) view.getTag(TAG_PRESENTER);
    }

    public static <T> RecycleBin<T> getRecycleBin(View view) {
        return view == null ? null : (RecycleBin) view.getTag(TAG_RECYCLE_BIN);
    }

    public static void setRecycleBin(View view, RecycleBin<?> bin) {
        if (view != null) {
            view.setTag(TAG_RECYCLE_BIN, bin);
        }
    }
}
