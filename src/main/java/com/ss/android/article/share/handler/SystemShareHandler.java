/*
 * Opens the system chooser with an ACTION_SEND text/plain intent that carries the share text, plus
 * the title as subject when one is set; empty text returns false without starting anything.
 */
package com.ss.android.article.share.handler;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ss.android.article.share.R;
import com.ss.android.article.share.core.ShareHandler;
import com.ss.android.article.share.entity.BaseShareContent;

/**
 * System share handler.
 */

public final class SystemShareHandler extends ShareHandler {
    private Context context;

    public SystemShareHandler(Context context) {
        this.context = context;
    }

    @Override
    public final boolean share(BaseShareContent content) {
        boolean success = false;
        if (!TextUtils.isEmpty(content.getText())) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // FLAG_ACTIVITY_NEW_TASK on both intents lets a non-activity context start the
            // chooser.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");
            if (!TextUtils.isEmpty(content.getTitle())) {
                intent.putExtra(Intent.EXTRA_SUBJECT, content.getTitle());
            }
            intent.putExtra(Intent.EXTRA_TEXT, content.getText());

            // The chooser title comes from the action_system_share string.
            Intent sharedIntent = Intent.createChooser(intent, context.getString(
                    R.string.action_system_share));
            sharedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Any exception from startActivity is swallowed and success stays false.
            try {
                context.startActivity(sharedIntent);
                success = true;
            } catch (Exception e) {
                // Probably ActivityNotFoundException or NullPointException
            }
        }

        return success;
    }
}
