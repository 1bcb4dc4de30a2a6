/*
 * Subclasses supply the request, the step that turns a page into items, and the end-of-list test.
 * refresh and loadMore both go through load, which notifies the start, sends the request and
 * routes the answer back through onResponse or onFailure. The fields loading, hasMore, refresh and
 * request carry state between these calls. Every load ends in setResponse or onFailure, which
 * clear loading and notify the listeners.
 */
package com.ss.android.article.common.provider;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.article.common.loader.LoadListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a paged list: each request (made by the subclass) answers one PAGE, whose items are added
 * to the list of all items; a refresh starts again from the first page. The listeners are told of
 * each load on the thread the answer comes on (the main thread).
 */
public abstract class DataProvider<PAGE, MODEL> implements Callback<PAGE> {
    /**
     * Each notification loops over a copy of this list, so a listener may add or remove itself
     * from inside a callback.
     */
    public final List<LoadListener> listeners = new ArrayList<>();
    public final List<MODEL> pages = new ArrayList<>();
    /**
     * Starts true so the first loadMore goes ahead; afterwards it comes from hasMore(page), and it
     * is false after a null page.
     */
    public boolean hasMore = true;
    public boolean loading;
    public PAGE lastResponse;
    /**
     * Set when a load starts and read back when it ends, so listeners learn whether the finished
     * load was a refresh.
     */
    private boolean refresh;
    /**
     * The call in flight; answers from any other call are dropped by the identity checks in load.
     */
    private Call<PAGE> request;

    protected abstract Call<PAGE> createRequest();

    protected abstract void appendData(PAGE page, List<MODEL> list);

    protected abstract boolean hasMore(PAGE page);

    public final boolean isRefresh() {
        return this.refresh;
    }

    public void refresh() {
        // A refresh replaces a load that is still running.
        if (this.loading && this.request != null) {
            // Example: a refresh during a loadMore cancels the old call and stores the new one. If
            // the old call still reports back, request != current and its answer is ignored.
            this.request.cancel();
        }
        load(true);
    }

    public void loadMore() {
        // Ignored while a load runs or after the last page, so repeated triggers start at most one
        // request.
        if (!this.loading && this.hasMore) {
            load(false);
        }
    }

    private void load(boolean refresh) {
        this.refresh = refresh;
        this.loading = true;
        for (LoadListener listener : new ArrayList<>(this.listeners)) {
            listener.onLoadStart(refresh, false);
        }
        final Call<PAGE> current = createRequest();
        this.request = current;
        // With no request the load fails at once: listeners get onLoadStart and then onLoadError
        // within this same call.
        if (current == null) {
            onFailure(new IllegalStateException("no request"));
        } else {
            // Only the answer of the latest request counts (a refresh replaces a running load).
            current.enqueue(new Callback<PAGE>() {
                @Override
                public void onResponse(SsResponse<PAGE> response) {
                    if (DataProvider.this.request == current) {
                        DataProvider.this.onResponse(response);
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    if (DataProvider.this.request == current) {
                        DataProvider.this.onFailure(error);
                    }
                }
            });
        }
    }

    /**
     * Takes a page as if it had been loaded (a page that came with another answer).
     */
    public final void setResponse(PAGE page) {
        this.loading = false;
        this.lastResponse = page;
        this.hasMore = page != null && hasMore(page);
        if (page != null) {
            appendData(page, this.pages);
        }
        for (LoadListener listener : new ArrayList<>(this.listeners)) {
            listener.onLoadFinished(this.refresh, false);
        }
    }

    /** An answer without a page (the server failed) is a failed load. */
    @Override
    public final void onResponse(SsResponse<PAGE> response) {
        // A null response and a null body both go to onFailure with an IOException, so listeners
        // never see an empty success.
        PAGE page = response != null ? response.body() : null;
        if (page == null) {
            onFailure(new IOException("no page in the answer"));
        } else {
            setResponse(page);
        }
    }

    @Override
    public final void onFailure(Throwable error) {
        // hasMore is left unchanged, so a later loadMore can try again after an error.
        this.loading = false;
        for (LoadListener listener : new ArrayList<>(this.listeners)) {
            listener.onLoadError(this.refresh, error);
        }
    }
}
