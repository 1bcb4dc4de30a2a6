/*
 * Coordinates follow and unfollow requests for users and delivers their outcomes on the main
 * thread. toggleFollow checks connectivity and block state, marks the user as loading, and starts
 * a UserRelationTask that carries a Message obtained from the main-looper handler. The task fills
 * arg1 with a result code and sends the message back, where handleMsg shows a toast, updates the
 * user's flags and notifies every registered RelationListener. One shared instance holds the
 * listener list, so listeners stay registered until their owners remove them.
 */
package com.ss.android.account.relation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.collection.ListenerList;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.R;
import com.ss.android.account.model.BaseUser;
import com.ss.android.common.util.NetworkUtils;

import java.util.HashSet;
import java.util.Set;

public final class UserRelationManager implements WeakHandler.MessageCallback {

    /**
     * The application context is taken in the constructor, so the shared instance does not keep
     * the caller's activity alive; result toasts use it.
     */
    public final Context context;
    /**
     * Bound to the main looper, so handleMsg runs on the main thread even though the task that
     * sends the message runs on its own thread.
     */
    private final Handler handler;
    private ListenerList<RelationListener> listeners;
    private Set<Long> pendingUserIds;

    private static UserRelationManager instance;

    /**
     * Lazily creates the one shared instance. The method is synchronized, so two threads calling
     * it first at the same time cannot build two instances. Later calls ignore their context
     * argument.
     */
    public static synchronized UserRelationManager getInstance(final Context pContext) {
        if (instance == null) {
            instance = new UserRelationManager(pContext);
        }
        return instance;
    }

    private UserRelationManager(final Context pContext) {
        context = pContext.getApplicationContext();
        handler = new WeakHandler(Looper.getMainLooper(), this);
        listeners = new ListenerList<RelationListener>();
        pendingUserIds = new HashSet<Long>();
        AccountManager2.getInstance();
    }

