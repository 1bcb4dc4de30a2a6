/*
 * Records a user's action on a feed item locally. When the network is up, it then sends the action
 * on a background SendItemActionThread, which reports back through handler. handleMsg unpacks
 * single (1005/1006) or batched (1033) results and passes each one to handleActionResult. That
 * method shows a toast for the platforms a repost reached and prompts re-login for expired
 * platforms while the Activity is alive. It also refreshes the user's account info when needed,
 * merges server counts into the FeedItem and writes them through ActionManager. Only the
 * application context is held strongly; the Activity is held through a weak reference.
 */
package com.ss.android.action;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.model.ActionData;
import com.ss.android.account.model.PlatformItem;
import com.ss.android.account.task.ActionDataBatch;
import com.ss.android.account.task.SendItemActionThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.model.FeedItem;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 用户在Feed上进行活动的控制器
 * 负责将用户的活动记录到本地，异步发送
 * 
 */
public class ActionController implements WeakHandler.MessageCallback
{

    /**
     * Application context, used for the background thread, string lookups and toasts, so none of
     * them holds on to an Activity.
     */
    public final Context context;

    /** 上下文. */
    private WeakReference<Activity> activityRef;

    /**
     * Passed to each SendItemActionThread, which reports its outcome to it; the messages arrive in
     * handleMsg.
     */
    public final Handler handler = new WeakHandler(this);

    private AccountManager2 accountManager;

    /**
     * Names of the platforms an action may be shared to; any PlatformItem whose name is not in
     * this set is dropped before sending.
     */
    private HashSet<String> platformNames;

