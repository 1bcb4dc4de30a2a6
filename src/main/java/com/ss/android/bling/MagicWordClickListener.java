/*
 * Click handler for MainActivity's bling container: it starts image picking with navigation mode
 * 16777217, the same mode the camera button sets.
 */
package com.ss.android.bling;

import android.view.View;

final class MagicWordClickListener implements View.OnClickListener {
    private final MainActivity activity;

    @Override
    public final void onClick(View v) {
        MainActivity activity = this.activity;
        activity.pickImages(16777217);
    }

    private MagicWordClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener createListener(MainActivity activity) {
        return new MagicWordClickListener(activity);
    }
}
