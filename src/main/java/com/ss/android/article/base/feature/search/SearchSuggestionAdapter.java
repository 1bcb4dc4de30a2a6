/*
 * Backs a filterable search list that shows either the saved search history (when the query is
 * empty) or highlighted prefix suggestions, with a trailing clear-history row after history.
 * SuggestionFilter builds the rows off the UI thread, and publishResults swaps them into items and
 * sets showingHistory, which getView and the click listener both read. Tapping a row reports its
 * word to the SearchActionListener. Tapping a delete icon starts a slide-and-collapse animation,
 * and ItemRemoveAnimatorListener removes the deleted items from items together once every running
 * delete animation has ended.
 */
package com.ss.android.article.base.feature.search;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.cache.ArticleCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class SearchSuggestionAdapter extends BaseAdapter implements Filterable {
  /**
   * View tag key under which each word row's layout holds its plain text, read back by the click
   * listener; assigned in the static block.
   */
  static final int wordTagKey;

  /**
   * Tag key on a delete icon holding the SuggestionItem currently bound to that row.
   */
  private static final int itemTagKey = R.id.search_item_tag;
  /**
   * Shared by every row and dispatched on view id. The tracking event depends on showingHistory: a
   * history tap sends "click_history", while tapping the suggestion "cat" sends "clicksug_cat".
   */
  private final View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public final void onClick(View view) {
      int id = view.getId();
      if (id == R.id.suggestion_layout) {
        String word = (String) view.getTag(wordTagKey);
        if (actionListener != null) {
          if (showingHistory) {
            actionListener.onTrackEvent("click_history");
          } else {
            actionListener.onTrackEvent("clicksug_" + word);
          }
          actionListener.onSuggestionClick(word);
        }
      } else if (id == R.id.delete) {
        // viewTagKey is set once when the row is inflated and itemTagKey on every bind; both must
        // be present before a delete animation can start.
        if (view.getTag(viewTagKey) != null) {
          if (view.getTag(itemTagKey) != null) {
            if (actionListener != null) {
              actionListener.onTrackEvent("delete_history");
            }
            View targetView = (View) view.getTag(viewTagKey);
            SuggestionItem item = (SuggestionItem) view.getTag(itemTagKey);
            // Animates from 0 to the row width over 500 ms. The row height is captured first so
            // the end listener can restore it on the recycled view.
            ValueAnimator anim = ValueAnimator.ofFloat(0, targetView.getWidth()).setDuration(500);
            anim.setInterpolator(new AccelerateInterpolator());
            anim.addListener(new ItemRemoveAnimatorListener(targetView, item, targetView.getHeight()));
            anim.addUpdateListener(new ItemCollapseUpdateListener(targetView));
            anim.start();
          }
        }
      } else if (id == R.id.clear_history_layout) {
        if (actionListener != null) {
          actionListener.onTrackEvent("clear_history");
          actionListener.onClearHistory();
        }
      }
    }
  };

  Context context = null;
  private LayoutInflater inflater;
  private SearchActionListener actionListener;
  int sourceId = 0;
  /**
   * Number of delete animations that have started but not ended; items are only removed when it
   * drops back to zero, so overlapping deletes are applied in one batch.
   */
  int pendingAnimations;
  Resources resources;
  final List<SuggestionItem> items = new ArrayList<SuggestionItem>();
  /**
   * Items whose delete animation has started, held here until all pending animations finish.
   */
  final List<SuggestionItem> removedItems = new ArrayList<SuggestionItem>();
  /**
   * True when the last published query was null or empty; it selects icons, delete visibility and
   * tracking events.
   */
  boolean showingHistory = true;

  static final int viewTagKey;

  private SuggestionFilter filter;

  static {
    viewTagKey = R.id.search_view_tag;
    wordTagKey = R.id.search_word_tag;
  }

  public SearchSuggestionAdapter(Context context, int sourceId, SearchActionListener trackListener) {
    this.context = context;
    this.sourceId = sourceId;
    actionListener = trackListener;
    inflater = LayoutInflater.from(this.context);
    resources = this.context.getResources();
  }

  /**
   * Always null; rows read items directly by position.
   */
  @Override
  public final Object getItem(int position) {
    return null;
  }

  public final int getCount() {
    if (Logger.debug()) {
      String str = "getCount = " + String.valueOf(items.size());
    }
    return items.size();
  }

  public final long getItemId(int position) {
    return position;
  }

  /**
   * 0 is a word row and 1 the clear-history row; it must stay below getViewTypeCount (2) so the
   * list only hands back a convertView of the same type.
   */
  public final int getItemViewType(int position) {
    return items.get(position).type;
  }

  @Override
  public final int getViewTypeCount() {
    return 2;
  }

  /**
   * Because convertView comes from the same view type, the holder stored in its tag matches the
   * branch taken.
   */
  public final View getView(int position, View convertView, ViewGroup parent) {
    switch (getItemViewType(position)) {
      case 0:
        SuggestionHolder holder;
        if (convertView == null) {
          holder = new SuggestionHolder();
          convertView = inflater.inflate(R.layout.suggestion_item, parent, false);
          holder.layout = convertView.findViewById(R.id.suggestion_layout);
          holder.timeIcon = (ImageView) convertView.findViewById(R.id.time_icon);
          holder.textView = (TextView) convertView.findViewById(R.id.suggestion);
          holder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete);
          holder.divider = convertView.findViewById(R.id.divider);
          // The delete icon keeps its whole row view, which is the target that the delete
          // animation slides and collapses.
          holder.deleteIcon.setTag(SearchSuggestionAdapter.viewTagKey, convertView);
          convertView.setTag(holder);
        } else {
          holder = (SuggestionHolder) convertView.getTag();
        }

        if (Logger.debug()) {
          new StringBuilder("getView position = ").append(String.valueOf(position)).append(" suggestion = ").append(items.get(position).text);
        }

        // Tags are refreshed on every bind because a recycled row may now show a different item.
        holder.deleteIcon.setTag(SearchSuggestionAdapter.itemTagKey, items.get(position));
        holder.layout.setTag(SearchSuggestionAdapter.wordTagKey, items.get(position).text.toString());
        holder.layout.setOnClickListener(clickListener);
        holder.deleteIcon.setOnClickListener(clickListener);
        // History rows show the delete icon and a time icon; suggestion rows hide delete and show
        // the search icon at alpha 64 of 255, about a quarter opaque.
        if (showingHistory) {
          holder.deleteIcon.setVisibility(View.VISIBLE);
          holder.timeIcon.setImageDrawable(resources.getDrawable(R.drawable.detail_time_icon));
        } else {
          holder.deleteIcon.setVisibility(View.GONE);
          Drawable drawable = resources.getDrawable(R.drawable.detail_search_icon);
          if (drawable != null) {
            drawable.setAlpha(64);
          }
          holder.timeIcon.setImageDrawable(drawable);
        }
        holder.textView.setText(items.get(position).text);
        holder.layout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_detail_search_item));
        holder.textView.setTextColor(resources.getColor(R.color.ssxinzi1));
        holder.deleteIcon.setImageDrawable(resources.getDrawable(R.drawable.detail_close_icon));
        holder.divider.setBackgroundColor(resources.getColor(R.color.ssxinxian1));

        convertView.requestLayout();
        break;

      case 1:
        ClearHistoryHolder clearHistoryHolder;
        if (convertView == null) {
          clearHistoryHolder = new ClearHistoryHolder();
          convertView = inflater.inflate(R.layout.suggestion_clear_item, parent, false);
          clearHistoryHolder.layout = convertView.findViewById(R.id.clear_history_layout);
          clearHistoryHolder.contentView = (TextView) convertView.findViewById(R.id.content);
          clearHistoryHolder.dividerView = convertView.findViewById(R.id.bottom_divider);
          convertView.setTag(clearHistoryHolder);
        } else {
          clearHistoryHolder = (ClearHistoryHolder) convertView.getTag();
        }

        clearHistoryHolder.layout.setOnClickListener(clickListener);
        clearHistoryHolder.layout.setBackgroundDrawable(resources.getDrawable(R.drawable.bg_detail_search_item));
        clearHistoryHolder.contentView.setTextColor(resources.getColor(R.color.ssxinzi3));
        clearHistoryHolder.dividerView.setBackgroundColor(resources.getColor(R.color.ssxinxian1));
        break;
      default:
        break;
    }
    return convertView;
  }

  /**
   * Created lazily and reused, so repeated filter calls go through one Filter instance.
   */
  public final Filter getFilter() {
    if (filter == null) {
      filter = new SuggestionFilter();
    }

    return filter;
  }

  static final class ClearHistoryHolder {
    TextView contentView;
    View dividerView;
    View layout;
  }

  static final class SuggestionHolder {
    ImageView deleteIcon;
    View divider;
    View layout;
    ImageView timeIcon;
    TextView textView;
  }

  final class ItemRemoveAnimatorListener implements Animator.AnimatorListener {
    /**
     * Row height captured before the collapse animation, restored at its end so the recycled row
     * regains full size.
     */
    private final int collapsedHeight;
    private final View view;
    private final SuggestionItem item;

    public ItemRemoveAnimatorListener(View view, SuggestionItem item, int height) {
      this.view = view;
      this.item = item;
      collapsedHeight = height;
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
      view.setScaleY(1);
      view.setTranslationX(0);
      view.getLayoutParams().height = collapsedHeight;
      pendingAnimations--;
      if (pendingAnimations == 0) {
        items.removeAll(removedItems);
        removedItems.clear();
        if (items.size() == 1 && items.get(0).type == 1) {
          items.remove(0);
          if (actionListener != null) {
            actionListener.onHistoryEmpty();
          }
        }

        notifyDataSetChanged();
      }
    }

    @Override
    public final void onAnimationCancel(Animator animator) {
    }

    @Override
    public final void onAnimationRepeat(Animator animator) {
    }

    @Override
    public final void onAnimationStart(Animator animator) {
      removedItems.add(item);
      ArticleCache.getInstance(context).saveSearchWord(sourceId, item.text.toString());
      pendingAnimations++;
    }
  }

  static final class ItemCollapseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final View target;

    public ItemCollapseUpdateListener(View targetView) {
      target = targetView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
      target.setTranslationX((Float) animation.getAnimatedValue());
      target.setScaleY(1 - animation.getAnimatedFraction());
      ViewGroup.LayoutParams params = target.getLayoutParams();
      params.height = (int) (params.height * (1 - animation.getAnimatedFraction()));
      if (target.getLayoutParams().height != 0) {
        target.requestLayout();
      }
    }
  }

  final class SuggestionFilter extends Filter {
    private SearchSuggestionAdapter outer;

    private SuggestionFilter() {
      outer = SearchSuggestionAdapter.this;
    }

    /**
     * Runs on the Filter worker thread. A non-empty prefix yields highlighted suggestions. An
     * empty prefix yields the cached history only while web search is disabled in the AB settings,
     * and the clear row is appended only if that history is non-empty, e.g. ["a","b"] gives [a, b,
     * clear].
     */
    protected final FilterResults performFiltering(CharSequence prefix) {
      FilterResults results = new FilterResults();
      List<SuggestionItem> resultList = new ArrayList<SuggestionItem>();
      if (Logger.debug()) {
        new StringBuilder("prefix = ").append(prefix == null ? "null" : prefix.toString());
      }

      List<String> suggestionList = null;
      if (prefix != null && prefix.length() != 0) {
        String prefixString = prefix.toString();
        suggestionList = AppHelpers.searchSuggestions(prefixString, sourceId);
        // A null suggestion list leaves the result empty.
        if (suggestionList != null) {
          if (suggestionList.size() > 0) {
            for (String word : suggestionList) {
              resultList.add(new SuggestionItem(AppHelpers.highlightKeyword(word, prefixString, resources.getColor(R.color.ssxinzi4))));
            }
          }
        }
      } else {
        if (!AppData.getInstance3().getAbSettings().isWebSearchEnable()) {
          suggestionList = ArticleCache.getInstance(context).getSearchWords(sourceId);

          if (suggestionList.size() > 0) {
            for (String word : suggestionList) {
              resultList.add(new SuggestionItem(word));
            }
            resultList.add(new SuggestionItem());
          }
        }
      }

      if (Logger.debug()) {
        new StringBuilder("suggestionList = ").append(suggestionList == null ? "null" : Arrays.toString(suggestionList.toArray()));
      }

      results.values = resultList;
      results.count = resultList.size();
      return results;
    }

    /**
     * Runs on the UI thread and replaces items wholesale. showingHistory comes from the prefix,
     * not from the items, so an empty query with no history still counts as history mode.
     */
    protected final void publishResults(CharSequence prefix, FilterResults results) {
      items.clear();
      if (results != null && results.values != null) {
        items.addAll((List<SuggestionItem>) results.values);
      }
      outer.showingHistory = (prefix == null) || (prefix.length() == 0);
      // An empty result clears items and invalidates the list, so the list drops its old rows
      // rather than keep showing stale ones.
      if (items.size() > 0) {
        // "history_explore" is sent only when history rows are published.
        if (outer.showingHistory && actionListener != null) {
          actionListener.onTrackEvent("history_explore");
        }
        outer.notifyDataSetChanged();
      } else {
        outer.notifyDataSetInvalidated();
      }
    }
  }

  /**
   * Receives row clicks, history clearing, the history-emptied signal and tracking event names.
   */
  public interface SearchActionListener {
    void onHistoryEmpty();

    void onClearHistory();

    void onSuggestionClick(String searchWord);

    void onTrackEvent(String event);
  }

  static final class SuggestionItem {
    // 0: suggestion word, 1: clear-history row
    int type;
    /**
     * Null for the clear-history row built by the no-argument constructor; getView reads it only
     * for type 0.
     */
    CharSequence text;

    SuggestionItem() {
      type = 1;
    }

    SuggestionItem(CharSequence text) {
      type = 0;
      this.text = text;
    }
  }
}