    /**
     * 构造函数.
     * 
     * @param context
     *            Context.
     */
    public ActionController(final Context context)
    {
        new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
            }
        };
        new View.OnClickListener()
        {
            @Override
            public final void onClick(View view)
            {
            }
        };
        // Only the application context is stored strongly. An Activity, if given, is kept through
        // a WeakReference so this controller does not keep it from being collected.
        this.context = context.getApplicationContext();
        // 获取上下文
        if (context instanceof Activity)
        {
            activityRef = new WeakReference<Activity>((Activity) context);
        }

        accountManager = AccountManager2.getInstance();

        context.getString(R.string.ss_action_digg_fmt);
        context.getString(R.string.ss_action_bury_fmt);
        context.getString(R.string.ss_action_digg_done_fmt);
        context.getString(R.string.ss_action_bury_done_fmt);

        platformNames = new HashSet<String>();
        platformNames.add("sina_weibo");
        platformNames.add("qq_weibo");
        platformNames.add("renren_sns");
        platformNames.add("kaixin_sns");
    }

    /**
     * 发送该条feeditem的action.
     * 
     * @param actionType
     *            The type of action to send.
     * @param item
     *            The feeditem
     */
    public final void sendAction(int actionType, FeedItem item)
    {
        // Same as sendActionWithPlatforms with no extra timestamp (0) and no platforms to share
        // to.
        sendActionWithPlatforms(actionType, item, 0, null);
    }

    /**
     * 发送带时间参数的该条feeditem的action.
     * 
     * @param actionType
     *            The type of action to send.
     * @param item
     *            The feeditem
     * @param atTimestampMills
     *            The time value passed along with the action
     */
    public void sendActionAt(int actionType, FeedItem item, long atTimestampMills)
    {
        sendActionWithPlatforms(actionType, item, atTimestampMills, null);
    }

    /**
     * Resolves the action name from actionType, records the action locally and trims plats to the
     * known platform names. It starts a SendItemActionThread only when the network is available.
     * Because local recording comes first, an action taken offline is still stored even though
     * nothing is sent. An actionType with an empty name, or a null item, makes the call do
     * nothing.
     */
    public final void sendActionWithPlatforms(int actionType, FeedItem item,
            long atTimestampMills, List<PlatformItem> plats)
    {
        String action = AccountManager2.getPlatformName(actionType);
        if (AppHelpers.isEmpty(action) || item == null)
        {
            return;
        }
        // The thread receives both this moment and the caller's atTimestampMills, which is 0 when
        // called through sendAction.
        long timestampMills = System.currentTimeMillis();
        // 记录用户的活动
        ActionManager.getInstance();
        ActionManager.recordAction(actionType, timestampMills, item);
        if (plats != null && plats.size() > 0 && platformNames != null)
        {
            // Removes entries in place through the iterator, so the caller's own list changes. For
            // example, a list holding qq_weibo and one unlisted name shrinks to qq_weibo alone.
            Iterator it = plats.iterator();
            do
            {
                if (!it.hasNext())
                {
                    break;
                }
                PlatformItem temp = (PlatformItem) it.next();
                if (!platformNames.contains(temp.mName))
                {
                    it.remove();
                }
            } while (true);
        }
        if (NetworkUtils.isNetworkAvailable(context))
        {
            SendItemActionThread thread = new SendItemActionThread(this.context, handler, action,
                    timestampMills, item, atTimestampMills, plats);
            thread.start();
        }
    }

    @Override
    public void handleMsg(Message msg)
    {
        // 1005 and 1006 carry one ActionData, with 1005 meaning success. 1033 carries an
        // ActionDataBatch in which each entry holds its own result code in mMsgValue. Other codes
        // are ignored.
        switch (msg.what)
        {
        case 1005:
        case 1006:
            boolean success = (msg.what == 1005);
            if (msg.obj instanceof ActionData)
            {
                handleActionResult(success, (ActionData) msg.obj);
            }
            break;
        case 1033:
            if (msg.obj instanceof ActionDataBatch)
            {
                final Object tempObj = msg.obj;
                final List<ActionData> results = ((ActionDataBatch) tempObj).actionDataList;
                final int cnt = results.size();
                for (int idx = 0; idx < cnt; idx++)
                {
                    final ActionData each = results.get(idx);
                    // Entries whose mMsgValue is not 1005 are passed on as failures, and
                    // handleActionResult ignores them.
                    handleActionResult(
                            each.mMsgValue == 1005 ? true : false, each);
                }
            }
            break;
        }
    }

    /**
     * Does nothing for a failed send, a null item, or an action name that maps to a non-positive
     * type. Otherwise it first handles repost feedback when platforms were attached, then records
     * counts. If the server reports mSuccess false, it records only the action timestamp with the
     * count flag false. Otherwise it merges the server counts into the item before recording.
     */
    private void handleActionResult(boolean success, ActionData data)
    {
        if (data == null || data.mItem == null || !success)
        {
            return;
        }
        boolean updateItemInfo = false;
        int actionType = AccountManager2.getPlatformIndex(data.mAction);
        if (actionType <= 0)
        {
            return;
        }
        FeedItem item = data.mItem;
        int statusCode = data.mPostError;
        // Platform handling runs only when the action was shared to at least one platform.
        if (data.mPlats != null && !data.mPlats.isEmpty())
        {
            // if post successfully , go on update platform info of user in
            // local database
            boolean needUpdate = false;
            if (data.mRepostSuccess)
            {
                Set<String> badPs = new HashSet<String>();
                if (!AppHelpers.isEmpty(data.mExpiredPlatform))
                {
                    try
                    {
                        // Splitting with limit -1 keeps empty pieces. For example,
                        // "qq_weibo,renren_sns" gives two names, and both are left out of the
                        // success toast.
                        String[] bad = data.mExpiredPlatform.split(",", -1);
                        if (bad != null)
                        {
                            badPs.addAll(Arrays.asList(bad));
                        }
                    } catch (Exception e)
                    {
                    }
                    // The re-login check needs a live Activity. If the reference is gone or
                    // AppHelpers.isAlive reports false, the check is skipped, but user info is
                    // still refreshed.
                    if (item != null && accountManager != null
                            && activityRef != null
                            && activityRef.get() != null && AppHelpers.isAlive(activityRef.get()))
                    {
                        // 检查是否需要刷新其他平台的登录
                        accountManager.checkExpiredPlatforms(
                                data.mExpiredPlatform, activityRef.get());
                    }
                    needUpdate = true;
                }
                // Builds the toast text from each platform not in the expired set, joined by
                // ss_send_success_delimiter; each name comes from the platform's mVerbose string
                // resource.
                StringBuffer sb = new StringBuffer();
                boolean first = true;
                for (PlatformItem p : data.mPlats)
                {
                    if (badPs.contains(p.mName) == true)
                    {
                        continue;
                    }
                    if (first == false)
                    {
                        sb.append(context
                                .getString(R.string.ss_send_success_delimiter));
                    } else
                    {
                        first = false;
                    }
                    sb.append(context.getString(p.mVerbose));
                }
                String msgPattern = context
                        .getString(R.string.ss_send_success_pattern);
                String toastMsg = String.format(msgPattern, sb);
                DimensUtils.showToast(context,
                        R.drawable.doneicon_popup_textpage, toastMsg);
            }// 未发送成功
            else
            {
                // On a failed repost, status 105 only refreshes user info. Status 108 also runs
                // the expired-platform check when the server named any platforms. Other codes
                // change nothing here.
                if (statusCode == 105)
                {
                    needUpdate = true;
                } else if (statusCode == 108)
                {
                    needUpdate = true;
                    if (item != null && accountManager != null
                            && activityRef != null
                            && activityRef.get() != null
                            && AppHelpers.isEmpty(data.mExpiredPlatform) == false
                            && AppHelpers.isAlive(activityRef.get()) == true)
                    {
                        // 检查是否需要刷新其他平台的登录
                        accountManager.checkExpiredPlatforms(
                                data.mExpiredPlatform, activityRef.get());
                    }
                }
            }
            // refreshUserInfo runs at most once, whichever branch set the flag.
            if (needUpdate)
            {
                accountManager.refreshUserInfo(context);
            }
        }
        if (!data.mSuccess)
        {
            ActionManager.getInstance();
            ActionManager.recordCounts(actionType, data.mTimeMillis, item,
                    false);
            return;
        } else
        {
            // A negative server count means that field is skipped. Digg, bury and like counts only
            // rise: an item with diggCount 10 and a server value of 8 keeps 10, yet updateItemInfo
            // still becomes true.
            if (data.mDiggCount >= 0)
            {
                if (item.diggCount < data.mDiggCount)
                {
                    item.diggCount = data.mDiggCount;
                }
                updateItemInfo = true;
            }
            if (data.mBuryCount >= 0)
            {
                if (item.buryCount < data.mBuryCount)
                {
                    item.buryCount = data.mBuryCount;
                }
                updateItemInfo = true;
            }
            if (data.mLikeCount >= 0)
            {
                if (item.likeCount < data.mLikeCount)
                {
                    item.likeCount = data.mLikeCount;
                }
                updateItemInfo = true;
            }
            // Repin and comment counts are taken from the server as they are, except that a
            // repinned item never shows fewer than 1 repin. A server value of 0 with userRepin
            // true stores 1.
            if (data.mRepinCount >= 0)
            {
                item.repinCount = data.mRepinCount;
                if (item.userRepin && item.repinCount <= 0)
                {
                    item.repinCount = 1;
                }
                updateItemInfo = true;
            }
            if (data.mCommentCount >= 0)
            {
                item.commentCount = data.mCommentCount;
                updateItemInfo = true;
            }
        }
        // 记录用户的活动，包括更新count
        ActionManager.getInstance();
        // updateItemInfo stays false when every server count was negative, so ActionManager then
        // writes only the timestamp row.
        ActionManager.recordCounts(actionType, data.mTimeMillis, item,
                updateItemInfo);
    }
}
