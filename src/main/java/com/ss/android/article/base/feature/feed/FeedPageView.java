package com.ss.android.article.base.feature.feed;

import android.app.Activity;

import com.ss.android.article.base.feature.model.CellRef;

import java.util.List;

/**
 * 活动页面
 */
public interface FeedPageView {

    /**
     * 返回页面是否处于运行状态
     */
    boolean isActive();

    void onStart2();

    Activity getActivity3();

    /**
     * 更新列表数据
     */
    void setItems(List<CellRef> items);

    void refresh();

    /** The refresh the back key asked for is done (it brought nothing new or there is no network). */
    void onBackRefreshHandled();

    void showDialog(String message, String okButton, String cancelButton);

    /**
     * Wraps an activity reference for passing to addListener and removeListener.
     */
    final class ActivityHolder {
        public Activity activity;

        public ActivityHolder(Activity topActivity) {
            this.activity = topActivity;
        }
    }
    void removeListener(ActivityHolder h);

    void addListener(ActivityHolder h);
}
