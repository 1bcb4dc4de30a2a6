/*
 * Connects the share dialog to a QuestionShareHandler built for one question. The constructor
 * gives the handler the question's share data and tags its extras with the share source;
 * onShareAction then forwards each tapped item to that handler.
 */
package com.ss.android.wenda.answer.list;

import android.app.Activity;
import android.view.View;

import com.ss.android.article.common.model.ShareData;
import com.ss.android.article.share.dialog.ShareDialog2;
import com.ss.android.article.share.listener.ShareActionListener;
import com.ss.android.article.share.entity.ShareItem;
import com.ss.android.wenda.model.Question;
import com.ss.android.wenda.share.QuestionShareHandler;

import org.json.JSONObject;

public final class QuestionShareListener implements ShareActionListener {
    private QuestionShareHandler shareHelper;
    private Question question;

    /**
     * question must not be null, since its mShareData is read directly; a null mShareData is
     * allowed and only skips the "source" tag.
     */
    public QuestionShareListener(Activity activity, Question question, String eventLabel) {
        this.question = question;
        this.shareHelper = new QuestionShareHandler(activity, eventLabel, question);
        ShareData shareData = this.question.mShareData;
        shareHelper.shareData = shareData;
        // extras is created only if the handler has none, so an existing object keeps its
        // fields and only "source" is added.
        if (shareHelper.extras == null) {
            shareHelper.extras = new JSONObject();
        }
        if (shareData != null) {
            // A failed put is ignored, leaving extras without a "source" field.
            try {
                shareHelper.extras.put("source", shareData.mShareSource);
            } catch (Exception e) {
                //ignore
            }
        }
    }

    @Override
    public final boolean onShareAction(ShareItem shareItem, View v, ShareDialog2 dialog) {
        // The handler's return value goes back to the dialog unchanged.
        return shareHelper.onShareAction(shareItem, v, dialog);
    }
}
