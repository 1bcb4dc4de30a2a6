/*
 * Shows one update with its comment list: a header bound to the update, a pinned-section list of
 * hot and regular comments, and a footer that shows paging state. onCreate reads the arguments and
 * builds the loader, reply dialog and image loader; onCreateView finds the views;
 * onActivityCreated adds the header and listeners and calls loadComments, which creates the
 * adapter and asks for the first page. Pages are fetched off the main thread by fetchComments and
 * merged in onLoaded, with pendingRequest allowing one request at a time. Posted comments, user
 * and relation changes, and resumes update the shared updateData and rebind the header.
 */
package com.ss.android.article.base.feature.update.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.model.BaseUser;
import com.ss.android.account.relation.UserRelationManager;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.feed.video.ViewPool;
import com.ss.android.article.base.feature.update.detail.UpdateDetailHolder;
import com.ss.android.article.base.feature.update.detail.UpdateManager;
import com.ss.android.article.base.feature.update.user.DiggRequest;
import com.ss.android.article.base.feature.update.user.PostWrapper;
import com.ss.android.article.base.feature.update.user.UpdateComment;
import com.ss.android.article.base.feature.update.user.UpdateItem;
import com.ss.android.article.base.feature.update.user.UpdateUser;
import com.ss.android.article.base.ui.DiggAnimationView;
import com.ss.android.article.base.ui.DiggLayout;
import com.ss.android.article.base.ui.PriorityLinearLayout;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.app.BaseFragment;
import com.ss.android.common.app.LifeCycleMonitor2;
import com.ss.android.common.bus.EventBus;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.loader.AsyncLoader;
import com.ss.android.common.ui.view.PinnedHeaderListView;
import com.ss.android.common.ui.view.SectionedAdapter;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.ImageManager;
import com.ss.android.image.loader.BaseImageLoader;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.widget.DateFormatter;
import com.ss.android.newmedia.widget.LoadingStateHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the listener for relation changes, reply dialog dismissal and posting, and
 * mention-span clicks, so all these callbacks work on this fragment's fields.
 */
public final class UpdateDetailFragment extends BaseFragment implements WeakHandler.MessageCallback, UserRelationManager.RelationListener, UpdateCommentDialog.DismissCallback, UpdateCommentDialog.PostSuccessListener, MentionSpan.SpanClickListener
{
    /**
     * Text sizes in sp, indexed by app.fontSize; getIndexedSize falls back to the first entry, 16,
     * for any index outside 0..3.
     */
    private static int[] LOADED_SIZES = new int[] {
        16, 14, 18, 20
    };
    public Activity activity;
    public AppData app;
    AccountManager2 account;
    /**
     * Runs fetchComments on the loader's worker and merges the result on completion; param is the
     * CommentRequest that fetchComments fills in place.
     */
    private AsyncLoader.LoaderProxy<Long, CommentRequest, Void, Void, Boolean> loaderCallback = new AsyncLoader.LoaderProxy() {

        @Override
        public final Object doInBackground(Object key, Object param, Object extra)
        {
            CommentRequest req = (CommentRequest) param;
            return UpdateDetailFragment.fetchComments(activity, req);
        }

        @Override
        public final void onLoaded(Object key, Object param, Object extra, Object result)
        {
            CommentRequest next = (CommentRequest) param;
            Boolean success = (Boolean) result;
            // On success the offset and hasMore come from the request, which fetchComments has
            // already advanced.
            if (success)
            {
                commentOffset = next.offset;
                hasMoreComments = next.hasMore;
                CommentAdapter adapter = commentAdapter;
                List<UpdateComment> comments = next.comments;
                List<UpdateComment> hotComments = next.hotComments;
                boolean refresh = next.refresh;
                boolean updated;
                // A page counts as updated only if it adds rows; an empty or all-duplicate page
                // sets hasMoreComments to false, so scrolling stops asking.
                if (comments != null && !comments.isEmpty() || hotComments != null && !hotComments.isEmpty())
                {
                    // A refresh, which is the first page, replaces the list with hot comments
                    // followed by regular ones; buildSections relies on this order to split the
                    // two sections by count.
                    if (refresh)
                    {
                        adapter.allComments.clear();
                        adapter.hotComments = hotComments;
                        adapter.allComments.addAll(hotComments);
                        adapter.allComments.addAll(comments);
                        adapter.notifyDataSetChanged();
                        updated = true;
                    } else
                    {
                        // append only comments that are not shown yet
                        List<UpdateComment> itemsToAdd = new ArrayList<UpdateComment>();
                        // Example: shown ids {1,2,3} and a page of {3,4,4} append only 4, and only
                        // once, because ids also collects each newly added id.
                        HashSet<Long> ids = new HashSet<Long>();
                        for (UpdateComment c : adapter.allComments)
                        {
                            ids.add(c.id);
                        }
                        for (UpdateComment c : comments)
                        {
                            if (!ids.contains(c.id))
                            {
                                ids.add(c.id);
                                itemsToAdd.add(c);
                            }
                        }
                        if (itemsToAdd.isEmpty())
                        {
                            updated = false;
                        } else
                        {
                            adapter.allComments.addAll(itemsToAdd);
                            adapter.notifyDataSetChanged();
                            updated = true;
                        }
                    }
                } else
                {
                    updated = false;
                }
                if (!updated)
                {
                    hasMoreComments = false;
                }
                updateFooter();
            } else
            if (next.responseCode == 12)
            {
                footerHolder.showError(com.ss.android.common.R.string.ss_error_no_connections);
            } else
            {
                footerHolder.showError(com.ss.android.common.R.string.ss_error_network_error);
            }
            // Clearing pendingRequest lets loadMoreComments send the next page; this runs on
            // success and on failure, and the footer's retry depends on it.
            pendingRequest = null;
            commentAdapter.notifyDataSetChanged();
        }

    };
    private AsyncLoader<Long, CommentRequest, Void, Void, Boolean> loader;
    BaseImageLoader imageLoader;
    private TaskInfo httpHelper;
    private WeakHandler.MessageCallback msgHandler;
    /**
     * Holds the last AppData fontSize seen by onResume; together with nightModeFlag it detects
     * when the screen must be rebound.
     */
    private int nightMode;
    /**
     * Set once loadComments has set up the adapter and sent the first request, so later calls do
     * nothing.
     */
    boolean commentsRequested;
    private View headerView;
    private LayoutInflater layoutInflater;
    FooterViewHolder footerHolder;
    CommentAdapter commentAdapter;
    private PinnedHeaderListView listView;
    private ImageView forwardButton;
    private TextView commentButton;
    /**
     * The request in flight, or null; loadMoreComments refuses to start another while it is set.
     */
    CommentRequest pendingRequest;
    UpdateManager updateModel;
    UpdateUser updateUser;
    public UpdateItem updateData;
    PostWrapper<UpdateItem> updateHolder;
    UpdateDetailHolder headerBinder;
    UpdateCommentDialog replyDialog;
    /**
     * Holds the last AppData.isGuardPassed() value; it is also passed to the like views and used
     * to tint avatars.
     */
    boolean nightModeFlag;
    DiggAnimationView diggAnimationView;
    ViewGroup rootView;
    private UpdateDetailHolder.ItemActions headerCallback;
    public long updateId;
    public long commentId;
    /**
     * Read from the replay_zz_comment argument and copied into every reply request.
     */
    boolean isReplyAllowed;
    private ImageManager imageCache;
    private boolean commentsLoaded;
    /**
     * When set, onResume opens the reply dialog once and then clears it.
     */
    boolean showCommentDialog;
    /**
     * Set in onActivityCreated; loadComments and refreshUpdateData do nothing before that.
     */
    private boolean viewCreated;
    /**
     * Becomes true on the first dismissal of the reply dialog; after that, replies no longer
     * target replyBean and the hint falls back to the default.
     */
    private boolean replyPending;
    /**
     * The comment built from the update_comment_id and update_user_str arguments, which the first
     * reply targets, or null.
     */
    private UpdateComment replyBean;
    int itemType;
    int updateSource;
    /**
     * Offset of the next page, set from each successful result.
     */
    int commentOffset;
    boolean hasMoreComments;
    private ImageView maskView;

