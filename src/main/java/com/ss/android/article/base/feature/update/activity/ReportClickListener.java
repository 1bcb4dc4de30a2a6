/*
 * Opens a report page in a browser for the update's author when the report view in the header is
 * tapped. The URL always carries user_id, update_id and source 2; when updateSource is 5 it also
 * carries comment_id and needs a positive comment id.
 */
package com.ss.android.article.base.feature.update.activity;

import android.view.View;

import com.ss.android.article.base.feature.user.social.ReportActivity;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.article.base.feature.app.config.ApiUrls;

final class ReportClickListener implements View.OnClickListener {

    private UpdateDetailFragment fragment;

    ReportClickListener(UpdateDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // With no author there is no one to report.
        if (fragment.updateUser == null) {
            return;
        }
        // Each branch sends nothing unless every id it puts into the URL is positive, so a missing
        // id turns the tap into a no-op.
        if (5 == fragment.updateSource) {
            if (fragment.commentId > 0 && fragment.updateId > 0 && fragment.updateUser.mUserId > 0) {
                UrlBuilder builder = new UrlBuilder(ApiUrls.FeedbackReportUserUrl);
                builder.addParam("user_id", fragment.updateUser.mUserId);
                builder.addParam("comment_id", fragment.commentId);
                builder.addParam("update_id", fragment.updateId);
                builder.addParam("source", 2);
                ReportActivity.openReportBrowser(fragment.getContext(), builder.build());
            }
        } else {
            if (fragment.updateId > 0 && fragment.updateUser.mUserId > 0) {
                UrlBuilder builder = new UrlBuilder(ApiUrls.FeedbackReportUserUrl);
                builder.addParam("user_id", fragment.updateUser.mUserId);
                builder.addParam("update_id", fragment.updateId);
                builder.addParam("source", 2);
                ReportActivity.openReportBrowser(fragment.getContext(), builder.build());
            }
        }
    }
}
