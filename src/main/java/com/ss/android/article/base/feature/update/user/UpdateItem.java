package com.ss.android.article.base.feature.update.user;

/**
 * One update (a user's post) of the update screens, known by its update id (the key of the
 * update_item rows).
 */
public class UpdateItem {
    public final long updateId;

    public UpdateItem(long updateId) {
        this.updateId = updateId;
    }
}