    public UpdateDetailFragment()
    {
        hasMoreComments = false;
        viewCreated = false;
        replyPending = false;
        commentOffset = 0;
        msgHandler = new MessageHandler();
        new WeakHandler(msgHandler);
        // ItemActions gets the fragment so that header actions can call back into it.
        headerCallback = new UpdateDetailHolder.ItemActions(this);
    }

    static int getIndexedSize(int index)
    {
        if (index >= 0 && index < LOADED_SIZES.length)
        {
            return LOADED_SIZES[index];
        } else
        {
            return LOADED_SIZES[0];
        }
    }

    /**
     * Fetches one page of comments for req.itemId and writes the results into req: comments,
     * hotComments, hasMore, a new offset and responseCode. It returns true only for a response
     * whose message is success and that has a data object. responseCode starts at 18 and stays so
     * for an empty or non-success response; it becomes 12 without network, 0 on success, or an
     * ErrorCodeResolver code if anything throws.
     */
    static boolean fetchComments(Context context, CommentRequest req)
    {
        boolean success = false;
        req.responseCode = 18;
        try
        {
            if (!NetworkUtils.isNetworkAvailable(context))
            {
                req.responseCode = 12;
                return false;
            }
            UrlBuilder builder = new UrlBuilder(ApiUrls.DongtaiCommentListUrl);
            builder.addParam("id", req.itemId);
            builder.addParam("count", req.count);
            builder.addParam("offset", req.offset);
            String response = NetworkUtils.executeGet(0x32000, builder.build());
            if (response == null || response.length() == 0)
            {
                return false;
            }
            JSONObject outerObject = new JSONObject(response);
            if ("success".equals(outerObject.optString("message")))
            {
                JSONObject data = outerObject.optJSONObject("data");
                if (data != null)
                {
                    req.hasMore = CancelableThread.getHasMore(data, false);
                    JSONArray array = data.optJSONArray("data");
                    if (array != null)
                    {
                        int count = array.length();
                        for (int i = 0; i < count; i++)
                        {
                            UpdateComment commentBean = UpdateComment.fromJson(array.optJSONObject(i));
                            // Entries that UpdateComment.fromJson cannot parse are skipped.
                            if (commentBean != null)
                            {
                                req.comments.add(commentBean);
                            }
                        }

                    }
                    // hot comments come only with the first page
                    if (req.offset == 0)
                    {
                        array = data.optJSONArray("hot_comments");
                    } else
                    {
                        array = null;
                    }
                    if (array != null)
                    {
                        int count = array.length();
                        for (int i = 0; i < count; i++)
                        {
                            UpdateComment commentBean = UpdateComment.fromJson(array.optJSONObject(i));
                            if (commentBean != null)
                            {
                                req.hotComments.add(commentBean);
                            }
                        }

                    }
                    // The next offset is the larger of the server's offset and offset plus count;
                    // example: offset 20 and count 20 with a server offset of 0 or none give 40,
                    // while a server offset of 55 gives 55.
                    req.offset = Math.max(data.optInt("offset"), req.offset + req.count);
                    req.responseCode = 0;
                    success = true;
                }
            }
        }
        catch (Exception e)
        {
            req.responseCode = ErrorCodeResolver.getErrorCode(context, e);
        }
        return success;
    }

