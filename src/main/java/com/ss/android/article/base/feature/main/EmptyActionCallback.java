/*
 * Bus callback that ignores every argument and always returns null.
 */
package com.ss.android.article.base.feature.main;

import com.ss.android.common.bus.ActionCallback;

final class EmptyActionCallback implements ActionCallback {
    @Override
    public final Object onCallback(Object... objects) {
        return null;
    }
}
