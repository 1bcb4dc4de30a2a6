/*
 * Maps a clicked share icon to a channel name and hands it to a ShareCallback.
 */
package com.ss.android.account.helper;

import android.view.View;

import com.ss.android.account.R;

public final class ShareClickListener implements View.OnClickListener {

    private ShareCallback listener;

    public ShareClickListener(ShareCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Any other view id leaves the channel empty, and the callback still runs with it.
        String channel = "";
        int id = v.getId();
        if (id == R.id.img_weixin) {
            channel = "weixin";
        } else if (id == R.id.img_qq) {
            channel = "qzone_sns";
        }

        // A null callback makes the click a no-op.
        if (listener != null) {
            listener.onShareSelected(channel);
        }
    }
}