    /**
     * Runs after the view exists: sets viewCreated, adds the header bound to the model's pending
     * entry, wires the report, comment box and scroll listeners, then calls loadComments, which
     * needs both viewCreated and updateData.
     */
    @Override
    public final void onActivityCreated(Bundle savedInstanceState)
    {
        boolean isTopic;
        super.onActivityCreated(savedInstanceState);
        viewCreated = true;
        if (layoutInflater != null && updateModel != null)
        {
            headerView = layoutInflater.inflate(com.ss.android.article.base.R.layout.update_detail_header, listView, false);
            DiggLayout userDigg = (DiggLayout)headerView.findViewById(com.ss.android.article.base.R.id.user_digg);
            userDigg.setAnimationDrawables(com.ss.android.article.base.R.drawable.comment_like_icon_press, com.ss.android.article.base.R.drawable.comment_like_icon, nightModeFlag);
            userDigg.setTextColors(com.ss.android.article.base.R.color.ssxinzi4, com.ss.android.article.base.R.color.ssxinzi13);
            userDigg.setTextSize(UIUtils.sp2px(getActivity(), 14F));
            userDigg.setDrawablePadding(0.0F);
            userDigg.setDiggAnimationView(diggAnimationView);
            if (updateSource == 3)
            {
                isTopic = true;
            } else
            {
                isTopic = false;
            }
            headerBinder = new UpdateDetailHolder(activity, headerView, headerCallback, diggAnimationView, itemType, "update_detail", new AtomicBoolean(false), isTopic, forwardButton);
            headerBinder.imageLoader = imageLoader;
            updateHolder = updateModel.pendingEntry;
            listView.addHeaderView(headerView);
            // When the host activity's fromU11 is set the pending entry is dropped, so the header
            // stays unbound here and updateData is not taken from it.
            if ((getActivity() instanceof UpdateDetailActivity) && ((UpdateDetailActivity)getActivity()).fromU11)
            {
                updateHolder = null;
            }
            if (updateHolder != null && updateHolder.item != null)
            {
                updateData = updateHolder.item;
                headerBinder.bindPost(updateHolder);
            }
            UpdateDetailHolder holder = headerBinder;
            ReportClickListener reportListener = new ReportClickListener(this);
            holder.reportView.setOnClickListener(reportListener);
        }
        if (commentButton != null)
        {
            commentButton.setOnClickListener(new CommentBoxClickListener(this));
        }
        if (listView != null)
        {
            listView.setOnScrollListener(new CommentScrollListener(this));
        }
        loadComments();
    }

    /**
     * Applies a changed user to the update when its mUserId or mMessageUserId equals the author's
     * mUserId, then recomputes whether the report view shows. The new user replaces both
     * updateData.user and updateUser, so the two keep pointing at the same object.
     */
    private void applyUserChange(BaseUser user)
    {
        if (user != null && updateUser != null && (user.mUserId == updateUser.mUserId || user.mMessageUserId == updateUser.mUserId))
        {
            updateData.user = (UpdateUser)user;
            updateUser = updateData.user;
            headerBinder.setReportVisible(shouldShowReport());
        }
    }

    /**
     * Applies the change only while the fragment's view is valid.
     */
    @Override
    public final void onUserChanged(BaseUser baseuser) {
        if (isViewValid())
        {
            applyUserChange(baseuser);
        }
    }

    /**
     * Reads the arguments, then creates the loader, reply dialog and image loader that later steps
     * use; getArguments() must be non-null. A reply target is built only when update_comment_id is
     * positive and update_user_str is not empty; if the JSON fails to parse, null is passed to
     * UpdateUser.fromJson.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        Bundle args;
        super.onCreate(savedInstanceState);
        activity = getActivity();
        app = AppData.threadLocalInstance();
        account = AccountManager2.getInstance();
        layoutInflater = LayoutInflater.from(activity);
        UserRelationManager.getInstance(activity);
        args = getArguments();
        updateId = args.getLong("id", 0L);
        commentId = args.getLong("comment_id", 0L);
        isReplyAllowed = args.getBoolean("replay_zz_comment");
        // This local commentId shadows the field; the field keeps the comment_id argument.
        long commentId = args.getLong("update_comment_id", 0L);
        String str = args.getString("update_user_str");
        if (commentId > 0L && !AppHelpers.isEmpty(str)) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(str);
            } catch (JSONException e) {
            }
            UpdateUser user = UpdateUser.fromJson(jsonObject, true);
            if (user != null) {
                replyBean = new UpdateComment(commentId);
                replyBean.user = user;
            }
        }
        if (updateId > 0L || this.commentId > 0L) {
            setUserVisibleHint(true);
        }
        commentsLoaded = args.getBoolean("view_comments", false);
        showCommentDialog = args.getBoolean("show_comment_dialog", false);
        itemType = args.getInt("item_type", -1);
        updateSource = args.getInt("update_item_source", 4);
        args.getString("explict_desc");
        args.getLong("ad_id", 0L);
        httpHelper = new TaskInfo();
        updateModel = UpdateManager.getInstance(activity);
        loader = new AsyncLoader<>(4, 1, loaderCallback);
        replyDialog = new UpdateCommentDialog(activity);
        replyDialog.postSuccessListener = this;
        replyDialog.dismissCallback = this;
        imageCache = new ImageManager(activity);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        imageLoader = new BaseImageLoader(activity, httpHelper, 16, 20, 2, imageCache, metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Inflates the layout and finds its views; the mask view belongs to the activity and is hidden
     * each time the view is created.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup)inflater.inflate(com.ss.android.article.base.R.layout.update_detail_fragment, container, false);
        listView = (PinnedHeaderListView)rootView.findViewById(com.ss.android.article.base.R.id.listview);
        diggAnimationView = DiggAnimationView.addToGroup(rootView);
        commentButton = (TextView)rootView.findViewById(com.ss.android.article.base.R.id.comment_btn);
        forwardButton = (ImageView)rootView.findViewById(com.ss.android.article.base.R.id.forward_btn);
        maskView = (ImageView)activity.findViewById(com.ss.android.article.base.R.id.mask);
        UIUtils.setViewVisibility(maskView, View.GONE);
        return rootView;
    }

    /**
     * Stops the comment loader, cancels the HTTP task info and destroys the image loader before
     * the fragment is torn down.
     */
    @Override
    public final void onDestroy() {
        if (loader != null) {
            loader.stop();
        }
        if (httpHelper != null) {
            httpHelper.cancel();
        }
        if (imageLoader != null) {
            imageLoader.destroy();
        }
        super.onDestroy();
    }

