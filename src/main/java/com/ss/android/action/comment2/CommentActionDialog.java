/*
 * Base dialog for comment actions that shows the result of a send as a toast. Its MessageHandler
 * forwards messages to dispatchMessage, which handles 1009 and 1010, the codes PostCommentThread
 * sends, and ignores everything once the dialog is inactive. onCreate loads the account manager's
 * platforms and strips one platform from the session helper's copy. It then keeps the full list in
 * platformItems and registers the dialog as an account listener. Subclasses supply the content
 * layout through getContentLayoutId.
 */
package com.ss.android.action.comment2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.Toast;

import com.ss.android.account.AccountManager2;
import com.ss.android.account.AccountSession;
import com.ss.android.account.listener.AccountListener;
import com.ss.android.account.model.PlatformItem;
import com.ss.android.action.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

public abstract class CommentActionDialog extends Dialog implements AccountListener {
    protected AccountManager2 accountService;
    public Context activity;
    private boolean active;
    protected Handler handler;
    protected PlatformItem[] platformItems;
    private AccountSession platformHelper;
    
    public CommentActionDialog(Activity activity_, int theme) {
        super(activity_, theme);
        // active starts true and turns false only in onStop once the owner activity is finishing;
        // after that, messages are ignored.
        this.active = true;
        this.handler = new MessageHandler(this);
        initDialog(activity_);
    }
    
    protected void initDialog(Activity activity_) {
        this.activity = activity_;
        LayoutInflater.from(activity_);
        this.platformHelper = new AccountSession();
        setOwnerActivity(activity_);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(getContentLayoutId());
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        AccountSession accountSession = this.platformHelper;
        accountSession.enabled = true;

        accountSession.account = AccountManager2.getInstance();
        PlatformItem[] platforms = accountSession.account.getPlatforms();
        if (accountSession.enabled) {
            // Leave the QZone platform out of the list
            ArrayList<PlatformItem> arrayList = new ArrayList<>(Arrays.asList(platforms));
            // Walking backward means removing by index does not shift entries not yet visited, and
            // the break stops at the first match from the end, so at most one item is removed.
            for (int i = arrayList.size() - 1; i >= 0; i--) {
                if ("qzone_sns".equals(arrayList.get(i).mName)) {
                    arrayList.remove(i);
                    break;
                }
            }
            accountSession.platforms = new PlatformItem[arrayList.size()];
            // toArray fills the pre-sized array, so platforms holds the filtered list in its
            // original order.
            accountSession.platforms = arrayList.toArray(accountSession.platforms);
        } else {
            accountSession.platforms = platforms;
        }
        accountService = this.platformHelper.account;
        // platformItems comes from a fresh getPlatforms call, not the filtered copy above, so it
        // can still include the removed platform; resetPlatformLogin works on this list.
        this.platformItems = this.accountService.getPlatforms();
        this.accountService.addAccountListener(this);
    }
    
    @Override
    public void onAccountRefresh(boolean success, int state) {
        if (!this.active) {
            return;
        }
    }

    @Override
    public void onStop() {
        // The cast relies on activity having been set from initDialog's Activity parameter. A stop
        // while the activity is not finishing, such as going to the background, leaves the dialog
        // active.
        if (((Activity) activity).isFinishing()) {
            this.active = false;
        }
    }
    
    final void dispatchMessage(Message msg) {
        if (!this.active) {
            return;
        }
        switch (msg.what) {
            // 1009 and 1010 match PostCommentThread's success and failure messages; any other code
            // falls through and is ignored.
            case 1009:
                showSendSuccess(msg);
                break;
            case 1010:
                showSendError(msg.arg1);
                break;
        }
    }

    protected void showSendSuccess(Message message) {
        // No toast is shown when obj is null; PostCommentThread's success message carries the
        // parsed CommentItem as obj.
        if (message.obj != null) {
            Toast.makeText(getOwnerActivity(), R.string.ss_send_success, Toast.LENGTH_SHORT).show();
        }
    }
    
    protected void showSendError(int errorCode) {
        int stringId = R.string.ss_send_fail_unknown;
        // Only 105, the account session expiry, also clears the login flags; 108 and any unlisted
        // code show the generic unknown-failure text.
        switch (errorCode) {
            case 105:
                resetPlatformLogin();
                stringId = R.string.ss_send_fail_session_expire;
                break;
            case 12:
                stringId = R.string.ss_send_fail_no_connection;
                break;
            case 14:
                stringId = R.string.ss_send_fail_network_timeout;
                break;
            case 15:
                stringId = R.string.ss_send_fail_network_error;
                break;
            default:
                break;
        }
        Toast.makeText(getOwnerActivity(), stringId, Toast.LENGTH_SHORT).show();
    }
    
    public abstract int getContentLayoutId();
    
    /**
     * Needs onCreate to have run first, since platformItems is null until then.
     */
    final void resetPlatformLogin() {
        int length = this.platformItems.length;
        for (int i = 0; i < length; i++) {
            PlatformItem platformItem = this.platformItems[i];
            platformItem.mLogin = false;
        }
    }
    
    /**
     * Holds the dialog weakly so queued messages do not keep a dismissed dialog in memory; once
     * the dialog is collected, messages are dropped.
     */
    static final class MessageHandler extends Handler {
        private WeakReference<CommentActionDialog> dialogRef;
        
        public MessageHandler(CommentActionDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }
        
        @Override
        public final void handleMessage(Message msg) {
            CommentActionDialog dialog = this.dialogRef.get();
            if (dialog != null) {
                dialog.dispatchMessage(msg);
            }
        }
    }
}
