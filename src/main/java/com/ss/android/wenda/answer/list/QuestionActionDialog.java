/*
 * Share sheet for a question, built on DetailActionDialog with the QUESTION_ACTION display mode
 * and HTML sharing enabled; taps on share targets go to the given QuestionShareListener.
 */
package com.ss.android.wenda.answer.list;

import android.app.Activity;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.feature.detail.view.DetailActionDialog;
import com.ss.android.article.base.ui.BaseActionDialog;
import com.ss.android.article.share.action.ShareActionItem;
import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.ugc.R;

import java.util.ArrayList;
import java.util.EnumSet;

public final class QuestionActionDialog extends DetailActionDialog {

    public QuestionActionDialog(Activity activity, QuestionShareListener shareListener) {
        super(activity, shareListener, 214, "", BaseActionDialog.DisplayMode.QUESTION_ACTION, EnumSet.of(BaseActionDialog.CtrlFlag.hasHtmlShare));
    }

    @Override
    public final void buildActionLists() {
        cancelButton.setText(R.string.favorite_btn_cancel);
        primaryItems = AppHelpers.toActionList(new ShareActionItem[]{
                ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq
        });
        secondaryItems = new ArrayList<>();
    }
}
