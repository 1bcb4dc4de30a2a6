/*
 * Shows search results for media accounts in an embedded web page that sits inside the
 * searchWebView container of the base search layout. The base class runs the search flow. This
 * subclass hooks into updateSearchButtons, fillKeyword and doSearch, and each time a usable query
 * is set it calls dismissSuggestions. That call reveals the container, adds the WebFragment on
 * first use and loads the search URL into it. Clearing the input hides the container and resets
 * mQuery.
 */
package com.ss.android.article.base.feature.subscribe.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.feature.search.BaseSearchFragment;
import com.ss.android.common.event.EventLogger;
import com.ss.android.feed.R;
import com.ss.android.newmedia.widget.WebFragment;

public class PgcSearchFragment extends BaseSearchFragment {
    private WebFragment searchWebFragment;
    private FrameLayout webContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // dismissSuggestions returns early while this is still null, so no web fragment is added
        // before the layout exists.
        webContainer = (FrameLayout) view.findViewById(R.id.searchWebView);
        return view;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pgc_search_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Syncs the cancel button and container with any text already in the input, then lets
        // fillKeyword go straight to results for a passed keyword.
        updateSearchButtons();
        fillKeyword();
    }

    @Override
    public void updateSearchButtons() {
        super.updateSearchButtons();
        // Empty input means no results are shown, so mQuery is cleared and the web view hidden.
        // INVISIBLE keeps the cancel button's space, so the search bar does not shift.
        if (AppHelpers.isEmpty(mSearchInput.getText().toString())) {
            mQuery = "";
            webContainer.setVisibility(View.GONE);
            mCancelSearchButton.setVisibility(View.INVISIBLE);
        } else {
            mCancelSearchButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void fillKeyword() {
        super.fillKeyword();
        // Only a non-empty keyword opens the results page; with no keyword the screen stays on its
        // default state.
        if (!AppHelpers.isEmpty(mKeyword)) {
            dismissSuggestions();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void doSearch(String query, boolean fromHistory) {
        super.doSearch(query, fromHistory);
        // With no query given, it falls back to the trimmed input text. For example "  " trims to
        // "", its length is 0, and mQuery and the web view are left unchanged.
        if (AppHelpers.isEmpty(query)) {
            query = mSearchInput.getText().toString().trim();
        }
        if (query.length() > 0) {
            this.mQuery = query;
            dismissSuggestions();
        }
    }

    @Override
    public void onSearchStarted() {
        super.onSearchStarted();
        mKeyword = null;
        mFrom = "media";
    }

    @Override
    public void onTrackEvent(String tag) {
        String type = null;
        // Only these two tags are logged, with "delete_history" reported as "clear_one"; any other
        // tag is dropped.
        if ("clear_history".equals(tag)) {
            type = "clear_history";
        } else if ("delete_history".equals(tag)) {
            type = "clear_one";
        }
        if (type != null) {
            EventLogger.onEvent(getActivity(), "sub_search_tab", type);
        }
    }

    @Override
    public void reportEvent(String event) {
        if ("clear_input".equals(event)) {
            EventLogger.onEvent(mContext, "sub_search_tab", "cancel_search");
        }
    }

    @Override
    public void dismissSuggestions() {
        super.dismissSuggestions();
        if (webContainer == null) {
            return;
        }
        webContainer.setVisibility(View.VISIBLE);
        String url = buildSearchUrl();
        // The web fragment is created and attached once. Its arguments hold the URL and query of
        // that first search, and later searches reuse it through loadUrl below.
        // commitAllowingStateLoss lets the replace run even after the activity state is saved.
        if (searchWebFragment == null) {
            searchWebFragment = createSuggestionProvider();
            Bundle bundle = new Bundle();
            bundle.putString("bundle_url", url);
            bundle.putString("key_words", mQuery);
            setUserVisibleHint(false);
            searchWebFragment.setArguments(bundle);
            getFragmentManager().beginTransaction().replace(R.id.searchWebView, searchWebFragment,
                    "pgc_search_webview").commitAllowingStateLoss();
        }
        searchWebFragment.loadUrl(url, true);
    }

    @Override
    public int getSearchType() {
        return 2;
    }
}
