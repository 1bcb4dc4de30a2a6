/*
 * Turns Answer items into list rows, each bound through a CardBinder whose presenters fill the
 * avatar, name, intro, abstract, thumbnails, digg and bury buttons and a category entrance cell.
 * When listType is 1, the first row uses a header layout that also shows a section title with the
 * answer count. listType also chooses the impression tab id. The one WendaConfig read in the
 * constructor supplies the title suffix and is passed to every info cell.
 */
package com.ss.android.wenda.settings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.action.impression.ActionBaseFragment;
import com.ss.android.action.impression.ActionCache;
import com.ss.android.action.impression.ActionSession;
import com.ss.android.article.base.feature.detail2.config.DetailStyleApplier;
import com.ss.android.topic.view.ImpressionAdapter;
import com.ss.android.ugc.R;
import com.ss.android.ui.CardBinder;
import com.ss.android.ui.Presenter;
import com.ss.android.wenda.answer.detail2.WDFontUtils;
import com.ss.android.wenda.cell.AnswerInfoCell;
import com.ss.android.wenda.cell.BuryButtonCell;
import com.ss.android.wenda.cell.CategoryEntranceCell;
import com.ss.android.wenda.cell.DiggButtonCell;
import com.ss.android.wenda.cell.ThumbGridCell;
import com.ss.android.wenda.model.Answer;
import com.ss.android.wenda.model.response.CategoryInfo;

public final class AnswerAdapter extends ImpressionAdapter<Answer> {
    /**
     * Shown in the header title; when it is zero or negative, the title falls back to getCount()
     * and stores that value here.
     */
    public int answerCount;

    private String gdExtJson;
    private String tag;
    WendaConfig config;
    public CategoryInfo response;
    /**
     * Only 1 and 2 are told apart below; any other value gets tab id 0 and no header row.
     */
    private int listType = 0;

    @Override
    public final void bindImpression(int position, ActionBaseFragment fragment) {
        if (fragment != null) {
            Answer answer = getItem(position);
            if (answer != null) {
                fragment.init(39, answer.mAnsId);
            }
        }
    }

    @Override
    public final ActionSession createTracker() {
        // Created once and then cached in tracker: listType 1 maps to tab 15, 2 to 16, and
        // anything else to 0, together with the constructor tag.
        if (this.tracker == null) {
            ActionCache cache = ActionCache.getInstance();

            int tabId = 0;
            switch (this.listType) {
                case 1:
                    tabId = 15;
                    break;
                case 2:
                    tabId = 16;
                    break;
            }

            this.tracker = cache.newSession(tabId, this.tag, null);
        }
        return this.tracker;
    }

    @Override
    public final int getItemViewType(int position) {
        // Only row 0 of a listType 1 list gets type 0; for example, listType 1 at position 3, or
        // listType 2 at position 0, gives type 1.
        return position == 0 && this.listType == 1 ? 0 : 1;
    }

    @Override
    public final int getViewTypeCount() {
        // Must cover both values that getItemViewType returns.
        return 2;
    }

    @Override
    protected final CardBinder createBinder(int position, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case 0: {
                // The header layout registers the same presenters as a normal row plus the section
                // title.
                View view = AppHelpers.inflate(parent, R.layout.answer_list_item_top);
                DetailStyleApplier.setBackgroundColor(view);
                // Each view id gets its own AnswerInfoCell instance; the category cell is
                // registered under key 0 with the position this binder was created for.
                return new CardBinder(view).addPresenter(R.id.user_avatar, new AnswerInfoCell(this.listType, this.config)).addPresenter(R.id.user_name, new AnswerInfoCell(this.listType, this.config)).addPresenter(R.id.user_intro, new AnswerInfoCell(this.listType, this.config)).addPresenter(R.id.abstract_layout, new AnswerInfoCell(this.listType, this.config)).addPresenter(R.id.thumb_container, new ThumbGridCell(this.listType)).addPresenter(R.id.digg_btn, new DiggButtonCell(this.listType, this.gdExtJson)).addPresenter(R.id.bury_btn, new BuryButtonCell(this.listType, this.gdExtJson)).addPresenter(R.id.section_title_tv, new Presenter() {
                    @Override
                    public final void bind(Object data) {
                        if (data instanceof Answer) {
                            TextView view = (TextView) getView();
                            // The first bind with no known count adopts the current item count and
                            // keeps it; for example, answerCount 0 with 12 items shows 12 on every
                            // later bind.
                            answerCount = answerCount <= 0 ? getCount() : answerCount;
                            // The suffix comes from the config key list_section_title_text, or
                            // from a built-in default when the config has no JSON or lacks the
                            // key.
                            view.setText(answerCount + (config.json == null ? "\u4e2a\u56de\u7b54" : config.json.optString("list_section_title_text", "\u4e2a\u56de\u7b54")));
                            WDFontUtils.applyFontSize(view, WDFontUtils.FontViewType.ANSWER_NUM);
                        }
                    }
                }).addPresenter(0, new CategoryEntranceCell(this.response, position));
            }
            case 1: {
                View view = AppHelpers.inflate(parent, R.layout.answer_list_item);
                return new CardBinder(view).addPresenter(R.id.user_avatar, new AnswerInfoCell(this.listType, this.config)).addPresenter(R.id.user_name, new AnswerInfoCell(this.listType, this.config)).addPresenter(R.id.user_intro, new AnswerInfoCell(this.listType, this.config)).addPresenter(R.id.abstract_layout, new AnswerInfoCell(this.listType, this.config)).addPresenter(R.id.thumb_container, new ThumbGridCell(this.listType)).addPresenter(R.id.digg_btn, new DiggButtonCell(this.listType, this.gdExtJson)).addPresenter(R.id.bury_btn, new BuryButtonCell(this.listType, this.gdExtJson)).addPresenter(0, new CategoryEntranceCell(this.response, position));
            }
            // Not reached for the two types getItemViewType returns.
            default: {
                return null;
            }
        }
    }

    @Override
    protected final void bindView(int position, CardBinder binder) {
        if (binder != null) {
            // A binder created for one position can be bound at another, so the category cell's
            // targetType is set to the current position before the base class binds.
            Presenter presenter = binder.presenters.get(0);
            if (presenter instanceof CategoryEntranceCell) {
                ((CategoryEntranceCell) presenter).targetType = position;
            }
            super.bindView(position, binder);
        }
    }

    public AnswerAdapter(String tag, int listType, String feedApiParam, String gdextJson) {
        this.listType = listType;
        this.tag = tag;
        this.config = WendaConfig.getInstance();
        AppHelpers.isEmpty(feedApiParam);
        this.gdExtJson = gdextJson;
    }
}
