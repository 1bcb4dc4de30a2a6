/*
 * Drives the digg button of an answer row, in step with the bury button. onBind draws the selected
 * state, the count or label, the colour and the icon from the Answer. onItemClick ignores taps on
 * an answer that is already dug or buried, showing a toast instead. Otherwise it runs the
 * animation, updates the Answer locally, redraws, logs an event for the list type and sends the
 * request through AppHelpers.diggAnswer.
 */
package com.ss.android.wenda.cell;

import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.view.DrawableCenterTextView;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.action.ActionAnimView;
import com.ss.android.article.common.model.ActionResponse;
import com.ss.android.common.event.EventLogger;
import com.ss.android.ugc.R;
import com.ss.android.ui.presenter.ClickPresenter;
import com.ss.android.wenda.model.Answer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模板 点赞按钮Cell
 */
public final class DiggButtonCell extends ClickPresenter {
    /**
     * A value of 1 or 2 picks the event name logged on a new digg. Any other value logs nothing.
     */
    private int listType;
    private String enterFrom;

    public DiggButtonCell(int type, String enterFrom) {
        listType = type;
        this.enterFrom = enterFrom;
    }

    @Override
    protected final void onBind(Object data) {
        // Unlike onItemClick, this does not check the type, so data must be an Answer or the cast
        // throws ClassCastException.
        Answer answer = (Answer) data;

        getFinder().setSelected(answer.isDigg());
        // A count of zero or less shows the digg label instead of a number.
        if (answer.getDiggCount() > 0) {
            getFinder().setText(String.valueOf(answer.getDiggCount()));
        } else {
            getFinder().setTextRes(R.string.digg);
        }

        // Bury is checked first. A buried answer gets the normal icon in ssxinzi3 to show that
        // digg is unavailable.
        if (answer.isBury()) {
            ((DrawableCenterTextView) getFinder().current).setTextColor(getFinder().getContext().getResources()
                    .getColor(R.color.ssxinzi3));
            ((DrawableCenterTextView) getFinder().current).setCompoundDrawablesWithIntrinsicBounds(R.drawable
                    .digup_video_normal, 0, 0, 0);
        } else if (answer.isDigg()) {
            ((DrawableCenterTextView) getFinder().current).setTextColor(getFinder().getContext().getResources()
                    .getColor(R.color.ssxinzi4));
            ((DrawableCenterTextView) getFinder().current).setCompoundDrawablesWithIntrinsicBounds(R.drawable
                    .digup_video_pressed, 0, 0, 0);
        } else {
            ((DrawableCenterTextView) getFinder().current).setTextColor(getFinder().getContext().getResources()
                    .getColor(R.color.digg_count_text));
            ((DrawableCenterTextView) getFinder().current).setCompoundDrawablesWithIntrinsicBounds(R.drawable
                    .digup_video, 0, 0, 0);
        }
    }

    @Override
    protected final void onItemClick(View view, Object data) {
        if (data instanceof Answer) {
            final Answer answer = (Answer) data;

            JSONObject jsonObj = new JSONObject();
            try {
                jsonObj.put("is_digged", answer.mSync.isDigg);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Digg and bury exclude each other, so only an answer that is neither dug nor buried
            // accepts a new digg.
            if (answer.isDigg()) {
                AppHelpers.showToast(getContext(), R.string.already_digg);
            } else if (answer.isBury()) {
                AppHelpers.showToast(getContext(), R.string.already_bury);
            } else {
                // The animation and selected state change before the request, so the button reacts
                // at once.
                ActionAnimView diggAnimView = (ActionAnimView) getBinder().finder.select(R.id.digg_anim).current;
                diggAnimView.restartAnimation();
                getFinder().setSelected(true);
                answer.diggAnswer();
                // Redraws from the Answer just changed by diggAnswer, so the count and icon show
                // the digg.
                onBind(answer);

                switch (listType) {
                    case 1:
                        EventLogger.onEvent(view.getContext(), "question", "digg");
                        break;
                    case 2:
                        EventLogger.onEvent(view.getContext(), "question", "fold_digg");
                        break;
                    default:
                        break;
                }

                // Neither callback changes the button, so the local digg state stays even if the
                // request fails.
                AppHelpers.diggAnswer(answer.mAnsId, "question", enterFrom, new Callback<ActionResponse>() {
                    @Override
                    public final void onResponse(SsResponse<ActionResponse> response) {
                    }

                    @Override
                    public final void onFailure(Throwable t) {
                        if (Logger.isDebugEnabled()) {
                            new StringBuilder("digg answer failed, mType = ").append(listType).append(", answer.mAnsId = ")
                                    .append(answer.mAnsId);
                        }
                    }
                });
            }
        }
    }
}
