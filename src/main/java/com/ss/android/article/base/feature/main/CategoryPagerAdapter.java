/*
 * Feeds a ViewPager with one fragment per CategoryItem in the categories list, picking the
 * fragment class from the item's type or category and passing its fields as arguments. Ids and
 * tags are keyed by the category string, so a page keeps its id and its "cate_<category>" tag when
 * the list is reordered, and getItemPosition finds a page again by category or drops it.
 * setPrimaryItem tracks the current page through a weak reference, tells the old and new
 * PrimaryPage about the switch, notifies the PageSelectionTracker and gives a newly primary
 * FragmentStateful page an enter context. PageSelectionTracker reads and writes state on
 * MainActivity2 and reports how the user entered each category.
 */
package com.ss.android.article.base.feature.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.category.activity.CategoryTabStrip;
import com.ss.android.article.base.feature.feed.activity.ArticleRecentFragment;
import com.ss.android.article.base.feature.model.CategoryItem;
import com.ss.android.article.base.feature.subscribe.activity.SubscribeFragment;
import com.ss.android.article.base.feature.subscribe.sync.SubscribeManager;
import com.ss.android.common.app.BaseFragmentPagerAdapter;
import com.ss.android.common.app.FragmentStateful;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CategoryPagerAdapter extends BaseFragmentPagerAdapter implements CategoryTabStrip.TabItemProvider {
	private Field curTransactionField = null;
	/**
	 * Category-to-id table filled lazily by getItemId; nothing in this class removes entries, so
	 * an id is not handed to a second category.
	 */
	private HashMap<String, Integer> categoryIds = new HashMap<>();
	/**
	 * Starts at 1 because getItemId reserves 0 for "__all__".
	 */
	private int nextId = 1;
	/**
	 * Stored as given, not copied, so changes the caller makes to this list show up in every
	 * method here.
	 */
	List<CategoryItem> categories;
	ViewPager pager;
	/**
	 * Weak so the adapter does not keep a discarded page alive; getCurrentPage treats a cleared
	 * reference like no page.
	 */
	WeakReference<Object> currentPage;
	private PageSelectionTracker pageSelectionTracker;

	@Override
  public final CharSequence getPageTitle(int position) {
		// Out-of-range positions get an empty title instead of an exception.
		return position >= 0 && position < categories.size()
			? categories.get(position).name : "";
	}

	public CategoryPagerAdapter(FragmentManager fm, List<CategoryItem> categories, ViewPager pager, PageSelectionTracker pageSelectionTracker) {
		super(fm);
		this.categories = categories;
		AppData.getInstance3();
		this.pager = pager;
		this.pageSelectionTracker = pageSelectionTracker;
		// A failed lookup is caught and leaves curTransactionField null.
		try {
			// the superclass keeps its current transaction in field "e"
			curTransactionField = BaseFragmentPagerAdapter.class.getDeclaredField("e");
			curTransactionField.setAccessible(true);
		}
		catch (Exception e) {
			(new StringBuilder("get mCurTransaction Field exception: ")).append(e);
		}
	}

  @Override
  public final int getCount() {
    return categories.size();
  }

  /**
   * Returns a new fragment for the category at position, or null when no branch matches. Types 1,
   * 3 and 4 get ArticleRecentFragment; otherwise the category "subscription" gets
   * SubscribeFragment. For example type 4 with category "question_and_answer" also gets
   * wenda_refer_type 0 in its arguments.
   */
  @Override
  public final Fragment createItem(int position) {
    Fragment fragment = null;
    CategoryItem item = categories.get(position);
		new StringBuilder("getItem ").append(item.category);
		Bundle bundle = new Bundle();
		bundle.putString("category", item.category);
		bundle.putInt("category_article_type", item.type);
		bundle.putString("category_id", item.categoryId);
		// concern_id is put only when concernId parses as a long; a null or non-numeric value
		// throws NumberFormatException and the key is left out.
		try {
			bundle.putLong("concern_id", Long.valueOf(item.concernId));
		} catch (NumberFormatException e) {}

		if (item.type == 4) {
			if ("question_and_answer".equals(item.category)) {
				bundle.putInt("wenda_refer_type", 0);
			}
			fragment = new ArticleRecentFragment();
		} else if (item.type == 3) {
			fragment = new ArticleRecentFragment();

		} else if (item.type == 1) {
			fragment = new ArticleRecentFragment();
		} else if (item.category.equals("subscription")) {
			fragment = new SubscribeFragment();
		}

		if (fragment != null) {
			fragment.setArguments(bundle);
		}
		return fragment;
	}

	/**
	 * After the base class handles the page, a Fragment is also passed to e.remove when e is
	 * non-null; any exception there is swallowed.
	 */
	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		super.destroyItem(container, position, object);
		if (object instanceof Fragment) {
			try {
				Fragment fragment = (Fragment) object;
				if (this.e != null) {
					this.e.remove(fragment);
				}
			} catch (Exception e) {
				new StringBuilder("destroyItem remove fragment exception: ").append(e);
			}
		}
	}

	/**
	 * Matches the page's category against the current list so the pager can move a page to its new
	 * index. Non-PrimaryPage objects, empty categories and categories no longer listed return
	 * POSITION_NONE, which makes the ViewPager remove that page.
	 */
	@Override
	public final int getItemPosition(Object object) {
		if (object instanceof PrimaryPage) {
			String category = ((PrimaryPage) object).getCategory();
			if (!AppHelpers.isEmpty(category)) {
				int index = 0;
				for (CategoryItem item : categories) {
					if (category.equals(item.category)) {
						return index;
					}
					index++;
				}
			}
		}
		return POSITION_NONE;
	}

	/**
	 * "__all__" always maps to 0; other in-range categories get ids from 1 upward in the order
	 * they are first asked for; an out-of-range position is returned as the id. Example: asking
	 * for "news" then "sports" gives 1 and 2, and after "news" is removed and the list shrinks,
	 * "sports" still gets 2.
	 */
	@Override
  public final long getItemId(int position) {
    long itemId;
    if (position >= 0 && position < categories.size()) {
      CategoryItem item = categories.get(position);
      if ("__all__".equals(item.category)) {
        itemId = 0L;
      } else {
        // each category keeps the id it was first given
        Integer integer = categoryIds.get(item.category);
        int intValue;
        if (integer != null) {
          intValue = integer;
        } else {
          intValue = nextId;
          categoryIds.put(item.category, intValue);
          nextId++;
        }
        itemId = intValue;
      }
    } else {
      itemId = position;
    }
    return itemId;
  }

  /**
   * The tag depends on the category, not the position, so getFragmentAt finds the same fragment
   * after reordering.
   */
  @Override
  protected final String getFragmentTag(int position) {
    return position >= 0 && position < categories.size() ? "cate_" + categories.get(position).category : super.getFragmentTag(position);
  }

  /**
   * Returns null when no fragment with that tag is in the manager.
   */
  public final Fragment getFragmentAt(int position) {
    String tag = getFragmentTag(position);
    return fragmentManager.findFragmentByTag(tag);
  }

  /**
   * On a change of page the old PrimaryPage gets onUnsetAsPrimaryPage(2), the tracker gets
   * onPageSelected, currentPage is replaced and the new PrimaryPage gets onSetAsPrimaryPage(2), in
   * that order. A null object only clears currentPage.
   */
  @Override
  public final void setPrimaryItem(ViewGroup container, int position, Object object) {
    if (object != null) {
      Object current = currentPage != null ? currentPage.get() : null;
      if (current != object && (current instanceof PrimaryPage)) {
        ((PrimaryPage) current).onUnsetAsPrimaryPage(2);
      }

      if (current != object) {
        // a page made in this update is added first, so the tracker and the page find it made
        if (e != null && !((Fragment) object).isAdded()) {
          e.commitNowAllowingStateLoss();
          e = null;
        }
        if (pageSelectionTracker != null) {
          pageSelectionTracker.onPageSelected(position);
        }

        currentPage = new WeakReference<>(object);
        if (object instanceof PrimaryPage) {
          ((PrimaryPage) object).onSetAsPrimaryPage(2);
        }
      }
    } else {
      currentPage = null;
    }

    // The object must be a Fragment or null; any other type makes this cast throw.
    Fragment fragment = (Fragment) object;
    // Runs only when the fragment differs from currentPrimaryItem, read before the super call
    // below. pendingEnterType 1 gives "click", 2 gives "flip", anything else an empty map; 1 and 2
    // are reset to 0 so each applies to one switch only.
    if (fragment != currentPrimaryItem && fragment != null && fragment instanceof FragmentStateful) {
      if (pageSelectionTracker != null) {
        Map<String, String> map = new HashMap<>();
        PageSelectionTracker tracker = pageSelectionTracker;
        int enterKind;
        if (tracker.host.pendingEnterType == 1) {
          tracker.host.pendingEnterType = 0;
          enterKind = 1;
        } else if (tracker.host.pendingEnterType == 2) {
          tracker.host.pendingEnterType = 0;
          enterKind = 2;
        } else {
          enterKind = 0;
        }

        if (enterKind == 1) {
          map.put("enter_type", "click");
        } else if (enterKind == 0) {
          map.clear();
        } else {
          map.put("enter_type", "flip");
        }
        ((FragmentStateful)fragment).setEnterContext(map);
      }
    }
    super.setPrimaryItem(container, position, object);
  }

  /**
   * Null when no page is set, the page was collected, or it is not a PrimaryPage.
   */
  public final PrimaryPage getCurrentPage() {
    if (currentPage != null) {
      Object o = currentPage.get();
      if (o instanceof PrimaryPage) {
        return (PrimaryPage) o;
      }
    }
    return null;
  }

  /**
   * Out-of-range positions return null rather than throwing.
   */
  @Override
  public final CategoryItem getItem(int position) {
    return position >= 0 && position < categories.size() ? categories.get(position) : null;
  }

  /**
   * Bridges page changes to MainActivity2; it holds the activity and mutates its fields directly.
   */
  public static final class PageSelectionTracker {
    MainActivity2 host;

    /**
     * A selection counts as a flip (pendingEnterType 2) unless a click is pending or initTopVideo
     * is set. An out-of-range position only sets enterType to 0.
     */
    public final void onPageSelected(int position) {
      if (host.pendingEnterType != 1 && !host.initTopVideo) {
        host.pendingEnterType = 2;
      }

      if (position >= 0 && position < host.categoryList.size()) {
        Fragment fragment = host.pagerAdapter.getFragmentAt(position);
        if (fragment instanceof PrimaryPage) {
          PrimaryPage primaryPage = (PrimaryPage) fragment;
          // The flag is true only when supportRefreshButton returns 1; if no PrimaryPage is found
          // it keeps its previous value.
          host.tabEnableFloatRefresh = primaryPage.supportRefreshButton() == 1;
        }

        host.updateRefreshButton();
        if (!host.initTopVideo) {
          CategoryItem item = host.categoryList.get(position);
          if (item.category.equals("__all__")) {
            // Old-style logging: enterType 2 reports enter_click, 3 reports nothing, any other
            // value reports enter_flip.
            if (host.app.getAbSettings().isAppLogOld()) {
              if (host.enterType == 2) {
                host.reportCategoryEvent("new_tab", "enter_click", position);
              } else if (host.enterType != 3) {
                host.reportCategoryEvent("new_tab", "enter_flip", position);
              }
            }

            if (host.app.getAbSettings().isAppLogNew()) {
              MainActivity2.reportCategoryEnter("enter_category", host.enterType, item);
            }
          } else if (item.category.equals("subscription")) {
            SubscribeManager subscribeManager = SubscribeManager.getInstance();
            String enterName;
            // The "_tip" names are used while store.tipNew is set; enterType 3 gives enter_panel
            // whatever the tip state.
            if (host.enterType == 2) {
              enterName = subscribeManager.store.tipNew ? "enter_click_tip" : "enter_click";
            } else if (host.enterType == 3) {
              enterName = "enter_panel";
            } else {
              enterName = subscribeManager.store.tipNew ? "enter_flip_tip" : "enter_flip";
            }

            host.reportCategoryEvent("subscription", enterName, position);
          } else {

            if (host.app.getAbSettings().isAppLogOld()) {
              if (host.enterType == 2) {
                // The label ends with the category, e.g. category "tech" with enterType 2 gives
                // "enter_click_tech".
                host.reportCategoryEvent("category", "enter_click_" + item.category, position);
              } else if (host.enterType != 3) {
                host.reportCategoryEvent("category", "enter_flip_" + item.category, position);
              }
            }

            if (host.app.getAbSettings().isAppLogNew()) {
              MainActivity2.reportCategoryEnter("enter_category", host.enterType, item);
            }
          }
        }

        // Resetting to 1 makes the next selection report as a flip unless enterType is set to 2 or
        // 3 before it.
        host.enterType = 1;
        host.initTopVideo = false;
      } else {
        host.enterType = 0;
      }
    }

    PageSelectionTracker(MainActivity2 host) {
      this.host = host;
    }
  }
}
