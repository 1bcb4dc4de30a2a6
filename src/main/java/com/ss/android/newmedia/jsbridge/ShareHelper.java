/*
 * Shares a feed item to the user's bound social platforms when it is favorited, and reports the
 * outcome with toasts. promptShareOnFavorite asks the user once and records the choice in the app
 * config. shareToPlatforms then starts a PostCommentThread that posts its result back through a
 * WeakHandler to handleMsg. handleMsg updates account state on session errors and calls
 * showSendComment to build the success toast from the platform snapshot taken in the constructor.
 * The message field arg2 == 101 marks a share started by a favorite, and for such shares the
 * toasts are suppressed.
 */
package com.ss.android.newmedia.jsbridge;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Message;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.model.PlatformItem;
import com.ss.android.action.comment.data.CommentItem;
import com.ss.android.action.comment.post.PostCommentThread;
import com.ss.android.common.app.LifeCycleAware;
import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.model.FeedItem;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.R;
import com.ss.android.dialog.DialogFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ShareHelper implements WeakHandler.MessageCallback {
    
    public final Context context;
    private WeakHandler handler = new WeakHandler(this);
    public final AccountManager2 accountManager;
    private LifeCycleAware host;
    public final AbstractAppData config;
    /**
     * This is a copy of accountManager.allPlatforms without "qzone_sns", built once in the
     * constructor. It is read only by showSendComment.
     */
    private PlatformItem[] platformItems;

	public ShareHelper(Context context, LifeCycleAware host,
			AbstractAppData config) {
		this.context = context;
		this.host = host;
		this.config = config;
		accountManager = AccountManager2.getInstance();
		filterPlatforms(accountManager.allPlatforms);
	}
    
    /**
     * The platforms are copied into a new list, so the account manager's array is not changed. The
     * scan runs from the end and removes just the last item named "qzone_sns". For example, [a,
     * qzone_sns, b] becomes [a, b].
     */
    private void filterPlatforms(PlatformItem[] platforms) {
        List<PlatformItem> list = new ArrayList<PlatformItem>(Arrays.asList(platforms));
        for (int i = list.size() - 1; i >= 0; -- i) {
            PlatformItem item = list.get(i);
            if ("qzone_sns".equals(item.mName)) {
                list.remove(i);
                break;
            }
        }
        platformItems = new PlatformItem[list.size()];
        platformItems = list.toArray(platformItems);
    }

    /**
     * Confirming the dialog turns the share-when-favor setting on (if it was off), logs the
     * choice, and shares right away. Cancelling turns the setting off, logs the choice, and shares
     * nothing.
     */
    public final void promptShareOnFavorite(final FeedItem feedItem, final long commentId) {
        AlertDialogBuilder builder = DialogFactory.createDialogBuilder(context);
        builder.setMessage(R.string.ss_hint_share_when_favor);
        builder.setPositiveButton(R.string.ss_label_share_when_favor_confirm, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                if (!config.shareWhenFavor) {
                    config.setShareWhenFavor(context, true);
                }
                EventLogger.onEvent(context, "xiangping", "favorite_forward_alert_on");
                shareToPlatforms(feedItem, commentId);
            }
        });
        builder.setNegativeButton(R.string.ss_label_share_when_favor_cancel, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(final DialogInterface dialog, final int which) {
                config.setShareWhenFavor(context, false);
                EventLogger.onEvent(context, "xiangping", "favorite_forward_alert_off");
            }
        });
        builder.show();
    }

    /**
     * This method reads accountManager.allPlatforms fresh on every call, not the constructor
     * snapshot. It returns without doing anything if the user is not logged in, no platform is
     * bound, feedItem is null, no eligible platform remains, or the network is down.
     */
    public final void shareToPlatforms(final FeedItem feedItem, final long commentId) {
        if (!accountManager.hasAnyPlatformLogin() || feedItem == null || accountManager == null ||
                !accountManager.isLogin) {
            return;
        }
        List<String> sharePlatformList = new ArrayList<String>();
        PlatformItem[] platformItems = accountManager.allPlatforms;
        for (PlatformItem item : platformItems) {
            if (item.mLogin && !"qzone_sns".equals(item.mName)) {
                sharePlatformList.add(item.mName);
            }
        }
        if (sharePlatformList.isEmpty() || !NetworkUtils.isNetworkAvailable(context)) {
            return;
        }

        // 101 标记这是收藏时触发的分享
        PostCommentThread thread = new PostCommentThread(context, handler, sharePlatformList,
                null, feedItem, commentId, "repin", true, 101, 0L);
        // The thread reports back through handler, so the result arrives in handleMsg with 101 in
        // arg2.
        thread.start();
        
        // One event is logged per targeted platform when the request starts, whether or not the
        // post later succeeds.
        for (String platform : sharePlatformList) {
            if (platform != null) {
                EventLogger.onEvent(context, "xiangping", platform + "_share");
            }
        }
    }
    
    @Override
    public final void handleMsg(final Message msg) {
        // The handler holds this helper only weakly. Once the host's view is invalid, the message
        // is dropped, so no toast is shown and no account state changes.
        if (!host.isViewValid()) {
            return;
        }
        boolean favoriteShare = msg.arg2 == 101;
        switch (msg.what) {
            case 1009: // 发送成功
                // On success, the expired-platform check runs only when arg1 is 108 and obj is a
                // CommentItem carrying the expired platforms.
                if (host.isActive()) {
                    showSendComment(favoriteShare);
                    CommentItem itemResponse = null;
                    if (msg.obj instanceof CommentItem) {
                        itemResponse = (CommentItem) msg.obj;
                    }
                    if (itemResponse != null && accountManager != null && msg.arg1 == 108) {
                        accountManager.checkExpiredPlatforms(itemResponse.expiredPlatform, context);
                    }
                }
                break;
            case 1010: // 发送失败
                int resId;
                // Each arg1 error code maps to a message. Code 105 also logs the user out. Code
                // 108 also refreshes user info and, when obj is a String, passes it on as the
                // expired platforms. These account changes happen even for favorite shares and for
                // an inactive host, where the toast itself is skipped.
                switch (msg.arg1) {
                    case 12:
                        resId = R.string.ss_send_fail_no_connection;
                        break;
                    case 14:
                        resId = R.string.ss_send_fail_network_timeout;
                        break;
                    case 15:
                        resId = R.string.ss_send_fail_network_error;
                        break;
                    case 105:
                        if (accountManager != null) {
                            accountManager.logout();
                        }
                        resId = R.string.ss_send_fail_session_expire;
                        break;
                    case 108:
                        if (accountManager != null) {
                            accountManager.refreshUserInfo(context);
                            if (msg.obj != null && msg.obj instanceof String) {
                                accountManager.checkExpiredPlatforms((String) msg.obj, context);
                            }
                        }
                        resId = R.string.ss_send_fail_session_expire;
                        break;
                    default:
                        resId = R.string.ss_send_fail_unknown;
                        break;
                }
                // Failures of shares started by a favorite are kept silent. Only direct shares
                // show the error toast.
                if (host.isActive() && !favoriteShare) {
                    DimensUtils.showIconToast(context, R.drawable.close_popup_textpage, resId);
                }
                break;
            default:
                break;
        }
    }
    
    private void showSendComment(boolean favoriteShare) {
        if (host == null || !host.isActive()) {
            return;
        }
        List<String> sharePlatformList = new ArrayList<String>();
        for (PlatformItem item : platformItems) {
            if (item.mLogin && !"qzone_sns".equals(item.mName)) {
                sharePlatformList.add(context.getString(item.mVerbose));
            }
        }
        // A favorite share returns here after the list is built, so no success toast appears.
        if (favoriteShare) {
            return;
        }
        
        if (sharePlatformList.isEmpty()) {
            DimensUtils.showIconToast(context, R.drawable.doneicon_popup_textpage, R.string.ss_send_success);
        } else {
            // The platform names are joined with the delimiter string and placed into the success
            // pattern. For example, names A, B and C become "A", delimiter, "B", delimiter, "C".
            StringBuffer platformStr = new StringBuffer();
            platformStr.append(sharePlatformList.get(0));
            for (int i = 1; i < sharePlatformList.size(); i++) {
                platformStr.append(context.getString(R.string.ss_send_success_delimiter));
                platformStr.append(sharePlatformList.get(i));
            }
            DimensUtils.showIconToastText(context, R.drawable.doneicon_popup_textpage, String.format(context.getString(R.string.ss_send_success_pattern), platformStr));
        }
    }
}
