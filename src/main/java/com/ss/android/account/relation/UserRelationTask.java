/*
 * Performs one follow, unfollow, block or unblock request on its own thread and reports the result
 * through a Message supplied by the caller. The constructor attaches the user to the message, and
 * run picks the request by target. The request methods call the server and copy returned relation
 * flags or failure details onto that same user object. run then puts the result code in arg1 and
 * sends the message, so the user is changed on the worker thread before the receiving handler
 * reads it.
 */
package com.ss.android.account.relation;

import android.os.Message;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.account.AccountDelegateProxy;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.model.BaseUser;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.http.legacy.HttpParam;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class UserRelationTask extends CancelableThread {
    private BaseUser mAction;
    private int mTarget;
    private Message mSource;
    private String mMessage;

    /**
     * target picks the action: 1 follow, 2 unfollow, 3 block, 4 unblock. source is sent as the
     * follow request's source parameter. Storing action in msg.obj lets the receiver find the user
     * without other bookkeeping.
     */
    public UserRelationTask(final int target, final Message msg, final BaseUser action,
            final String source) {
        mTarget = target;
        mSource = msg;
        if (mSource != null) {
            mSource.obj = action;
        }
        mAction = action;
        mMessage = source;
    }

    public final void run() {
        // 18: generic failure, 1009: success, 105: session expired
        int error = 18;
        // Unknown targets leave the generic failure code 18 and still send the message.
        switch (mTarget) {
            case 1:
            case 2:
                error = requestFollow(mTarget);
                break;
            case 3:
            case 4:
                error = requestBlock(mTarget);
                break;
            default:
                break;
        }
        // The message is sent only when it has a target handler; without one the result is
        // dropped.
        if (this.mSource != null && this.mSource.getTarget() != null) {
            this.mSource.arg1 = error;
            this.mSource.sendToTarget();
        }
    }

    /**
     * Returns 1009 on success, 105 when the server names session_expired, 18 on any other failure,
     * or a code mapped from a thrown exception.
     */
    private int requestFollow(final int type) {
        int mode = 18;
        try {
            String url;
            switch (type) {
                case 1: {
                    url = AccountManager2.followUrl;
                    break;
                }
                case 2: {
                    url = AccountManager2.unfollowUrl;
                    break;
                }
                default: {
                    return mode;
                }
            }
            final List<HttpParam> list = new ArrayList<HttpParam>();
            // Only source and new_reason are skipped when empty; new_source is always added, even
            // when it is null.
            list.add(new HttpParam("user_id", mAction.mUserId + ""));
            if (!AppHelpers.isEmpty(mMessage)) {
                list.add(new HttpParam("source", mMessage));
            }
            list.add(new HttpParam("reason", mAction.mReasonType + ""));
            if (!AppHelpers.isEmpty(mAction.mNewReason)) {
                list.add(new HttpParam("new_reason", mAction.mNewReason));
            }
            list.add(new HttpParam("new_source", mAction.mNewSource));

            final String result = NetworkUtils.executePost(4096, url, list);
            // An empty response keeps code 18.
            if (!AppHelpers.isEmpty(result)) {
                final JSONObject obj = new JSONObject(result);
                if (CancelableThread.isApiSuccess(obj)) {
                    JSONObject user = null;
                    // A missing data or user object leaves user null, and it is still passed to
                    // the three extract calls.
                    final JSONObject resultObj = obj.optJSONObject("data");
                    if (resultObj != null) {
                        user = resultObj.optJSONObject("user");
                    }
                    mAction.extractIsFollowed(user);
                    mAction.extractIsFollowing(user);
                    mAction.extractMediaId(user);
                    mode = 1009;
                } else {
                    // getJSONObject throws if data is absent, so that case lands in the catch
                    // below rather than returning 18 directly.
                    final JSONObject errorObj = obj.getJSONObject("data");
                    if (null != errorObj) {
                        final int errorCode = errorObj.optInt("error_code");
                        // Error code 1408 marks the user as blocked, which handleMsg turns into
                        // the has-blocked toast.
                        if (errorCode == 1408) {
                            mAction.setIsBlocked(true);
                        }
                    }
                    if (null != errorObj && !TextUtils.isEmpty(errorObj.optString("description"))) {
                        mAction.mFailReason = errorObj.optString("description");
                    }
                    final String name = errorObj.optString("name");
                    if ("session_expired".equals(name)) {
                        return 105;
                    }
                }
            }
        } catch (Throwable t) {
            // A non-zero code from the delegate replaces 18; zero keeps the generic failure.
            int code = AccountDelegateProxy.getInstance().getErrorCode(null, t);
            if (code != 0) {
                mode = code;
            }
        }
        return mode;
    }

    /**
     * Uses the same result codes as requestFollow but sends a GET with only block_user_id as a
     * query parameter; type 3 creates the block and type 4 cancels it.
     */
    private int requestBlock(final int type) {
        int mode = 18;
        try {
            boolean isBlock = false;
            String url;
            switch (type) {
                case 3: {
                    isBlock = true;
                    url = AccountManager2.blockCreateUrl;
                    break;
                }
                case 4: {
                    url = AccountManager2.blockCancelUrl;
                    break;
                }
                default: {
                    return mode;
                }
            }

            final UrlBuilder builder = new UrlBuilder();
            builder.baseUrl = url;
            builder.addParam("block_user_id", mAction.mUserId + "");
            final String url_ = builder.build();
            final String result = NetworkUtils.executeGet(-1, url_);

            if (!AppHelpers.isEmpty(result)) {
                final JSONObject obj = new JSONObject(result);
                if (CancelableThread.isApiSuccess(obj)) {
                    final JSONObject resultObj = obj.optJSONObject("data");
                    final long userId = resultObj.optLong("block_user_id");
                    // The blocking flag is set only when the server echoes the same user id, so a
                    // reply about another user leaves the flag as it was; the call still counts as
                    // success.
                    if (mAction.mUserId == userId) {
                        mAction.setIsBlocking(isBlock);
                    }
                    mode = 1009;
                } else {
                    final JSONObject errorobj = obj.getJSONObject("data");
                    final String name = errorobj.optString("name");
                    if ("session_expired".equals(name)) {
                        return 105;
                    }
                }
            }
        } catch (Throwable t) {
            int code = AccountDelegateProxy.getInstance().getErrorCode(null, t);
            if (code != 0) {
                mode = code;
            }
        }
        return mode;
    }
}
