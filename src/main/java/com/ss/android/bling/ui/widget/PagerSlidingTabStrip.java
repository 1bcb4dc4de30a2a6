/*
 * Builds one tab view per adapter row inside a horizontal LinearLayout and rebuilds them all
 * whenever the adapter reports a change. selectedPosition survives a rebuild and is applied again,
 * and a tap selects the tab before the OnViewClickListener runs. ViewClickListener is the template
 * screen's listener: it swaps the screen's template list for the chosen category's.
 */
package com.ss.android.bling.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.ss.android.bling.api.response.NTemplateResponse;
import com.ss.android.bling.bling.BlingActivity;
import com.ss.android.bling.bling.GroupedTemplates;
import com.ss.android.common.util.MiscHelpers;

/**
 * A row of tabs that scrolls sideways: one tab a row of its adapter, the chosen one selected; a
 * tap on a tab chooses it and tells the listener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Told the position of the tab the user chose.
     */
    public interface OnViewClickListener {
        void onViewClick(int position);
    }

    /**
     * The template screen's choice of a category: its templates fill the list.
     */
    public static final class ViewClickListener implements OnViewClickListener {
        private final BlingActivity activity;

        public ViewClickListener(BlingActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onViewClick(int position) {
            // selectedSection is assigned first, so the calls after it see the chosen category.
            // The adapter is told last, once its templates and the empty state are set.
            activity.selectedSection = (GroupedTemplates.TemplateGroup) activity.categoryAdapter.getItem(position);
            java.util.List<NTemplateResponse.Template> templates = activity.getVisibleTemplates();
            activity.adapter.setTemplates(templates);
            activity.onRefreshRequested();
            activity.showEmptyState(MiscHelpers.isEmpty(templates));
            activity.adapter.notifyDataSetChanged();
        }
    }

    /**
     * The strip's only direct child, since HorizontalScrollView allows one; the tabs live inside
     * it.
     */
    private final LinearLayout tabsContainer;
    private BaseAdapter adapter;
    private OnViewClickListener listener;
    /**
     * Kept across rebuilds so the same tab stays marked.
     */
    private int selectedPosition;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        // Each setAdapter call registers a new observer on the adapter it is given; the adapter
        // must not be null.
        adapter.registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        });
        notifyDataSetChanged();
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * Marks the tab as chosen and scrolls it into sight, without telling the listener.
     */
    public void selectTab(int position, boolean smoothScroll) {
        // A position past the last tab is stored but marks nothing and scrolls nowhere, because
        // getChildAt returns null.
        selectedPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabsContainer.getChildAt(i).setSelected(i == position);
        }
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            if (smoothScroll) {
                // Scrolling to the tab's left edge lines it up with the strip's left side, within
                // the scroll range HorizontalScrollView allows.
                smoothScrollTo(tab.getLeft(), 0);
            } else {
                scrollTo(tab.getLeft(), 0);
            }
        }
    }

    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            // Passing null as the convert view makes the adapter build a fresh view, since the old
            // tabs were all removed.
            View tab = adapter.getView(i, null, tabsContainer);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position, true);
                    if (listener != null) {
                        listener.onViewClick(position);
                    }
                }
            });
            tabsContainer.addView(tab);
        }
        selectTab(selectedPosition, false);
    }
}
