/*
 * Drives the bury button of an answer row. onBind draws the button from the Answer: its selected
 * state, its count or label, its colour and its icon. onItemClick applies a new bury. If the
 * answer is already dug or buried, a tap only shows a toast. Otherwise the animation runs, the
 * Answer is updated locally, the button is redrawn, an event is logged for the list type, and the
 * request is sent through AppHelpers.buryAnswer. When the answer does not allow bury, the button
 * is hidden and the sibling digg button gets a wider right margin instead.
 */
package com.ss.android.wenda.cell;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.ViewUtils;
import com.bytedance.common.utility.view.DrawableCenterTextView;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.action.ActionAnimView;
import com.ss.android.common.event.EventLogger;
import com.ss.android.article.common.model.ActionResponse;
import com.ss.android.ugc.R;
import com.ss.android.ui.presenter.ClickPresenter;
import com.ss.android.wenda.model.Answer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板 点踩按钮Cell
 */
public final class BuryButtonCell extends ClickPresenter {
    /**
     * A value of 1 or 2 picks the event name logged on a new bury. Any other value logs nothing.
     */
    private int listType;
    /**
     * Passed unchanged into the bury request.
     */
    private String enterFrom;

    public BuryButtonCell(int type, String enterFrom) {
        listType = type;
        this.enterFrom = enterFrom;
    }

    @Override
    protected final void onBind(Object data) {
        if (data instanceof Answer) {
            Answer answer = (Answer) data;

            // The hidden bury button leaves the digg button at the row's edge, so the digg
            // button's right margin is set to 15dp in pixels. The cast assumes the digg button's
            // layout params are MarginLayoutParams.
            if (!answer.mIsShowBury) {
                TextView mDiggBtn = (TextView) getBinder().root.findViewById(R.id.digg_btn);
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mDiggBtn.getLayoutParams();
                layoutParams.rightMargin = (int) ViewUtils.dip2Px(mDiggBtn.getContext(), 15.0F);
                mDiggBtn.setLayoutParams(layoutParams);
                getFinder().setVisibility(View.GONE);
            } else {
                getFinder().setSelected(answer.isBury());
                // A count of zero or less shows the bury label instead of a number.
                if (answer.getBuryCount() > 0) {
                    getFinder().setText(String.valueOf(answer.getBuryCount()));
                } else {
                    getFinder().setTextRes(R.string.bury);
                }
                // Three visual states. Buried shows the pressed icon. Dug but not buried shows the
                // normal icon in ssxinzi3, since only one of the two actions can be taken. Neither
                // shows the default icon in digg_count_text.
                if (answer.isBury()) {
                    ((DrawableCenterTextView) getFinder().current).setTextColor(getFinder().getContext().getResources
                            ().getColor(R.color.ssxinzi4));
                    ((DrawableCenterTextView) getFinder().current).setCompoundDrawablesWithIntrinsicBounds(R.drawable
                            .digdown_video_pressed, 0, 0, 0);
                } else {
                    if (answer.isDigg()) {
                        ((DrawableCenterTextView) getFinder().current).setTextColor(getFinder().getContext()
                                .getResources().getColor(R.color.ssxinzi3));
                        ((DrawableCenterTextView) getFinder().current).setCompoundDrawablesWithIntrinsicBounds(R
                                .drawable.digdown_video_normal, 0, 0, 0);
                    } else {
                        ((DrawableCenterTextView) getFinder().current).setTextColor(getFinder().getContext()
                                .getResources().getColor(R.color.digg_count_text));
                        ((DrawableCenterTextView) getFinder().current).setCompoundDrawablesWithIntrinsicBounds(R
                                .drawable.video_cover_comm_bury, 0, 0, 0);
                    }
                }
            }
        }
    }

    @Override
    protected final void onItemClick(View view, Object data) {
        if (data instanceof Answer) {
            final Answer answer = (Answer) data;

            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("is_Buryed", answer.mSync.isBury);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Digg and bury exclude each other. Either earlier action blocks a new bury, so
            // repeated taps never send a second request from this cell.
            if (answer.isDigg()) {
                AppHelpers.showToast(getContext(), R.string.already_digg);
            } else if (answer.isBury()) {
                AppHelpers.showToast(getContext(), R.string.already_bury);
            } else {
                ((ActionAnimView) getBinder().finder.select(R.id.bury_anim).current).restartAnimation();
                getFinder().setSelected(true);
                answer.buryAnswer();
                // Redraws from the Answer just changed by buryAnswer, so the count, colour and
                // icon show the new bury state.
                onBind(answer);

                switch (listType) {
                    case 1:
                        EventLogger.onEvent(view.getContext(), "question", "Bury");
                        break;
                    case 2:
                        EventLogger.onEvent(view.getContext(), "question", "fold_Bury");
                        break;
                    default:
                        break;
                }

                // Neither callback changes the view, so the local bury state set above stays
                // whatever the server replies.
                AppHelpers.buryAnswer(answer.mAnsId, "question", enterFrom, new Callback<ActionResponse>() {
                    @Override
                    public final void onFailure(Throwable t) {

                    }

                    @Override
                    public final void onResponse(SsResponse<ActionResponse> response) {
                    }
                });
            }
        }
    }
}
