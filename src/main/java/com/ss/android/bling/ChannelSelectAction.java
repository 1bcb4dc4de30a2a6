/*
 * Receives the channel index sent when a banner page is tapped. It sets MediaNavigator's shared
 * source and mode, then starts the image picker tagged "banner".
 */
package com.ss.android.bling;

import com.ss.android.bling.picker.PickImgActivity;
import com.ss.android.bling.utils.DebugLog;
import com.ss.android.bling.utils.MediaNavigator;

import rx.functions.Action1;

final class ChannelSelectAction implements Action1 {
    private final MainActivity activity;

    @Override
    public final void call(Object o) {
        MainActivity activity = this.activity;
        Integer pos = (Integer) o;
        String channel;
        // pos must be 0–2 to index TITLES. BannerClickListener only produces these values, since
        // pageOrder holds nothing else.
        MediaNavigator.defaultSource = MainActivity.TITLES[pos];
        MediaNavigator.navigationMode = 16777217;

        // All three cases open the same picker and differ only in the local channel string.
        switch (pos) {
            case 0: {
                PickImgActivity.start(activity, "all_piv_id", "所有照片", "banner");
                channel = "magic_word";
                break;
            }
            case 1: {
                PickImgActivity.start(activity, "all_piv_id", "所有照片", "banner");
                channel = "art_filter";
                break;
            }
            case 2: {
                PickImgActivity.start(activity, "all_piv_id", "所有照片", "banner");
                channel = "con_sticker";
                break;
            }
            default: {
                MediaNavigator.navigationMode = -1;
            }
        }
        DebugLog.logError(MediaNavigator.defaultSource);
    }

    ChannelSelectAction(MainActivity activity) {
        this.activity = activity;
    }
}
