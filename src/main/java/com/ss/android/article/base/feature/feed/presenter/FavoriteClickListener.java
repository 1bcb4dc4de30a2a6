/*
 * Opens the favorites screen from whatever view was clicked, starting the activity from that
 * view's own context with a bundle_position extra of 3.
 */
package com.ss.android.article.base.feature.feed.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ss.android.article.base.feature.favorite.FavoriteActivity;

final class FavoriteClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        Context context = v.getContext();
        Intent i = new Intent(context, FavoriteActivity.class);
        i.putExtra("bundle_position", 3);
        context.startActivity(i);
    }
}
