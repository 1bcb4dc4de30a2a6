/*
 * Click listener for the about screen's back view: each click calls finishWithTransition on the
 * activity it was created for through the static create factory.
 */
package com.ss.android.bling.about;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    private final AboutUsActivity activity;

    private BackClickListener(AboutUsActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener create(AboutUsActivity activity) {
        return new BackClickListener(activity);
    }

    @Override
    public void onClick(View v) {
        activity.finishWithTransition();
    }
}
