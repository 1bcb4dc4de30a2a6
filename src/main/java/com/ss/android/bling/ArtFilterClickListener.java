/*
 * Click handler for MainActivity's editor container: it starts image picking with navigation mode
 * 16777218, unlike the 16777217 used by the magic-word entry.
 */
package com.ss.android.bling;

import android.view.View;

final class ArtFilterClickListener implements View.OnClickListener {
    private final MainActivity activity;

    @Override
    public final void onClick(View v) {
        MainActivity activity = this.activity;
        activity.pickImages(16777218);
    }

    private ArtFilterClickListener(MainActivity activity) {
        this.activity = activity;
    }

    public static View.OnClickListener createListener(MainActivity activity) {
        return new ArtFilterClickListener(activity);
    }
}
