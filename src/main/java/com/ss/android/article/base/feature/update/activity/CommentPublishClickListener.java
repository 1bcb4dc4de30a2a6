/*
 * Handles taps on the comment dialog's publish button. A logged-in user's comment is submitted at
 * once. Otherwise a login starts: through the account v2 screen with post-comment extras when the
 * dialog's context is an Activity, and through AccountLoginService when it is not.
 */
package com.ss.android.article.base.feature.update.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.frameworks.base.service.ServiceProvider;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.v2.AccountLoginService;

final class CommentPublishClickListener implements View.OnClickListener {
    private UpdateCommentDialog owner;

    CommentPublishClickListener(UpdateCommentDialog dialog) {
        this.owner = dialog;
    }

    public final void onClick(View view) {
        UpdateCommentDialog dialog = this.owner;
        // No submit happens on this path; after a successful login,
        // UpdateCommentDialog.onAccountRefresh submits if the dialog is still showing.
        if (!dialog.accountManager.isLogin) {
            if (dialog.context instanceof Activity) {
                Bundle extras = AppHelpers.loginExtras("title_post", "post_comment");
                AccountManager2.startAccountV2((Activity) dialog.context, extras);
            } else {
                ServiceProvider.getService(AccountLoginService.class).startLogin(dialog.context);
            }
        } else {
            dialog.submitComment();
        }
    }
}
