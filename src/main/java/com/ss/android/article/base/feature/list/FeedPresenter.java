/*
 * Contract for one kind of feed row. The adapter builds each presenter, calls init with a shared
 * ListConfig, orders presenters by getSortOrder and asks them in turn for view types and row
 * views; it also forwards data changes, recycling, scrolling, idle, image policy, visibility and
 * lifecycle calls.
 */
package com.ss.android.article.base.feature.list;

import android.view.View;
import android.view.ViewGroup;

import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.common.app.LifeCycleMonitor2;
import com.ss.android.image.loader.LoadImagePolicy;

public interface FeedPresenter extends LifeCycleMonitor2 {

	int getSortOrder();

	void init(ListConfig config);

	void onDataChanged();

	/** The screen starts; a presenter with nothing to start leaves it as it is. */
	default void onStart() {
	}

	boolean isItemSupported(CellRef cell);

	/**
	 * A positive value claims the cell; the adapter stops at the first presenter returning one.
	 */
	int getItemViewTypeFor(CellRef cell);

	int getViewTypeCount();

	View getView(int position, View convertView, ViewGroup parent);

	void onRecycle(View convertView);

	void onViewRecycled(View view);

	void setScrollingState(boolean scrolling);

	void setIdle(boolean idle);

	void setOnItemClickListener(View.OnClickListener listener);

	void setLoadImagePolicy(LoadImagePolicy policy);

	void onVisibilityChanged(boolean visible);

	void setPaused(boolean paused);

}
