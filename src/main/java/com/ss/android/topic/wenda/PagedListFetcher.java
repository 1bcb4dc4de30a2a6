package com.ss.android.topic.wenda;

import com.ss.android.article.common.provider.DataProvider;
import com.ss.android.topic.model.response.ListResponse;

import java.util.List;

/**
 * 用于分页列表抓取数据的DataProvider
 *
 * @param <PAGE>  分页数据Model, {@link ListResponse}
 * @param <MODEL> 页面每项的数据
 */
public abstract class PagedListFetcher<PAGE extends ListResponse<MODEL>, MODEL> extends DataProvider {

    @Override
    public void appendData(Object page, List list) {
        // Unchecked cast: the provider must only ever pass PAGE instances here, or a
        // ClassCastException follows.
        appendPage((PAGE) page, list);
    }

    @Override
    protected final boolean hasMore(Object data) {
        return ((ListResponse<?>) data).hasMore();
    }

    /**
     * 根据是否从头加载决定, 是直接添加(如加载更多) 或是清空后重新加载
     * @param page 新page
     * @param allData 总数据
     */
    protected void appendPage(PAGE page, List<MODEL> allData) {
        // A refresh replaces the list, while loading more appends to it. If the clear were
        // dropped, a refresh would duplicate the old items.
        if (isRefresh()) {
            // 清空, 认为是从新头开始
            allData.clear();
        }
        allData.addAll(page.getItems());
    }
}
