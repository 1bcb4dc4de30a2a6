/*
 * Bundles what every feed presenter receives in init; the adapter fills one instance and hands
 * that same object to all presenters, including its own items list.
 */
package com.ss.android.article.base.feature.list;

import android.content.Context;

import com.ss.android.action.ActionController;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.base.feature.share.ArticleShareHelper;
import com.ss.android.article.base.ui.DiggAnimationView;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.newmedia.widget.PopupToast;

import java.util.HashMap;
import java.util.List;

public final class ListConfig {
	public FeedActionHandler actionHandler;
	public NetworkMonitor commonUtil;
	public Context context;
	public DiggAnimationView dialogHelper;
	public PopupToast adapterHelper;
	public String categoryName;
	public ActionController actionManager;
	public List<CellRef> items;
	public ArticleShareHelper menuController;
	public int type;
	/**
	 * String-keyed map; the adapter reads "extra_taobao_ref" from it when resolving cells of type
	 * 9.
	 */
	public final HashMap<String, Object> extras = new HashMap<String, Object>();
}
