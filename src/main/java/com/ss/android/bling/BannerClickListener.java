/*
 * Click handler for one banner page: it maps the page position to a channel index and emits it on
 * the adapter's pageSelected subject, where ChannelSelectAction picks it up.
 */
package com.ss.android.bling;

import android.view.View;

final class BannerClickListener implements View.OnClickListener {
    private final MainActivity.BannerAdapter adapter;
    private final int position;

    @Override
    public final void onClick(View v) {
        MainActivity.BannerAdapter adapter = this.adapter;
        int position = this.position;
        // Example: position 4 gives 4 % 3 = 1, and pageOrder[1] = 0.
        adapter.pageSelected.onNext(Integer.valueOf(adapter.pageOrder[position % adapter.pageOrder.length]));
    }

    private BannerClickListener(MainActivity.BannerAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    public static View.OnClickListener createListener(MainActivity.BannerAdapter adapter, int position) {
        return new BannerClickListener(adapter, position);
    }
}