    public void addListener(RelationListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Passing null clears every listener instead of removing one.
     */
    public void removeListener(RelationListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        } else {
            listeners.clear();
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void handleMsg(final Message msg) {
        if (msg == null) {
            return;
        }
        // arg1 carries the result code set by UserRelationTask: 1009 means success, and any other
        // value means failure.
        final int error = msg.arg1;
        // 105: session expired
        if (error == 105) {
            // On an expired session a logged-in account has its session cleared before the outcome
            // is reported, so listeners already see the logged-out state.
            final AccountManager2 manager2 = AccountManager2.getInstance();
            if (manager2.isLogin) {
                boolean force = true;
                manager2.clearSession(force);
            }
        }
        final BaseUser user;
        if (msg.obj instanceof BaseUser) {
            user = (BaseUser) msg.obj;
            // The user's id leaves the pending set whatever the outcome.
            pendingUserIds.remove(user.mUserId);
        } else {
            user = null;
        }
        // message stays 0 for what codes other than 100 to 103, which skips the success toast
        // below.
        int message = 0;
        switch (msg.what) {
            case 100: {
                message = R.string.user_toast_follow;
                break;
            }
            case 102: {
                message = R.string.user_toast_block;
                break;
            }
            case 103: {
                message = R.string.user_toast_unblock;
                break;
            }
            case 101: {
                message = R.string.user_toast_unfollow;
                break;
            }
        }

        switch (msg.what) {
            case 100:
            case 101:
            case 102:
            case 103: {
                // Clears the loading flag that toggleFollow set before starting the task, on
                // success and on failure alike.
                if (user != null) {
                    user.mIsLoading = false;
                }
                // Any code but 1009 is a failure. A server description that the task stored in
                // mFailReason wins over the generic string. Otherwise a user who has blocked the
                // current account gets the has-blocked text and others get the failure text for
                // the action. For example, what 101 with no reason and no block shows
                // user_toast_unfollow_failure.
                if (error != 1009) {
                    int failMessage;
                    if (msg.what == 100) {
                        failMessage = user.isBlocked() ? R.string.user_toast_has_blocked :
                                R.string.user_toast_follow_failure;
                    } else if (msg.what == 102) {
                        failMessage = user.isBlocked() ? R.string.user_toast_has_blocked :
                                R.string.user_toast_block_failure;
                    } else if (msg.what == 103) {
                        failMessage = user.isBlocked() ? R.string.user_toast_has_blocked :
                                R.string.user_toast_unblock_failure;
                    } else {
                        failMessage = user.isBlocked() ? R.string.user_toast_has_blocked :
                                R.string.user_toast_unfollow_failure;
                    }
                    if (TextUtils.isEmpty(user.mFailReason)) {
                        AppHelpers.showIconToast(context, failMessage, R.drawable.close_popup_textpage);
                    } else {
                        AppHelpers.showIconToast(context, user.mFailReason,
                                context.getResources().getDrawable(R.drawable.close_popup_textpage));
                    }
                } else {
                    if (message > 0) {
                        // arg2 is 1 when the caller asked toggleFollow for no toast, so only the
                        // success toast is skipped; listeners are still called.
                        if (msg.arg2 == 0) {
                            DimensUtils.showIconToast(context, R.drawable.doneicon_popup_textpage, message);
                        }
                        // A successful block or unblock leaves neither side following the other,
                        // so both follow flags are reset locally.
                        if (msg.what == 102 || msg.what == 103) {
                            if (user != null) {
                                user.setIsFollowed(false);
                                user.setIsFollowing(false);
                            }
                        }
                    }
                }
                // Listeners hear every outcome of the four relation actions with the raw result
                // code and action code, so they must compare error with 1009 themselves.
                for (final RelationListener listener : listeners) {
                    if (listener != null) {
                        listener.onRelationChanged(error, msg.what, user);
                    }
                }
                break;
            }
            // 104 only forwards the user to onUserChanged, with no toast and no flag changes.
            case 104: {
                for (final RelationListener listener : listeners) {
                    if (listener != null) {
                        listener.onUserChanged(user);
                    }
                }
                break;
            }
        }
    }

    public boolean toggleFollow(final BaseUser user, final boolean follow, final String source) {
        return toggleFollow(user, follow, source, context);
    }

    public boolean toggleFollow(final BaseUser user, final boolean follow, final String source, final Context contextProxy) {
        return toggleFollow(user, follow, source, contextProxy, false);
    }

    /**
     * Returns true only when a request task was started. No network, a null context or user, or an
     * existing block in either direction returns false after at most a toast. The result arrives
     * later through handleMsg and the listeners.
     */
    public boolean toggleFollow(final BaseUser user, final boolean follow, final String source,
            final Context context1, boolean noToast) {
        final boolean state = false;
        if (context1 != null) {
            if (!NetworkUtils.isNetworkAvailable(context1)) {
                AppHelpers.showIconToast(context1, R.string.ss_error_no_connections,
                        R.drawable.close_popup_textpage);
            } else if (user != null) {
                boolean block = user.hasBlockRelation();
                if (block) {
                    // Shown on the shared application context rather than context1. It uses the
                    // blocking text when the current account blocks the user and the blocked text
                    // otherwise.
                    AppHelpers.showIconToast(context,
                            user.isBlocking() ? R.string.user_toast_has_blocking
                                    : (user.isBlocked() ? R.string.user_toast_has_blocked : 0),
                            R.drawable.close_popup_textpage);
                } else {
                    user.mIsLoading = true;
                    // Task types: 1 follow, 2 unfollow; message codes: 100 follow, 101 unfollow
                    int target = 2;
                    if (follow) {
                        target = 1;
                    }
                    // The message comes from the main-looper handler, so when the task calls
                    // sendToTarget the result lands in handleMsg on the main thread.
                    final Message msg = handler.obtainMessage(follow ? 100 : 101);
                    // A value of 1 suppresses the success toast in handleMsg.
                    msg.arg2 = noToast ? 1 : 0;
                    new UserRelationTask(target, msg, user, source).start();
                    return true;
                }
            }
        }

        return state;
    }


    /**
     * Receives the results of follow and block requests.
     */
    public static interface RelationListener {

        /**
         * error is the result code, 1009 on success, and type is the message code 100 to 103 of
         * the action.
         */
        void onRelationChanged(int error, int type, BaseUser user);

        void onUserChanged(BaseUser user);
    }
}
