/*
 * Has one method and no state; each implementer decides what refreshing its category does.
 */
package com.ss.android.article.base.feature.video;

/**
 * The video tab's page, as the main screen sees it: the tab clicked again refreshes its category.
 */
public interface ITabVideoFragment {
    void onCategoryRefresh();
}
