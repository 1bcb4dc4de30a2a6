/*
 * Bottom-anchored comment input dialog built on the night-mode comment dialog. The constructor
 * reads the length limit and too-long tip from AppData. onCreate binds the publish button and
 * keeps it enabled only while the trimmed input is non-empty. onSubmitClicked enforces the limit
 * before handing off to the parent, and updateLimitText shows a negative remainder once the limit
 * is passed. show and dismiss register and unregister the dialog with DialogShowHelper, and
 * applyNightMode re-applies themed colours and drawables.
 */
package com.ss.android.article.base.feature.detail.view;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.action.comment2.NightModeCommentDialog;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.DialogShowHelper;
import com.ss.android.article.base.ui.ImeFrameLayout;
import com.ss.android.common.event.EventLogger;

import org.json.JSONObject;

public final class CommentDialog extends NightModeCommentDialog implements ImeFrameLayout.OnImeEventListener {
    private String tooLongMessage;
    private Activity activity;
    private ImeFrameLayout imeLayout;
    private TextView publishButton;
    private CheckBox recommendCheckBox;
    /**
     * While this is false, the next window focus gain logs one cancel event and sets it back to
     * true, so each pending cancel is logged at most once.
     */
    private boolean cancelLogged = true;
    private AppData appConfig = AppData.getInstance3();
    /**
     * Created lazily by getExtraJson and reused for every event logged by this dialog.
     */
    private JSONObject extraJson;

    public CommentDialog(Activity context) {
        super(context);
        activity = context;
        // The length limit and the too-long tip come from AppData. The string resource replaces
        // the tip whenever AppHelpers.isEmpty reports true for the configured value.
        maxLength = appConfig.articleCommentMaxTextLength;
        tooLongMessage = appConfig.articleCommentTooLongTips;
        if (AppHelpers.isEmpty(tooLongMessage)) {
            tooLongMessage = context.getString(R.string.detail_comment_too_long);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        // The window is full width and wraps its content at the bottom of the screen.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        // Turns off the default cancel on the back key.
        setCancelable(false);
        // These lookups rely on super.onCreate having set the content from getContentLayoutId, so
        // they must come after it.
        imeLayout = (ImeFrameLayout) findViewById(R.id.ime_layout);
        imeLayout.setOnImeEventListener(this);
        recommendCheckBox = (CheckBox) findViewById(R.id.chk_recommend_to_fans);
        publishButton = (TextView) findViewById(R.id.publish_btn);
        AppData.getInstance3().isGuardPassed();
        DimensUtils.setBackground(publishButton, AppHelpers.themedRes(R.drawable.btn_publish));
        publishButton.setTextColor(getContext().getResources().getColorStateList(
                AppHelpers.themedRes(R.color.btn_publish_text)));
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onSubmitClicked();
            }
        });
        // Recomputes the publish button state after every edit.
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                updatePublishButton();
            }
        });
        // Sets the initial state for any text already in the input.
        updatePublishButton();
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && !cancelLogged) {
            Activity context = activity;
            if (context != null && !AppHelpers.isEmpty("cancel") && item != null) {
                // Logs with value 0, the item's groupId and the shared extra JSON. This is skipped
                // when the activity or item is null.
                EventLogger.logEvent(context, "comment_add_topic", "cancel", 0l, item.groupId, getExtraJson());
            }
            cancelLogged = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 更新提交按钮状态
     */
    final void updatePublishButton() {
        // Whitespace-only input counts as empty: for example, "   " trims to length 0 and disables
        // the button.
        boolean len = commentInput.getText().toString().trim().length() > 0;
        publishButton.setEnabled(len);
    }

    @Override
    public final int getContentLayoutId() {
        return R.layout.article_comment_dialog;
    }

    @Override
    public final void updateLimitText() {
        // Uses the raw length, including spaces. Example: maxLength 100 and 103 characters show
        // "-3". At or under the limit the label is hidden.
        int left = maxLength - commentInput.getText().length();
        if (left < 0) {
            limitText.setVisibility(View.VISIBLE);
            limitText.setText(String.valueOf(left));
        } else {
            limitText.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onSubmitClicked() {
        // Compares the trimmed length. Example: maxLength 5 and "hello  " trim to 5, so the text
        // is submitted even though updateLimitText shows -2.
        if (commentInput.getText().toString().trim().length() > maxLength) {
            DimensUtils.showTips(rootView, R.drawable.close_popup_textpage, tooLongMessage);
        } else {
            // recommendToFans is true only when the checkbox is both visible and checked. show
            // hides it, so this stays false unless the box is made visible again.
            recommendToFans = (recommendCheckBox.getVisibility() == View.VISIBLE) && recommendCheckBox.isChecked();
            super.onSubmitClicked();
        }
    }

    @Override
    public final void onBackKey() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public final void applyNightMode() {
        super.applyNightMode();
        Resources res = getContext().getResources();
        DimensUtils.setBackground(publishButton, AppHelpers.themedRes(R.drawable.btn_publish));
        publishButton.setTextColor(res.getColorStateList(AppHelpers.themedRes(R.color.ssxinzi7)));
        commentInput.setHintTextColor(res.getColor(AppHelpers.themedRes(R.color.ssxinzi9)));
        commentInput.setTextColor(res.getColor(AppHelpers.themedRes(R.color.ssxinzi1)));
        DimensUtils.setBackground(inputLayout, AppHelpers.themedRes(R.drawable.detail_comment_edit_bg));
        recommendCheckBox.setTextColor(getContext().getResources().getColorStateList(R.color.ssxinzi1_selector));
        recommendCheckBox.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable
                .details_choose_icon_selector), null, null, null);
        rootView.setBackgroundResource(AppHelpers.themedRes(R.color.ssxinmian3));
    }

    @Override
    public final void dismiss() {
        super.dismiss();
        // Unregisters from DialogShowHelper only after the parent has dismissed the window.
        DialogShowHelper.getInst().removeDialog(this);
    }

    @Override
    public final void show() {
        super.show();
        DialogShowHelper.getInst().addDialog(this);
        // When it display, don't recommend this comment.
        recommendCheckBox.setChecked(false);
        // Runs after every super.show(), so each showing starts with the checkbox hidden and
        // unchecked.
        recommendCheckBox.setVisibility(View.GONE);
    }

    /**
     * Returns the shared object with "forum_id" set to 0. put replaces the existing key, so
     * repeated calls do not add entries. A JSONException from put is discarded.
     */
    private JSONObject getExtraJson() {
        if (extraJson == null) {
            extraJson = new JSONObject();
        }

        long forumId = 0;
        try {
            extraJson.put("forum_id", forumId);
        } catch (Exception e) {
        }
        return extraJson;
    }
}
