/*
 * Supplies the favorites screen's ViewPager with its tabs: favorites, reading history, push
 * history and, when an A/B setting enables it, a refresh-history tab. getCount decides how many
 * tabs exist, and createItem and getPageTitle check it again so the fourth position is only built
 * and titled while that setting is on. setPrimaryItem tracks the visible page through a weak
 * reference, tells the previous page it lost focus and the new one it gained it, and then hands
 * off to the parent adapter.
 */
package com.ss.android.article.base.feature.favorite;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.main.PrimaryPage;
import com.ss.android.article.base.feature.model.CategoryItem;
import com.ss.android.common.app.BaseFragmentPagerAdapter;
import com.ss.android.common.app.FragmentStateful;
import com.ss.android.feed.R;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class  FavoritePagerAdapter extends BaseFragmentPagerAdapter
{
	
	/**
	 * Taken from the pager in the constructor and used only to resolve tab titles.
	 */
	private Context mContext;
	private  Field mCurTransactionField;
	/**
	 * Held weakly so a page the pager has dropped can still be collected; compared by identity to
	 * tell when the primary page really changes.
	 */
	private WeakReference<Object> primaryItemRef;
	/**
	 * Only checked for null in setPrimaryItem, where it gates handing a fresh enter context to
	 * stateful fragments.
	 */
	private  FavoriteActivity imageTarget;
	private ViewPager viewPager;
	
	
	public FavoritePagerAdapter(FragmentManager mFM, ViewPager viewPager, FavoriteActivity imageTarget){
		super(mFM);
		this.mCurTransactionField = null;
		new HashMap();
	    AppData.getInstance3();
	    this.viewPager = viewPager;
	    this.mContext = viewPager.getContext();
	    this.imageTarget = imageTarget;
	    // The parent keeps its pending transaction in the field looked up here by name
	    try{
	      this.mCurTransactionField = BaseFragmentPagerAdapter.class.getDeclaredField("e");
	      this.mCurTransactionField.setAccessible(true);
	      return;
	    }catch (Exception exception){
	      new StringBuilder().append("get mCurTransaction Field exception: ").append(exception);
	    }
	}
	
	
	@Override
	public int getCount() {
		int i;
	    AppData appData = AppData.getInstance3();
	    // Four tabs when the feed-clear-all-refresh A/B flag is on, otherwise three; the flag is
	    // read on every call, so the count can change while the adapter lives.
	    if (appData.getAbSettings().isFeedClearAllRefreshEnable()){
	    	i = 4;
	    }else{
	    	i = 3;
	    }
	    return i;
	}


	@Override
	public int getItemPosition(Object object){
	    if ((object instanceof PrimaryPage)){
	      String str = ((PrimaryPage)object).getCategory();
	      if (!AppHelpers.isEmpty(str)){
	    	  List<CategoryItem> categories = new ArrayList<>();
	        int i = 0;
	        Iterator<CategoryItem> iterator = categories.iterator();
	        while (iterator.hasNext()){
	          if (str.equals(iterator.next().category)){
	              return i;
	          }
	          i++;
	        }
	      }
	    }
	    return POSITION_NONE;
	}

	public Fragment getCurrentFragment(){
	    return this.fragmentManager.findFragmentByTag(makeFragmentName(this.viewPager.getId(), 0));
	}

	@Override
	public Fragment createItem(int position){
	    switch (position){
	    // Positions 0 to 2 map to fixed fragment types, and each call builds a new instance.
	    case 0:
	    	return new FavoriteArticleFragment();
	    case 1:
	    	return new ReadHistoryFragment();
	    case 2:
	    	return new PushHistoryFragment();
	    case 3:
	    	// When the fourth tab is off, control falls through to default and throws
	    	// IllegalArgumentException, as it does for any position outside 0 to 3.
	    	if (getCount() > 3){
	    		Fragment fragment = new RefreshHistoryFragment();
	    		// The refresh-history list gets a fixed category and an empty category id through
	    		// its arguments.
	    		Bundle args = new Bundle();
	    		args.putString("category", "feed_refresh_history");
	    		args.putString("category_id", "");
	    		fragment.setArguments(args);
	    		return fragment;
	    	}
	    default:
	    	throw new IllegalArgumentException();
	    }
	}

	@Override
	public CharSequence getPageTitle(int position){
	    String str = "";
	    switch (position){
	    case 0:
	    	str = this.mContext.getString(R.string.my_favorite);
	    	break;
	    case 1:
	    	str = this.mContext.getString(R.string.browsing_history);
	    	break;
	    case 2:
	    	str = this.mContext.getString(R.string.push_history);
	    	break;
	    case 3:
	    	// If the fourth tab is off the empty title is kept; falling through to default only
	    	// breaks.
	    	if (getCount() > 3){
	    		str = this.mContext.getString(com.ss.android.article.base.R.string.refresh_history);
	    	}
	    default:
	    	break;
	    }
	    return str;
	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object){
    	super.destroyItem(container, position, object);
    	// Pages that are not fragments need nothing beyond the parent's teardown.
    	if(!(object instanceof Fragment))
    		return;
    	try{
    		Fragment fragment = (Fragment)object;
    		if(e!=null){
    			e.remove(fragment);
    		}
    	}catch(Exception e){
    		new StringBuilder().append("destroyItem remove fragment exception: ").append(e);
    	}
	}
       
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Object oldItem = null;
	    // A null object clears the reference without notifying any page, so the next non-null page
	    // counts as new.
	    if (object != null){
	      if (this.primaryItemRef != null){
	        oldItem = this.primaryItemRef.get();
	      }
	      // Both callbacks pass 2; the old page is told first, then the new one is recorded and
	      // told, and nothing fires when the same page is set again.
	      if ((oldItem != object) && ((oldItem instanceof PrimaryPage))){
	        ((PrimaryPage)oldItem).onUnsetAsPrimaryPage(2);
	      }
	      if (oldItem != object){
	    	primaryItemRef = new WeakReference(object);
	        if ((object instanceof PrimaryPage)){
	          ((PrimaryPage)object).onSetAsPrimaryPage(2);
	        }
	      }
	    }else{
	      this.primaryItemRef = null;
	    }
	    // The cast assumes every page is a Fragment, as createItem produces; the enter-context
	    // reset compares against the parent's current primary, so it must run before super updates
	    // currentPrimaryItem.
	    Fragment fragment = (Fragment)object;
	    if ((fragment != this.currentPrimaryItem) && ((fragment instanceof FragmentStateful)) && (imageTarget != null)){
	        Map enterContext = new HashMap();
	        enterContext.clear();
	        ((FragmentStateful)fragment).setEnterContext(enterContext);
	    }
	    super.setPrimaryItem(container, position, object);
	}

}