    /**
     * On the first dismissal, replyPending is set before createReplyBean and setupCommentList, so
     * the dialog gets a request aimed at the update and the comment box shows the default hint;
     * later dismissals remove the dialog as an account listener.
     */
    @Override
    public final void onDismissed() {
        if (!replyPending) {
            replyPending = true;
            DiggRequest request = createReplyBean();
            replyDialog.comment = request;
            setupCommentList();
        } else if (replyDialog != null) {
            account.removeAccountListener(replyDialog);
        }

    }

    /**
     * Message 1005 carries an UpdateItem that is merged into updateData, after which the header is
     * rebound from updateData; other messages are ignored.
     */
    @Override
    public final void handleMsg(Message msg) {
        if (msg == null) {
            return;
        }
        switch (msg.what) {
            case 1005: {
                Object obj = msg.obj;
                if (obj instanceof UpdateItem) {
                    UpdateItem updateData = (UpdateItem)obj;
                    if (updateData != null) {
                        this.updateData.merge(updateData);
                        UpdateDetailHolder holder = headerBinder;
                        UpdateItem item = this.updateData;
                        if (item != null) {
                            holder.bindPost(new PostWrapper<UpdateItem>(item));
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Records a newly posted comment: it bumps the count, adds the comment to the post and to the
     * list just after the hot comments, saves the item, refreshes the header, notifies others when
     * a comment id is set, and scrolls to the new row if it is off screen.
     */
    @Override public final void onCommentPosted(DiggRequest request) {
        if (isViewValid() && request != null && request.comment != null) {
            UpdateItem item = this.updateData;
            UpdateComment postedComment = request.comment;
            if (postedComment != null) {
                // The comment is added both to the post's own list here and, below, to the
                // adapter's separate list.
                item.commentCount++;
                item.post.comments.add(0, postedComment);
            }
            // The entry cache is updated only if it already holds this update.
            if (AppData.threadLocalInstance().entryItemCache.get(updateData.id) != null) {
                AppData.threadLocalInstance().updateEntryCache(updateData.id, updateData.hasComments, updateData.diggCount, updateData.commentCount);
            }
            // new comment goes right after the hot comments
            CommentAdapter adapter = commentAdapter;
            UpdateComment comment = request.comment;
            // Example: with 3 hot comments and 10 shown, the new comment lands at index 3; with no
            // hot list it goes first. min keeps the index within the list.
            int insertPos = Math.min(adapter.hotComments != null ? adapter.hotComments.size() : 0, adapter.allComments.size());
            adapter.allComments.add(insertPos, comment);
            adapter.notifyDataSetChanged();
            // sectionType is added to turn the data index into a list position; buildSections sets
            // it to 2 when a hot section exists, otherwise it stays 1.
            int position = insertPos + adapter.sectionType;
            updateModel.persistItem(updateData);
            refreshUpdateData();
            if (commentId > 0L) {
                EventBus.post(AbstractAppData.typeCommentExtraInfoChanged, AbstractAppData.typeCommentExtraInfoChanged,
                    Long.valueOf(commentId), Integer.valueOf(updateData.commentCount), Integer.valueOf(-1), Boolean.valueOf(true));
            }
            if (request.replyAllowed && activity != null) {
                EventLogger.onEvent(activity, "update_detail", "reply_media_comment", commentId, 0L);
            }
            int firstPosition = listView.getFirstVisiblePosition();
            int lastPosition = listView.getLastVisiblePosition();
            position += listView.getHeaderViewsCount();
            // Scrolls only when the row is not strictly inside the visible range, aiming one row
            // earlier when it lies above; example: with rows 5..12 visible, row 3 scrolls to 2 and
            // row 14 scrolls to 14.
            if (firstPosition >= position || lastPosition <= position) {
                boolean above = firstPosition >= position;
                listView.smoothScrollToPosition(position + (above ? -1 : 0));
            }
        }

    }

    /**
     * Returns the request the reply dialog starts with: aimed at replyBean until the first
     * dismissal, otherwise at the update itself, with replyAllowed taken from the arguments.
     */
    final DiggRequest createReplyBean() {
        DiggRequest diggRequest;
        if (replyPending || replyBean == null) {
            diggRequest = new DiggRequest(updateId, null, null, "");
            buildReplyPrefix((UpdateComment)null);
        } else {
            diggRequest = new DiggRequest(updateId, replyBean.user, replyBean, "");
            buildReplyPrefix(replyBean);
        }
        diggRequest.replyAllowed = isReplyAllowed;
        return diggRequest;
    }

    final String buildReplyPrefix(UpdateComment comment) {
        StringBuilder stringBuilder = new StringBuilder();
        if (comment != null && comment.user != null) {
            stringBuilder.append("//@").append(comment.user.screenName).append(": ");
            stringBuilder.append(comment.content);
            if (comment.replyUser != null) {
                return stringBuilder.toString();
            }
        }
        if (updateData != null && updateData.user != null) {
            stringBuilder.append("//@").append(updateData.user.screenName).append(": ");
            stringBuilder.append(updateData.content);
        }
        return stringBuilder.toString();
    }

    @Override public final void onRelationChanged(final int type, final int errorCode, final BaseUser baseUser) {
        if (isViewValid()) {
            applyUserChange(baseUser);
        }

    }

    /**
     * Shows the report view to logged-out users and to logged-in users who are not the author;
     * with a login but no known author it is hidden.
     */
    final boolean shouldShowReport() {
        return !account.isLogin || (account.isLogin && updateUser != null && updateUser.mUserId != account.userId);
    }

    /**
     * Sets the comment box text: a reply hint naming replyBean's author until the first dialog
     * dismissal, otherwise the app's default comment hint.
     */
    private void setupCommentList() {
        final String hint;
        if (!replyPending && replyBean != null && replyBean.user != null) {
            hint = getString(com.ss.android.article.base.R.string.reply_comment) + replyBean.user.screenName + ":";
        } else {
            hint = app.getCommentHint();
        }
        commentButton.setText(hint);
    }

    /**
     * Logs under the update_detail category; nothing is logged once activity is null.
     */
    public final void logClickEvent(String eventName) {
        if (activity != null) {
            EventLogger.onEvent(activity, "update_detail", eventName);
        }
    }

    /**
     * Reloads the update and its entry from the model by updateId and rebinds the header; it does
     * nothing before onActivityCreated, or when the model lacks the item, its user or the entry.
     */
    public final void refreshUpdateData() {
        UpdateItem updateItem;
        if (!isViewValid() || updateModel == null || headerBinder == null || !viewCreated) {
            return;
        }
        updateItem = updateModel.getItemById(updateId);
        updateHolder = updateModel.getEntryById(updateId);
        if (updateItem != null && updateItem.user != null && updateHolder != null) {
            updateData = updateItem;
            updateUser = updateItem.user;
            headerBinder.bindPost(updateHolder);
            headerBinder.setReportVisible(shouldShowReport());
        }
    }

    /**
     * Resumes loading, rebinds themed views when the stored AppData values have changed, opens a
     * requested reply dialog once updateData exists, then resumes images.
     */
    @Override
    public final void onResume() {
        super.onResume();
        if (loader != null) {
            loader.resume();
        }
        boolean guardPassed = AppData.threadLocalInstance().isGuardPassed();
        int fontSize = AppData.threadLocalInstance().fontSize;
        // Example: if isGuardPassed() changed from false to true, both stored values are replaced
        // and the header, footer, list rows and background are redrawn; the next resume skips this
        // until a value changes again.
        if (nightModeFlag != guardPassed || nightMode != fontSize) {
            nightModeFlag = guardPassed;
            nightMode = fontSize;
            refreshUpdateData();
            if (footerHolder != null) {
                footerHolder.refreshFooter();
            }
            if (commentAdapter != null) {
                commentAdapter.notifyDataSetChanged();
            }
            rootView.setBackgroundResource(AppHelpers.themedRes(com.ss.android.article.base.R.color.ssxinmian4));
        }
        // Waits for updateData so the request has an update to target; showCommentDialog is
        // cleared so later resumes do not reopen the dialog.
        if (showCommentDialog && replyDialog != null && !replyDialog.isShowing() && updateData != null) {
            replyDialog.showForComment(createReplyBean());
            showCommentDialog = false;
        }
        if (imageLoader != null) {
            imageLoader.resume();
        }
    }

    /**
     * Pauses the loader and clears the image memory cache while the screen is hidden; onResume
     * resumes both loaders.
     */
    @Override
    public final void onStop() {
        if (loader != null) {
            loader.pause();
        }
        super.onStop();
        if (imageLoader != null) {
            imageLoader.clearMemory();
        }
    }

    /**
     * Sets up the footer and adapter and sends the first page request; it runs only after
     * onActivityCreated, with updateData set and a positive id, and commentsRequested keeps it
     * from running twice.
     */
    public final void loadComments() {
        if (!commentsRequested && viewCreated && updateData != null && updateData.id > 0L) {
            if (layoutInflater != null && updateModel != null && listView != null && updateData != null) {
                // The footer offers more only when the update reports comments; onLoaded later
                // replaces this with the server's hasMore.
                hasMoreComments = updateData.commentCount > 0;
                if (footerHolder == null) {
                    View footer = layoutInflater.inflate(com.ss.android.article.base.R.layout.update_comment_footer, listView, false);
                    // Added as a non-selectable footer.
                    listView.addFooterView(footer, null, false);
                    footerHolder = new FooterViewHolder(footer.findViewById(com.ss.android.article.base.R.id.ss_footer_content));
                }
                footerHolder.hide();
                updateFooter();
                commentAdapter = new CommentAdapter(activity, updateData);
                // The adapter is also registered as recycler listener and lifecycle monitor, so
                // badge cleanup and lifecycle callbacks reach it.
                listView.setAdapter(commentAdapter);
                listView.setRecyclerListener(commentAdapter);
                registerLifeCycleMonitor(commentAdapter);
                // With view_comments set, the list opens at the first row past the header rows.
                if (commentsLoaded) {
                    int headerCount = listView.getHeaderViewsCount();
                    listView.setSelection(headerCount);
                }
                setupCommentList();
            }
            loadMoreComments(true);
            commentsRequested = true;
        }
    }

    /**
     * Needs footerHolder to exist; it is called from loadComments after the footer is created and
     * from onLoaded.
     */
    final void updateFooter() {
        if (hasMoreComments) {
            footerHolder.showMore();
        } else {
            footerHolder.hide();
        }
    }

    /**
     * Sends one page request from commentOffset; a call while pendingRequest is set is dropped, so
     * scroll and retry triggers cannot stack requests. isInit marks the first page, which onLoaded
     * treats as a refresh.
     */
    public final void loadMoreComments(boolean isInit) {
        if (pendingRequest != null) {
            return;
        }
        if (!isInit) {
            logClickEvent("more_comment");
        }
        pendingRequest = new CommentRequest(updateId, commentOffset, isInit);
        // The key is updateId, so every page of this update uses the same loader key.
        loader.loadData(Long.valueOf(updateId), pendingRequest, null, null);
    }

    /**
     * Shows a toast with the given text and icon.
     */
    public final void openLink(int iconResId, int stringResId) {
        AppHelpers.showIconToast(getContext(), stringResId, iconResId);
    }

    /**
     * Logs a click on a mention: types 1 and 2 use different event names, with a logoff_ prefix
     * when not logged in, and other types log nothing; refreshAdDisable runs for every type.
     */
    @Override
    public final void onSpanClicked(UpdateUser user, int type) {
        if (type == 1) {
            if (account.isLogin) {
                logClickEvent("click_digger");
            } else {
                logClickEvent("logoff_click_digger");
            }
        } else if (type == 2) {
            if (account.isLogin) {
                logClickEvent("click_replier");
            } else {
                logClickEvent("logoff_click_replier");
            }
        }
        AppData.refreshAdDisable();
    }

    /**
     * Views of one comment row, found once in getItemView and kept as the row's tag.
     */
    static final class CommentViewHolder {
        AsyncImageView avatarView;
        View avatarLayout;
        ImageView markV;
        View containerView;
        TextView nameView;
        TextView verifiedText;
        ImageView verifiedImage;
        TextView timeView;
        TextView contentView;
        ImageView indicator;
        DiggLayout diggLayout;
        PriorityLinearLayout nameLayout;
        TextView replyOrDeleteView;
        ImageView replyIcon;
        View marginStub;
    }

    /**
     * One page request and its result: the constructor sets the input, fetchComments fills the
     * lists, hasMore, the advanced offset and responseCode, and onLoaded reads them. Each page
     * asks for 20 comments.
     */
    static final class CommentRequest {

        public List<UpdateComment> comments;
        public int count;
        public List<UpdateComment> hotComments;
        public long itemId;
        public int offset;
        public boolean refresh;
        public boolean hasMore;
        public int responseCode;

        public CommentRequest(long id, int offset, boolean refresh) {
            this.itemId = id;
            this.offset = offset;
            count = 20;
            this.refresh = refresh;
            this.comments = new ArrayList<UpdateComment>();
            hotComments = new ArrayList<UpdateComment>();
        }

    }

    /**
     * Footer with the loading, error and more states of LoadingStateHelper; retry asks for the
     * next page, and refreshFooter reapplies themed colors, also on resume after a theme change.
     */
    final class FooterViewHolder extends LoadingStateHelper {

        private UpdateDetailFragment fragment;
        private View footerView;

        public FooterViewHolder(View footer) {
            super(footer);
            fragment = UpdateDetailFragment.this;
            footerView = footer;
            refreshFooter();
        }

        @Override
        public final void onRetry() {
            fragment.loadMoreComments(false);
        }

        public final void refreshFooter() {
            UIUtils.setViewBackgroundWithPadding(footerView, AppHelpers.themedRes(com.ss.android.article.base.R.drawable.item_update_comment));
            int dividerColor = fragment.activity.getResources().getColor(AppHelpers.themedRes(com.ss.android.article.base.R.color.update_divider));
            if (footerTopDivider != null) {
                footerTopDivider.setBackgroundColor(dividerColor);
            }
            if (footerBottomDivider != null) {
                footerBottomDivider.setBackgroundColor(dividerColor);
                footerBottomDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adapter over allComments, which holds hot comments first and regular comments after them;
     * buildSections turns this into a hot section of hotComments.size() rows and a section for the
     * rest. Each bind gives a row new listeners for its comment, and badges go back to
     * sectionViewCache when a row scrolls off.
     */
    final class CommentAdapter extends SectionedAdapter implements AbsListView.RecyclerListener, LifeCycleMonitor2 {

        final UpdateDetailFragment fragment = UpdateDetailFragment.this;
        List<UpdateComment> allComments;
        List<UpdateComment> hotComments;
        Activity activity;
        /**
         * Number of rows added to a data index to get its list position in onCommentPosted;
         * buildSections sets it to 2 when there are hot comments.
         */
        int sectionType = 1;
        private DateFormatter timeFormatter;
        private int avatarSize;
        private ViewPool<View> sectionViewCache;

        public CommentAdapter(Activity activity, UpdateItem updateItem) {
            super(activity);
            this.activity = activity;
            if (updateItem == null) {
                allComments = new ArrayList<UpdateComment>();
            } else {
                // Starts from a copy of the post's comments, so adding to allComments does not
                // change updateItem.post.comments.
                allComments = new ArrayList<UpdateComment>(updateItem.post.comments);
            }
            timeFormatter = new DateFormatter(activity);
            avatarSize = this.activity.getResources().getDimensionPixelSize(com.ss.android.article.base.R.dimen.update_avatar_size);
            // Pool of badge views shared by all rows.
            sectionViewCache = new ViewPool<View>();
        }

        @Override
        public final long getItemId(final int position) {
            // Ids are positions, so they shift when a comment is inserted.
            return position;
        }

        @Override
        public final void onResume() {
        }

        @Override
        public final void onPause() {
        }

        @Override
        public final void onStop() {
        }

        @Override
        public final void onDestroy() {
        }

        @Override
        public final void buildSections() {
            super.buildSections();
            // Example: 3 hot and 13 total give a hot section of 3 and an all section of 10; with
            // no hot list all 13 go into one section. This depends on hot comments being at the
            // front of allComments.
            if (hotComments != null && hotComments.size() > 0) {
                addSection(hotComments.size(), UpdateDetailFragment.this.getString(com.ss.android.article.base.R.string.update_hot_comments));
                sectionType = 2;
            }
            if (allComments != null && allComments.size() > 0) {
                int remainCount = allComments.size() - (hotComments == null ? 0 : hotComments.size());
                if (remainCount > 0) {
                    addSection(remainCount, UpdateDetailFragment.this.getString(com.ss.android.article.base.R.string.update_all_comments));
                }
            }
        }

        @Override
        public final View createSectionView(Context context, ViewGroup parent) {
            return LayoutInflater.from(context).inflate(com.ss.android.article.base.R.layout.update_comment_section_item, parent, false);
        }

        @Override
        public final void bindSectionView(View view, Object section) {
            String header = (String)section;
            TextView textView = (TextView)view.findViewById(com.ss.android.article.base.R.id.update_section_title);
            textView.setTextColor(context.getResources().getColor(AppHelpers.themedRes(com.ss.android.article.base.R.color.ssxinzi1)));
            textView.setText(header);
            view.setBackgroundResource(AppHelpers.themedRes(com.ss.android.article.base.R.color.update_user_list_item_bg_color));
            View lineView = view.findViewById(com.ss.android.article.base.R.id.update_section_line);
            lineView.setBackgroundColor(context.getResources().getColor(AppHelpers.themedRes(com.ss.android.article.base.R.color.update_divider)));
        }

        @Override
        public final int getDataCount() {
            return allComments.size();
        }

        @Override
        public final int getSectionViewTypeCount() {
            return 2;
        }

        /**
         * Binds one comment row: it inflates the view and caches its holder on first use, then
         * sets the avatar, author mark, name, verified reason, badges, text with a reply mention,
         * time, like state and the click listeners. Rows are reused, so each view that can change
         * is set on every bind, whether it is shown or hidden.
         */
        @Override
        public final View getItemView(final int position, View convertView, final ViewGroup parent) {
            CommentViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(com.ss.android.article.base.R.layout.update_comment_item, parent, false);
                viewHolder = new CommentViewHolder();
                viewHolder.containerView = convertView.findViewById(com.ss.android.article.base.R.id.container);
                viewHolder.indicator = (ImageView)convertView.findViewById(com.ss.android.article.base.R.id.indicator);
                viewHolder.avatarView = (AsyncImageView)convertView.findViewById(com.ss.android.article.base.R.id.avatar);
                viewHolder.avatarLayout = convertView.findViewById(com.ss.android.article.base.R.id.avatar_layout);
                viewHolder.markV = (ImageView)convertView.findViewById(com.ss.android.article.base.R.id.mark_v);
                viewHolder.nameView = (TextView)convertView.findViewById(com.ss.android.article.base.R.id.name);
                viewHolder.verifiedText = (TextView)convertView.findViewById(com.ss.android.article.base.R.id.verified_text);
                viewHolder.verifiedImage = (ImageView)convertView.findViewById(com.ss.android.article.base.R.id.verified_img);
                viewHolder.timeView = (TextView)convertView.findViewById(com.ss.android.article.base.R.id.time);
                viewHolder.contentView = (TextView)convertView.findViewById(com.ss.android.article.base.R.id.comment);
                viewHolder.marginStub = convertView.findViewById(com.ss.android.article.base.R.id.margin_stub);
                viewHolder.diggLayout = (DiggLayout)convertView.findViewById(com.ss.android.article.base.R.id.digg_layout);
                viewHolder.nameLayout = (PriorityLinearLayout)convertView.findViewById(com.ss.android.article.base.R.id.name_layout);
                viewHolder.replyOrDeleteView = (TextView)convertView.findViewById(com.ss.android.article.base.R.id.reply_or_delete);
                viewHolder.replyIcon = (ImageView)convertView.findViewById(com.ss.android.article.base.R.id.reply_icon);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (CommentViewHolder)convertView.getTag();
            }
            // A reused view without a CommentViewHolder tag is returned as it is.
            if (viewHolder == null) {
                return convertView;
            }
            // The margin stub and indicator are hidden on every row, including the first, whose
            // icon is still set.
            viewHolder.marginStub.setVisibility(View.GONE);
            if (position == 0) {
                viewHolder.indicator.setVisibility(View.GONE);
                viewHolder.indicator.setImageResource(AppHelpers.themedRes(com.ss.android.article.base.R.drawable.comment_video));
            } else {
                viewHolder.indicator.setVisibility(View.GONE);
            }
            final UpdateComment comment = allComments.get(position);
            String avatarUrl;
            if (comment != null && comment.user != null) {
                avatarUrl = comment.user.avatarUrl;
            } else {
                avatarUrl = "";
            }
            viewHolder.avatarView.setUrl(avatarUrl);
            // The author mark shows only for updateSource 3 and a commenter whose role is 1.
            final boolean showMark = updateSource == 3 && comment != null && comment.user != null && comment.user.role == 1;
            UIUtils.setViewVisibility(viewHolder.markV, showMark ? View.VISIBLE : View.GONE);
            if (showMark) {
                UIUtils.updateLayout(viewHolder.markV, avatarSize, -3);
                UIUtils.updateLayoutMargin(viewHolder.markV, -3, -3, 0, (int) UIUtils.dip2Px(context, -5.5f));
                viewHolder.markV.setImageResource(AppHelpers.themedRes(com.ss.android.article.base.R.drawable.topic_head_banzhu));
            }
            // Avatars get a night color filter when nightModeFlag is set, and the filter is
            // cleared otherwise.
            viewHolder.avatarView.setColorFilter(nightModeFlag ? ErrorCodeResolver.getNightColorFilter() : null);
            viewHolder.avatarView.setBackgroundResource(AppHelpers.themedRes(com.ss.android.article.base.R.drawable.update_user_head_bg));
            viewHolder.avatarLayout.setOnClickListener(new AvatarClickListener(this, comment));
            if (comment != null && comment.user != null) {
                viewHolder.nameView.setText(comment.user.screenName);
                if (comment.user.userVerified && !TextUtils.isEmpty(comment.user.verifiedReason)) {
                    viewHolder.verifiedText.setVisibility(View.VISIBLE);
                    viewHolder.verifiedImage.setVisibility(View.VISIBLE);
                    viewHolder.verifiedText.setText(comment.user.verifiedReason);
                    // Posted so the check runs after layout, when the text's ellipsis is known.
                    viewHolder.verifiedText.post(new HideEllipsisRunnable(viewHolder));
                } else {
                    viewHolder.verifiedText.setVisibility(View.GONE);
                    viewHolder.verifiedImage.setVisibility(View.GONE);
                }
                viewHolder.verifiedImage.setImageResource(AppHelpers.themedRes(com.ss.android.article.base.R.drawable.all_newv));
                viewHolder.verifiedText.setTextColor(AppHelpers.getColorStateList(context, com.ss.android.article.base.R.color.ssxinzi3));
                viewHolder.verifiedText.setCompoundDrawablesWithIntrinsicBounds(AppHelpers.themedRes(com.ss.android.article.base.R.drawable.verified_separate_shape), 0, 0, 0);
                viewHolder.nameView.setBackgroundResource(AppHelpers.themedRes(com.ss.android.article.base.R.drawable.bg_update_user_name));
                viewHolder.nameView.setOnClickListener(new NameClickListener(this, comment));
                // Badges take their views from sectionViewCache, which onMovedToScrapHeap refills.
                AppHelpers.addBadges(context, imageLoader, comment.user.authorBadges, (int) UIUtils.dip2Px(context, 13.0f), viewHolder.nameLayout, sectionViewCache, context.getResources().getDimensionPixelSize(com.ss.android.article.base.R.dimen.author_badge_icon_gap));
            } else {
                viewHolder.nameView.setText("");
            }
            viewHolder.containerView.setBackgroundResource(AppHelpers.themedRes(com.ss.android.article.base.R.color.update_user_list_item_bg_color));
            viewHolder.diggLayout.setAnimationDrawables(com.ss.android.article.base.R.drawable.comment_like_icon_press, com.ss.android.article.base.R.drawable.comment_like_icon, nightModeFlag);
            viewHolder.diggLayout.setTextColors(com.ss.android.article.base.R.color.ssxinzi4, com.ss.android.article.base.R.color.ssxinzi13);
            viewHolder.diggLayout.setDrawablePadding(0.0F);
            viewHolder.diggLayout.setTextSize(UIUtils.sp2px(context, 14.0F));
            viewHolder.diggLayout.setDiggAnimationView(diggAnimationView);
            viewHolder.diggLayout.applyTheme(nightModeFlag);
            viewHolder.contentView.setTextColor(context.getResources().getColor(AppHelpers.themedRes(com.ss.android.article.base.R.color.update_content_text)));
            // Text size follows app.fontSize through getIndexedSize; for example, index 3 gives
            // 20sp.
            viewHolder.contentView.setTextSize(2, getIndexedSize(app.fontSize));
            final TextView contentView = viewHolder.contentView;
            // From here on comment is used without null checks, so rows with a null comment
            // would throw.
            final UpdateUser replyUser = comment.replyUser;
            final String content = comment.content;
            final SpannableStringBuilder ssb = new SpannableStringBuilder();
            // When the comment replies to someone, the text reads as the reply label, the tappable
            // name, a colon, then the content.
            if (replyUser != null && !TextUtils.isEmpty(replyUser.screenName)) {
                ssb.append(context.getResources().getString(com.ss.android.article.base.R.string.update_reply));
                final int start = ssb.length();
                ssb.append(replyUser.screenName);
                final int end = ssb.length();
                final MentionSpan mentionSpan = new MentionSpan(context, UpdateDetailFragment.this, replyUser);
                ssb.setSpan(mentionSpan, start, end, 33);
                ssb.append(": ");
            }
            ssb.append(content);
            contentView.setText(ssb);
            final int color = context.getResources().getColor(AppHelpers.themedRes(com.ss.android.article.base.R.color.bg_update_user_name_pressed));
            // ReplyClickListener checks for this movement method, so a tap on the mention does not
            // also open the reply box.
            viewHolder.contentView.setMovementMethod(new MentionSpan.ClickableSpanMovement<>(color, MentionSpan.class));
            viewHolder.contentView.setOnLongClickListener(new CommentLongClickListener(this, comment));
            viewHolder.timeView.setTextColor(context.getResources().getColor(AppHelpers.themedRes(com.ss.android.article.base.R.color.ssxinzi13)));
            // createTime is in seconds and is converted to milliseconds for the formatter.
            viewHolder.timeView.setText(timeFormatter.formatRelativeTime(comment.createTime * 1000L));
            // Own comments get a delete label; ReplyClickListener uses the same id check to show
            // the delete confirmation.
            if (account.isLogin && comment.user != null && account.userId == comment.user.mUserId) {
                viewHolder.replyOrDeleteView.setText(com.ss.android.article.base.R.string.comment_delete);
            } else {
                viewHolder.replyOrDeleteView.setText(com.ss.android.article.base.R.string.comment_reply);
            }
            viewHolder.replyIcon.setImageResource(AppHelpers.themedRes(com.ss.android.article.base.R.drawable.comment_arrow_icon1));
            ReplyClickListener replyClickListener = new ReplyClickListener(this, comment);
            viewHolder.containerView.setOnClickListener(replyClickListener);
            viewHolder.contentView.setOnClickListener(replyClickListener);
            viewHolder.replyOrDeleteView.setOnClickListener(replyClickListener);
            viewHolder.diggLayout.setText(UIUtils.getDisplayCount(comment.diggCount));
            // The like count and selected state come from the comment, which DiggClickListener
            // updates in place when it is liked.
            viewHolder.diggLayout.setSelected(comment.digged);
            // Listeners are created on each bind, so they point at this position's comment rather
            // than one from a recycled row.
            viewHolder.diggLayout.setOnClickListener(new DiggClickListener(this, comment, viewHolder));
            return convertView;
        }

        /**
         * Returns a row's badge views to the pool when the row scrolls off, so a later bind can
         * reuse them.
         */
        @Override
        public final void onMovedToScrapHeap(View view) {
            Object tag = view.getTag();
            if (tag instanceof CommentViewHolder) {
                AppHelpers.removeBadges(((CommentViewHolder) tag).nameLayout, imageLoader, sectionViewCache);
            }
        }
    }
}
