/*
 * Shows the user's feedback conversation in a list. It starts FeedbackThread workers, and their
 * replies reach handleMsg as messages carrying the FeedbackRequest. Each request is stamped with
 * the current requestId, so only the reply to the newest request is applied. The first load (mode
 * 5) may be followed by a network refresh (mode 1 or 4), and a resume with resumeLoad set appends
 * entries (mode 3), guarded by the loading flag. Image taps open a full-screen dialog that is kept
 * on the hosting FeedbackActivity.
 */
package com.ss.android.newmedia.feedback;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.feedback.R;
import com.ss.android.image.FullImageDialog;
import com.ss.android.image.loader.LargeImageLoader;
import com.ss.android.image.model.ImageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主要用于加载反馈信息tab的列表视图
 */
public final class FeedbackFragment extends BaseFragment
        implements WeakHandler.MessageCallback, ImageClickListener {
    private String              appKey;
    /**
     * Cached entries merged by handleMsg; the adapter shows a reply's newerItems followed by these
     * entries.
     */
    private List<FeedbackItem> items = new ArrayList<FeedbackItem>();
    private FeedbackAdapter        adapter;
    /**
     * 请求Id，每次请求有效增加1,异步返回后若requestId不相等，则认为前面请求的已经失效；
     */
    private int                 requestId;
    /**
     * 消息处理句柄
     */
    private WeakHandler messageHandler = new WeakHandler(this);
    /**
     * True from the moment a request is sent until handleMsg handles its reply, whether success or
     * error.
     */
    private boolean             loading        = false;
    /**
     * When set, the next onResume starts an incremental load; onResume always clears it again.
     */
    boolean resumeLoad   = false;
    private ListView            listView;
    private ProgressBar         progressBar;
    private Context context;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_feedback_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.listview);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            appKey = arguments.getString("key_appkey");
        }

        context = getActivity();
        adapter = new FeedbackAdapter(context, this);
        registerLifeCycleMonitor(adapter);
        listView.setAdapter(adapter);
        // Bumping requestId before each request makes any reply still pending from an earlier
        // request stale.
        requestId++;
        loading = true;
        // Initial load uses ids 0/0, pageSize -1 and load mode 5; handleMsg follows a mode 5 reply
        // with a network refresh.
        FeedbackRequest   request     = new FeedbackRequest(appKey, 0, 0, -1, requestId, 5);
        new FeedbackThread(messageHandler, context, request).start();
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (resumeLoad) {
            // A fetch is already running, so the flag is dropped instead of starting an
            // overlapping request.
            if (loading) {
                resumeLoad = false;
                return;
            }
            requestId++;
            loading = true;
            progressBar.setVisibility(View.GONE);
            // maxId is the id of the last item in the cache, or 0 when it is empty; for example,
            // cached ids 7, 9, 12 send maxId 12 in a mode 3 request.
            long maxid = 0;
            if (items != null && items.size() > 0) {
                maxid = items.get(items.size() - 1).id;
            }
            FeedbackRequest request = new FeedbackRequest(appKey, 0, maxid, -1, requestId, 3);
            new FeedbackThread(messageHandler, context, request).start();
        }
        resumeLoad = false;
    }

    @Override
    public final void handleMsg(Message msg) {
        // Replies that arrive after the view is gone are ignored.
        if (!isViewValid()) {
            return;
        }
        if (!(msg.obj instanceof FeedbackRequest)) {
            return;
        }
        FeedbackRequest request = (FeedbackRequest)msg.obj;
        // A reply whose requestId differs from the current counter belongs to a superseded request
        // and is dropped.
        if (requestId != request.requestId) {
            return;
        }

        // what 为 11 时表示请求出错
        if (msg.what != 11) {
            // 判断请求模式
            if (request.loadMode == 3) {
                // Mode 3 appends. With an empty cache, every returned olderItems entry is taken.
                // Otherwise only ids not already cached are added; for example, cached {1,2} and
                // returned {2,3} append just 3. If the cache is non-empty and nothing was
                // returned, nothing is added.
                List<FeedbackItem> olderItems = items;
                List<FeedbackItem> newItems = request.olderItems;
                List<FeedbackItem> tmpItems = new ArrayList<FeedbackItem>();
                if (olderItems == null || olderItems.size() <= 0) {
                    tmpItems.addAll(newItems);
                } else if (newItems != null && newItems.size() > 0) {
                    Map<Long, FeedbackItem> map = new HashMap<Long, FeedbackItem>();
                    for (FeedbackItem item : olderItems) {
                        map.put(item.id, item);
                    }
                    for (FeedbackItem item : newItems) {
                        if (!map.containsKey(item.id)) {
                            tmpItems.add(item);
                        }
                    }
                }
                items.addAll(tmpItems);
            } else if (request.loadMode == 1
                    || request.loadMode == 4
                    || request.loadMode == 5) {
                // Modes 1, 4 and 5 replace the cache wholesale. Only mode 1 records the refresh
                // time, which is used below to choose between modes 1 and 4.
                if (request.loadMode == 1) {
                    FeedbackManager.getInstance().lastRefreshTime = System.currentTimeMillis();
                }
                items.clear();
                items.addAll(request.olderItems);
            } else {
                // Any other mode leaves the list and the loading state untouched.
                return;
            }
            // The adapter list is rebuilt as newerItems followed by the cache, and the list then
            // scrolls to its end.
            List<FeedbackItem> newerItems = request.newerItems;
            adapter.feedbackItems.clear();
            if (newerItems != null && newerItems.size() > 0) {
                adapter.feedbackItems.addAll(newerItems);
            }
            if (items != null && items.size() > 0) {
                adapter.feedbackItems.addAll(items);
            }
            adapter.notifyDataSetChanged();
            listView.setSelection(adapter.getCount());
            loading = false;
            progressBar.setVisibility(View.GONE);
            // After the first load, a network refresh follows. It uses mode 4 if the last mode 1
            // refresh is at most 864000000 ms (ten days) old, and mode 1 otherwise; a refresh two
            // days ago gives mode 4. Without a network a toast is shown and no request is sent.
            if (request.loadMode == 5) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    requestId++;
                    loading = true;
                    int loadMode = 1;
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - FeedbackManager.getInstance().lastRefreshTime <= 864000000L) {
                        loadMode = 4;
                    }
                    FeedbackRequest requestAfter = new FeedbackRequest(appKey, 0, 0, -1, requestId, loadMode);
                    new FeedbackThread(messageHandler, context, requestAfter).start();
                } else {
                    DimensUtils.displayToastWithIcon(context,R.drawable.close_popup_textpage, R.string.ss_error_no_connections);
                }
            }
        } else {
            // On an error reply, the toast is suppressed only when arg1 is 19 and cached items are
            // already shown. Any other code, or 19 with an empty cache, shows the resolved error
            // message.
            if (msg.arg1 != 19 || items.isEmpty()) {
                DimensUtils.displayToastWithIcon(context,R.drawable.close_popup_textpage, getString(ErrorCodeResolver.getErrorStringRes(msg.arg1)));
            }
            loading = false;
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onImageClick(String largeImageUrl, String thumbImageUrl, Bitmap thumbImageBitmap) {
        if (!isViewValid()) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (!(activity instanceof FeedbackActivity)) {
            return;
        }
        FeedbackActivity feedbackActivity = (FeedbackActivity)activity;
        if (!feedbackActivity.isViewValid()) {
            return;
        }
        // Nothing happens when AppHelpers.isEmpty returns true for the large image URL.
        if(AppHelpers.isEmpty(largeImageUrl)){
            return;
        }

        // The dialog and its loader are created once and kept on the activity, so later taps reuse
        // them. A tap while the dialog is already showing does nothing.
        if (feedbackActivity.largeImageDialog == null) {
            feedbackActivity.largeImageDialog = new FullImageDialog(feedbackActivity, feedbackActivity.imageManager);
            feedbackActivity.largeImageLoader = new LargeImageLoader(feedbackActivity,feedbackActivity.taskInfo, feedbackActivity.imageManager, feedbackActivity.largeImageDialog, feedbackActivity.largeImageDialog);
            feedbackActivity.largeImageDialog.imageLoader = feedbackActivity.largeImageLoader;
        }
        if (!feedbackActivity.largeImageDialog.isShowing()) {
            FullImageDialog dialog = feedbackActivity.largeImageDialog;
            List<ImageInfo> images = new ArrayList<ImageInfo>();
            if (largeImageUrl != null) {
                images.add(new ImageInfo(largeImageUrl, thumbImageUrl));
            }
            // Shows a single image at index 0. A thumbnail bitmap, if given, is stored in the
            // dialog's bitmapCache under the large URL.
            dialog.setImages(images, 0);
            if (thumbImageBitmap != null && !AppHelpers.isEmpty(largeImageUrl)) {
                dialog.bitmapCache.put(largeImageUrl, thumbImageBitmap);
            }
            feedbackActivity.largeImageDialog.show();
        }
    }

}
