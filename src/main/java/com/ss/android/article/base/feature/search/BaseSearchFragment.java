/*
 * Base search screen with a text box, suggestions from SearchSuggestionAdapter, search and cancel
 * buttons, and event reporting chosen by where the screen was opened from. onCreateView inflates
 * the layout into a FrameLayout wrapper and caches its views. onActivityCreated then reads the
 * arguments, wires the listeners and focuses the box, so those views must exist before it runs.
 * The IME action, both search buttons and a suggestion click all end in doSearch, which reports
 * the event, hides the keyboard and saves the query to the ArticleCache history. getSearchType
 * selects which history list is used, and buildSearchUrl turns mQuery, which fillKeyword sets,
 * into a result URL.
 */
package com.ss.android.article.base.feature.search;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.common.app.BaseFragment;
import android.app.AlertDialog;
import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.common.event.EventLogger;
import com.ss.android.feed.R;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.newmedia.widget.DialogEventListener;
import com.ss.android.newmedia.widget.WebFragment;
import com.ss.android.newmedia.widget.WeakDialogListener;
import com.ss.android.dialog.DialogFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseSearchFragment extends BaseFragment implements WeakHandler.MessageCallback, SearchSuggestionAdapter.SearchActionListener {
    public Context mContext;
    public SSAutoCompleteTextView mSearchInput;
    protected int mAggrType;
    protected String mFromOrigin;
    protected long mGroupId;
    protected InputMethodManager mInputMethodManager;
    protected long mItemId;
    public String mQuery;
    private SearchSuggestionAdapter mSuggestAdapter;
    private View mSearchLayout;
    private TextView mCancelButton;
    /**
     * Bound to the main looper and used here only to delay showing the keyboard; handleMsg ignores
     * every message.
     */
    private WeakHandler mHandler = new WeakHandler(Looper.getMainLooper(), this);
    protected ImageView mSearchButton;
    protected TextView mRightSearchButton;
    public ImageView mCancelSearchButton;
    /**
     * Reset in onActivityCreated and cleared by the first onResume, so "enter" is reported once
     * per creation.
     */
    private boolean mFirstResume = true;
    public String mKeyword = null;
    private String mSearchHint = null;
    public String mFrom = null;
    protected String mHomepageSearchSuggest = null;
    protected String mInitCategory = null;
    private DialogEventListener mDialogListener;
    private RelativeLayout mSubTitleLayout;
    private TextView mSearchBack;
    private TextView mSubTagTitle;

    /**
     * Both A/B settings must agree: the recommend number must be exactly 1 and web search must be
     * enabled. This gates the hint set in onActivityCreated and the empty-query fallback in
     * doSearch.
     */
    protected static boolean isRecommendEnabled() {
        return AppData.getInstance3().getAbSettings().getSearchRecommendNum() == 1 && AppData.getInstance3().getAbSettings().isWebSearchEnable();
    }

    public int getLayoutId() {
        return R.layout.base_search_fragment;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppData.getInstance3();
        View baseView = inflater.inflate(getLayoutId(), container, false);
        // The wrapper takes over the inflated view's layout params, and the inner view then fills
        // the wrapper. All later lookups go through the wrapper.
        ViewGroup layout = new FrameLayout(baseView.getContext());
        ViewGroup.LayoutParams params = baseView.getLayoutParams();
        if (params != null) {
            layout.setLayoutParams(params);
        }
        baseView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        layout.addView(baseView);
        layout.findViewById(R.id.search_bg_layout);
        this.mSearchLayout = layout.findViewById(R.id.search_layout);
        this.mCancelButton = (TextView) layout.findViewById(R.id.search_cancel);
        this.mSearchInput = (SSAutoCompleteTextView) layout.findViewById(R.id.search_input);
        this.mCancelSearchButton = (ImageView) layout.findViewById(R.id.cancel_search);
        this.mSearchButton = (ImageView) layout.findViewById(R.id.btn_search);
        this.mRightSearchButton = (TextView) layout.findViewById(R.id.right_btn_search);
        layout.findViewById(R.id.search_bottom_divide_line);
        this.mSubTagTitle = (TextView) layout.findViewById(R.id.sub_tag_search_title);
        this.mSearchBack = (TextView) layout.findViewById(R.id.search_back);
        this.mSubTitleLayout = (RelativeLayout) layout.findViewById(R.id.sub_title_layout);
        return layout;
    }

    public int getSearchType() {
        return 0;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.mContext = getActivity();
        // Reset first so that, when there are no arguments, keyword and from stay null and the
        // group id stays 0.
        this.mKeyword = null;
        this.mFrom = null;
        this.mGroupId = 0;
        Bundle args = getArguments();
        if (args != null) {
            this.mKeyword = args.getString("keyword");
            this.mSearchHint = args.getString("searchhint");
            this.mFrom = args.getString("from");
            this.mHomepageSearchSuggest = args.getString("homepage_search_suggest");
            args.getString("init_from", "");
            this.mInitCategory = args.getString("init_category", "");
            this.mFromOrigin = this.mFrom;
            this.mGroupId = args.getLong("group_id");
            this.mItemId = args.getLong("item_id");
            this.mAggrType = args.getInt("aggr_type");
            args.getBoolean("new_arch", false);
            args.getInt("enter_search_from", 0);
        }
        Context context = getActivity();
        // For "lite_sub_entr" the search bar is swapped for the subtitle bar. mCancelButton is
        // repointed at mSearchBack before the listeners are wired, so the exit listener below ends
        // up on the back text.
        if ("lite_sub_entr".equals(this.mFrom)) {
            this.mSubTitleLayout.setVisibility(View.VISIBLE);
            this.mSearchLayout.setVisibility(View.GONE);
            this.mRightSearchButton.setVisibility(View.GONE);
            this.mCancelButton.setVisibility(View.GONE);
            this.mCancelButton = this.mSearchBack;
        }
        if (this.mSearchInput != null) {
            this.mSearchInput.setIsLoading(false);
        }
        this.mFirstResume = true;
        this.mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        this.mSuggestAdapter = new SearchSuggestionAdapter(this.mContext, getSearchType(), this);
        this.mSearchInput.setAdapter(this.mSuggestAdapter);
        // A threshold of 1, combined with SSAutoCompleteTextView treating empty text as enough,
        // lets the suggestion list filter from the very first character.
        this.mSearchInput.setThreshold(1);
        final BaseSearchFragment fragment = this;
        this.mSearchInput.addTextChangedListener(new TextWatcher() {

            public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public final void afterTextChanged(Editable arg0) {
                if (Logger.debug()) {
                    new StringBuilder("afterTextChanged Editable = ").append(arg0 == null ? "null" : arg0.toString());
                }
                fragment.updateSearchButtons();
            }
        });
        this.mSearchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            public final boolean onEditorAction(TextView arg0, int arg1, KeyEvent ketEvent) {
                // 3 is EditorInfo.IME_ACTION_SEARCH and 0 is IME_ACTION_UNSPECIFIED. Returning
                // false for any other action leaves it to the default handling. This path passes
                // false for exitIfNoQuery, so an empty box stays on screen.
                if (arg1 != 3 && arg1 != 0) {
                    return false;
                }
                fragment.doSearch(null, false);
                return true;
            }
        });
        this.mSearchInput.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View v) {
                // Setting the same text again runs the TextWatcher and the auto-complete filtering
                // once more. setText moves the caret, so the saved position is restored
                // afterwards.
                CharSequence text = fragment.mSearchInput.getText().toString();
                int position = fragment.mSearchInput.getSelectionStart();
                fragment.mSearchInput.setText(text);
                fragment.mSearchInput.setSelection(position);
            }
        });
        this.mSearchInput.setDropDownVerticalOffset(getResources().getDimensionPixelSize(R.dimen.suggestion_dropdown_vertical_offset));
        // The suggestion drop-down spans the full display width.
        this.mSearchInput.setDropDownWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth());
        // When the recommended word is shown as the hint, doSearch later compares the hint against
        // mHomepageSearchSuggest to decide whether to search it.
        if (isRecommendEnabled() && !TextUtils.isEmpty(this.mHomepageSearchSuggest)) {
            this.mSearchInput.setHint(this.mHomepageSearchSuggest);
        }
        // With no keyword passed in, the box takes focus and the keyboard opens 400 ms later
        // through mHandler.
        if (AppHelpers.isEmpty(this.mKeyword)) {
            this.mSearchInput.setFocusable(true);
            this.mSearchInput.setFocusableInTouchMode(true);
            this.mSearchInput.requestFocus();
            this.mHandler.postDelayed(new Runnable() {

                public final void run() {
                    AppHelpers.showSoftInput(fragment.mContext, fragment.mSearchInput);
                }
            }, 400);
        }
        this.mSearchButton.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View arg0) {
                // Both search buttons pass true, so an empty box with no recommended hint leaves
                // the screen.
                fragment.doSearch(null, true);
            }
        });
        this.mRightSearchButton.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View arg0) {
                fragment.doSearch(null, true);
            }
        });
        this.mCancelSearchButton.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View arg0) {
                fragment.clearInput();
            }
        });
        this.mCancelButton.setOnClickListener(new View.OnClickListener() {

            public final void onClick(View arg0) {
                fragment.exitSearch();
            }
        });
        Drawable icon = this.mContext.getResources().getDrawable(R.drawable.detail_search_icon);
        if (icon != null) {
            // 102 of 255 is about 40% opacity.
            icon.setAlpha(102);
        }
        this.mSearchButton.setImageDrawable(icon);
    }

    protected final void exitSearch() {
        FragmentActivity context = getActivity();
        // The keyboard is hidden before leaving. A host that implements SearchHost gets to log its
        // stats (SearchActivity does); any other activity is simply finished.
        this.mInputMethodManager.hideSoftInputFromWindow(this.mSearchInput.getWindowToken(), 0);
        if (context instanceof SearchHost) {
            ((SearchHost) context).exitWithStats();
        } else {
            getActivity().finish();
        }
    }

    public void updateSearchButtons() {
        boolean enabled;
        // The text is trimmed first, so a box holding only spaces disables both search buttons.
        if (this.mSearchInput.getText().toString().trim().length() > 0) {
            enabled = true;
        } else {
            enabled = false;
        }
        this.mSearchButton.setEnabled(enabled);
        this.mRightSearchButton.setEnabled(enabled);
    }

    public void fillKeyword() {
        // A keyword takes priority over the hint. Only a keyword sets mQuery, which buildSearchUrl
        // needs; with neither a keyword nor a hint, nothing changes.
        if (!AppHelpers.isEmpty(this.mKeyword)) {
            if ("lite_sub_entr".equals(this.mFrom)) {
                this.mSubTagTitle.setText(this.mKeyword);
            }
            this.mSearchInput.setText(this.mKeyword);
            this.mQuery = this.mKeyword;
        } else if (!AppHelpers.isEmpty(this.mSearchHint)) {
            this.mSearchInput.setHint(this.mSearchHint);
        }
    }

    public void onResume() {
        super.onResume();
        if (this.mFirstResume) {
            reportEvent("enter");
            this.mFirstResume = false;
        }
    }

    public void handleMsg(Message msg) {
    }

    public void onDestroy() {
        super.onDestroy();
    }

    protected final void clearInput() {
        reportEvent("clear_input");
        // Emptying the text also fires afterTextChanged, which disables the search buttons.
        this.mSearchInput.setText("");
        this.mInputMethodManager.showSoftInput(this.mSearchInput, 0);
    }

    /**
     * A non-empty query argument wins; otherwise the trimmed box text is used, for example "  cat
     * " becomes "cat". The recommended-word branch calls itself with a non-empty word, so it
     * recurses only once. A real query runs the onSearchStarted hook first, then events, then
     * hides the keyboard, then saves the history; mQuery is not updated here.
     */
    public void doSearch(String query, boolean exitIfNoQuery) {
        this.mSearchInput.dismissDropDown();
        if (AppHelpers.isEmpty(query)) {
            query = this.mSearchInput.getText().toString().trim();
        }
        if (query.length() <= 0) {
            // An empty query falls back to the recommended word shown as the hint
            if (!isRecommendEnabled() || TextUtils.isEmpty(this.mHomepageSearchSuggest) || !this.mHomepageSearchSuggest.equals(this.mSearchInput.getHint().toString())) {
                if (exitIfNoQuery) {
                    exitSearch();
                }
            } else {
                this.mSearchInput.setText(this.mHomepageSearchSuggest);
                this.mSearchInput.setSelection(this.mHomepageSearchSuggest.length());
                reportEvent("tuijianci_search");
                doSearch(this.mHomepageSearchSuggest, true);
            }
        } else {
            onSearchStarted();
            reportEvent("input_keyword_search");
            if ("detail".equals(this.mFrom)) {
                EventLogger.onEvent(this.mContext, "search", "click_search_detail_icon");
            }
            // Extra tab events only for these two MiscHelpers values; their meaning is not defined
            // here.
            if (MiscHelpers.getSearchBarStyle() == 3) {
                if (MiscHelpers.getSearchEngine() == 1) {
                    EventLogger.onEvent(getActivity(), "search_tab", "top_bar_bd_search");
                } else {
                    EventLogger.onEvent(getActivity(), "search_tab", "top_bar_tt_search");
                }
            }
            this.mInputMethodManager.hideSoftInputFromWindow(this.mSearchInput.getWindowToken(), 0);
            saveSearchHistory(query);
        }
    }

    public void onSearchStarted() {
    }

    public final void saveSearchHistory(String query) {
        if (!AppHelpers.isEmpty(query)) {
            // Entries are stored per getSearchType with the current time, so each search type
            // keeps its own history.
            ArticleCache.getInstance(this.mContext).insertSearchWord(getSearchType(), query, System.currentTimeMillis());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void reportEvent(String action) {
        String category;
        // The category comes from mFrom: "content" and "tag" have their own categories, and any
        // other value, including null, falls to "search_tab".
        if ("content".equals(this.mFrom)) {
            category = "article_keyword_search";
        } else if ("tag".equals(this.mFrom)) {
            category = "article_tag_seach";
        } else {
            category = "search_tab";
        }
        EventLogger.onEvent(getActivity(), category, action);
    }

    @Override // com.ss.android.article.base.feature.search.SearchSuggestionAdapter.SearchActionListener
    public final void onSuggestionClick(String name) {
        if (!AppHelpers.isEmpty(name)) {
            String rawQuery = this.mSearchInput.getText().toString();
            JSONObject json = new JSONObject();
            try {
                json.put("raw_query", rawQuery);
                json.put("click_query", name);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The label records the typed length, for example "ca" gives "inputsug_2", and a null
            // raw query gives "inputsug_0".
            String label = "inputsug_" + (rawQuery == null ? "0" : String.valueOf(rawQuery.length()));
            AppHelpers.isEmpty(label);
            EventLogger.onEvent(getActivity(), "search_tab", label, 0, 0, json);
            // The search runs before the box is filled with the chosen name. The drop-down is
            // dismissed again afterwards because setText can restart filtering.
            doSearch(name, true);
            this.mSearchInput.setText(name);
            this.mSearchInput.setSelection(TextUtils.isEmpty(name) ? 0 : name.length());
            this.mSearchInput.dismissDropDown();
        }
    }

    @Override // com.ss.android.article.base.feature.search.SearchSuggestionAdapter.SearchActionListener
    public final void onClearHistory() {
        if (this.mSearchInput != null) {
            // The dialog takes window focus, and SSAutoCompleteTextView would normally dismiss its
            // drop-down on that loss. It is pinned open here and unpinned in onDismiss.
            this.mSearchInput.setDropDownAlwaysVisiable(true);
        }
        AlertDialogBuilder builder = DialogFactory.createBuilder(getActivity());
        builder.setTitle(R.string.tip);
        builder.setMessage(R.string.search_clear_confirm_content);
        final BaseSearchFragment fragment = this;
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            public final void onClick(DialogInterface dlg, int which) {
                // Clicks that arrive after the fragment's view is gone do nothing.
                if (fragment.isViewValid()) {
                    if (fragment.getSearchType() == 0) {
                        EventLogger.onEvent(fragment.getActivity(), "search_tab", "clear_history_cancel");
                    }
                }
            }
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public final void onClick(DialogInterface dlg, int which) {
                if (fragment.isViewValid()) {
                    if (fragment.getSearchType() == 0) {
                        EventLogger.onEvent(fragment.getActivity(), "search_tab", "clear_history_sure");
                    } else if (fragment.getSearchType() == 2) {
                        EventLogger.onEvent(fragment.getActivity(), "sub_search_tab", "clear_history_confirm");
                    }
                    fragment.mSearchInput.dismissDropDown();
                    // History is cleared only for this fragment's search type, and then the
                    // onHistoryCleared hook runs.
                    ArticleCache.getInstance(fragment.mContext).clearSearchWords(fragment.getSearchType());
                    fragment.onHistoryCleared();
                }
            }
        });
        AlertDialog deleteHistoryDlg = builder.create();
        this.mDialogListener = new DialogEventListener() {

            @Override // com.ss.android.newmedia.widget.DialogEventListener
            public final void onShow(DialogInterface dialog) {
            }

            @Override // com.ss.android.newmedia.widget.DialogEventListener
            public final void onDismiss(DialogInterface dialog) {
                if (fragment.mSearchInput != null) {
                    fragment.mSearchInput.setDropDownAlwaysVisiable(false);
                }
            }

            @Override // com.ss.android.newmedia.widget.DialogEventListener
            public final void onCancel(DialogInterface dialog) {
            }
        };
        // mDialogListener keeps the listener reachable from the fragment for as long as the
        // fragment lives, while the dialog receives it through WeakDialogListener.
        deleteHistoryDlg.setOnDismissListener(new WeakDialogListener(this.mDialogListener));
        deleteHistoryDlg.show();
    }

    protected void onHistoryCleared() {
    }

    @Override // com.ss.android.article.base.feature.search.SearchSuggestionAdapter.SearchActionListener
    public void onHistoryEmpty() {
    }

    @Override // com.ss.android.article.base.feature.search.SearchSuggestionAdapter.SearchActionListener
    public void onTrackEvent(String event) {
        reportEvent(event);
    }

    public void dismissSuggestions() {
        this.mSearchInput.dismissDropDown();
    }

    /**
     * Returns null when mQuery is empty or the encoding fails. ApiUrls.SearchUrl is filled with
     * mFrom and the UTF-8 encoded query, for example "a b" becomes "a+b". Common parameters are
     * then appended.
     */
    public String buildSearchUrl() {
        if (AppHelpers.isEmpty(this.mQuery)) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder(String.format(ApiUrls.SearchUrl, this.mFrom, URLEncoder.encode(this.mQuery, "UTF-8")));
            AdUrlHandler.appendCommonParams(sb);
            // If a '#' appears after the first character, "&" is used; otherwise "#" is used. The
            // tt_daymode value is 0 when isGuardPassed is true and 1 otherwise.
            sb.append(sb.indexOf("#") > 0 ? "&" : "#");
            sb.append("tt_daymode=");
            AppData.getInstance3();
            return sb.append(AppData.isGuardPassed() ? '0' : '1').toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }
    }

    public WebFragment createSuggestionProvider() {
        return new WebFragment();
    }
}
