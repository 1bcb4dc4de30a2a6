/*
 * Binds an answer row that opens the answer detail screen when tapped. When the given
 * CategoryInfo's type matches targetType, the row also shows a category entrance card, inflated
 * lazily from a ViewStub. A single row listener is created and then reused, with only its answer
 * swapped on each bind. After the first inflation the card's views are kept in fields. The divider
 * line is hidden while the card shows and shown while it does not. Tapping the card or its button
 * opens the category URL after the scheme is normalised and common parameters are appended.
 */
package com.ss.android.wenda.cell;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.ViewUtils;
import com.ss.android.article.base.feature.category.activity.CategoryWebFragment;
import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.widget.SchemeRouteActivity;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.ugc.R;
import com.ss.android.ui.Presenter;
import com.ss.android.wenda.answer.detail2.NewAnswerDetailActivity;
import com.ss.android.wenda.answer.list.AnswerListActivity;
import com.ss.android.wenda.answer.list.FoldAnswerListActivity;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.model.response.CategoryInfo;

/**
 * 模板 问答分类入口 cell
 */
public final class CategoryEntranceCell extends Presenter {

    /**
     * The card is shown only when categoryInfo.type equals this value.
     */
    public int targetType;

    /**
     * May be null, in which case the card is never shown and the divider stays visible.
     */
    CategoryInfo categoryInfo;
    /**
     * This field, and the card views below it, stay null until the card is first shown.
     */
    private TextView introduceView;
    private ImageView logoView;
    private ViewGroup categoryContainer;
    private CategoryEntranceCell.AnswerClickListener clickListener;
    private TextView enterButton;

    public CategoryEntranceCell(CategoryInfo categoryInfo, int targetType) {
        this.categoryInfo = categoryInfo;
        this.targetType = targetType;
    }

    @Override
    public final void bind(Object data) {
        if (data instanceof Answer) {
            Answer answer = (Answer) data;
            // The listener is created once and then only retargeted, so after a rebind a tap opens
            // the newly bound answer.
            if (clickListener == null) {
                clickListener = new CategoryEntranceCell.AnswerClickListener(answer);
            } else {
                clickListener.answer = answer;
            }
            getView().setOnClickListener(clickListener);

            View dividLine = getBinder().root.findViewById(R.id.divider_line);

            if (categoryInfo != null && categoryInfo.type == targetType && categoryInfo != null) {
                // A ViewStub can be inflated only once, so the inflated container and its children
                // are cached in fields and reused on later binds.
                if (categoryContainer == null) {
                    ViewStub stub = (ViewStub) getView().findViewById(R.id.wenda_category_entrance_stub);
                    categoryContainer = (ViewGroup) stub.inflate();
                    logoView = (ImageView) categoryContainer.findViewById(R.id.wenda_logo);
                    enterButton = (TextView) categoryContainer.findViewById(R.id.wenda_category_enter_btn);
                    introduceView = (TextView) categoryContainer.findViewById(R.id.wenda_category_introduce_text);
                }

                final Resources res = getView().getContext().getResources();
                ViewUtils.setViewVisibility(categoryContainer, View.VISIBLE);
                ViewUtils.setViewVisibility(dividLine, View.GONE);

                if (categoryContainer != null) {
                    categoryContainer.setVisibility(View.VISIBLE);
                    logoView.setImageResource(R.drawable.ask_card_logo_wap);
                    enterButton.setTextColor(res.getColorStateList(R.color.wenda_category_enter_text_color));
                    introduceView.setText(categoryInfo.introduction);
                    introduceView.setTextColor(res.getColor(R.color.ssxinzi1));
                    categoryContainer.setBackgroundResource(R.drawable.mian3);

                    // The listener reads the categoryInfo field at click time. The button and the
                    // whole card share it, so a tap on either opens the same URL.
                    View.OnClickListener btnListener = new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            String url = SchemeRouteActivity.normalizeScheme(categoryInfo.url);
                            url = CategoryWebFragment.appendCommonParams(url);
                            AdUrlHandler.openUrl(v.getContext(), url);
                        }
                    };
                    enterButton.setOnClickListener(btnListener);
                    categoryContainer.setOnClickListener(btnListener);
                }

            } else {
                ViewUtils.setViewVisibility(categoryContainer, View.GONE);
                ViewUtils.setViewVisibility(dividLine, View.VISIBLE);
            }
        }
    }

    /**
     * Logs an event that depends on which activity hosts the tapped view, then opens the answer's
     * schema in the detail screen. Other hosts skip the logging but still open the detail.
     */
    static final class AnswerClickListener implements View.OnClickListener {
        Answer answer;

        public AnswerClickListener(Answer answer) {
            this.answer = answer;
        }

        @Override
        public final void onClick(View v) {
            if (answer != null) {
                if (v.getContext() instanceof AnswerListActivity) {
                    // The answer id is parsed to a long and passed as the event's value argument.
                    EventLogger.onEvent(v.getContext(), "question", "answer", AppHelpers.parseLong(answer.mAnsId), 0L);
                } else if (v.getContext() instanceof FoldAnswerListActivity) {
                    EventLogger.onEvent(v.getContext(), "question", "fold_answer");
                }

                NewAnswerDetailActivity.openUrl(v.getContext(), answer.mSchema);
            }
        }
    }

}
