/*
 * Shows a bottom-anchored dialog for writing a comment on a DiggRequest and posting it.
 * showForComment stores the request and shows the dialog, and onCreate builds the views. A text
 * watcher keeps the length hint and publish button current, and the publish listener either starts
 * a login or calls submitComment. submitComment checks the text and starts an ActionThread, which
 * reports back through CommentHandler. Unsent text survives dismissal in one of two static drafts,
 * keyed by a digest of the comment id and restored on the next show for the same comment.
 */
package com.ss.android.article.base.feature.update.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.FileTextUtils;
import com.bytedance.common.utility.DimensUtils;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.listener.AccountListener;
import com.ss.android.action.ActionManager;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.update.detail.ActionThread;
import com.ss.android.article.base.feature.update.user.DiggRequest;
import com.ss.android.article.base.ui.ImeFrameLayout;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.widget.DialogEventListener;
import com.ss.android.newmedia.widget.WeakDialogListener;

import java.lang.ref.WeakReference;

public final class UpdateCommentDialog extends Dialog implements AccountListener, ImeFrameLayout.OnImeEventListener {
    Context context;
    /**
     * This is the request being written. submitComment fills in its content and passes it to
     * ActionThread, and after a success it goes to postSuccessListener.
     */
    DiggRequest comment;
    AccountManager2 accountManager;
    Resources resources;
    /**
     * This is set only when the owning Activity implements PostSuccessListener; otherwise it stays
     * null and success is shown only by a toast.
     */
    PostSuccessListener postSuccessListener;

    public interface DismissCallback {
        void onDismissed();
    }

    public interface PostSuccessListener {
        void onCommentPosted(DiggRequest request);
    }

    /**
     * Holds the dialog weakly, so a pending result does not keep a closed dialog alive.
     */
    static final class CommentHandler extends Handler {
        private WeakReference<UpdateCommentDialog> dialogRef;

        public CommentHandler(UpdateCommentDialog dialog) {
            this.dialogRef = new WeakReference<>(dialog);
        }

        public final void handleMessage(Message msg) {
            final UpdateCommentDialog dialog = this.dialogRef.get();
            if (dialog != null) {
                // Every branch makes the dialog cancelable again and hides the progress bar,
                // undoing what submitComment set. Once onStop has marked the dialog dead, or when
                // no result object arrives, nothing else is done.
                if (!dialog.alive) {
                    dialog.setCancelable(true);
                    dialog.progressBar.setVisibility(View.GONE);
                } else if (msg.obj == null) {
                    dialog.setCancelable(true);
                    dialog.progressBar.setVisibility(View.GONE);
                } else {
                    DiggRequest request = null;
                    if (msg.obj instanceof DiggRequest) {
                        request = (DiggRequest) msg.obj;
                    }

                    switch (msg.what) {
                        // 1005 gets the success handling and 1006 the failure handling; both react
                        // further only when the result is a DiggRequest.
                        case 1005:
                            dialog.setCancelable(true);
                            dialog.progressBar.setVisibility(View.GONE);
                            if (request != null) {
                                // The text is cleared before dismissing, so the dismiss listener
                                // finds it empty and saves no draft.
                                dialog.editText.setText("");
                                dialog.updatePublishEnabled();
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                AppHelpers.showIconToast(dialog.context, R.string.ss_post_ok, R.drawable.doneicon_popup_textpage);

                                // An exception thrown by the listener is swallowed, so it cannot
                                // interrupt the result handling.
                                try {
                                    if (dialog.postSuccessListener != null && request != null) {
                                        dialog.postSuccessListener.onCommentPosted(request);
                                    }
                                } catch (Exception e) {
                                }
                            }
                            break;
                        case 1006:
                            dialog.setCancelable(true);
                            dialog.progressBar.setVisibility(View.GONE);
                            if (request != null) {
                                AppHelpers.showIconToast(dialog.context, R.string.ss_post_fail, R.drawable.close_popup_textpage);
                                dialog.updatePublishEnabled();
                            }
                            break;
                        default:
                            dialog.setCancelable(true);
                            dialog.progressBar.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    InputMethodManager inputMethodManager;
    View progressBar;
    EditText editText;
    DismissCallback dismissCallback;
    /**
     * These are static, so drafts outlive any one dialog instance. Each holds the digest key,
     * "---" and the text, and pendingAction picks the slot.
     */
    static String draftForType1;
    static String draftForType2;
    boolean alive;
    /**
     * 0 means no action, and 1 (set by showForComment) or 2 selects a draft slot. The dismiss
     * listener acts only when this is non-zero, and resets it to 0 after saving a draft.
     */
    int pendingAction;
    private ImeFrameLayout imeLayout;
    private ViewGroup editWrapper;
    private TextView lengthHint;
    private TextView publishButton;
    private View topDivider;
    private Handler handler;
    /**
     * Starts false and records the last AppData.isGuardPassed() value applied, so updateTheme
     * restyles only when that value changes.
     */
    private boolean lastNightMode;
    private AppData appConfig;
    private DialogEventListener dialogListener;

    public UpdateCommentDialog(Activity activity) {
        super(activity);
        final UpdateCommentDialog self = this;
        this.alive = true;
        this.pendingAction = 0;
        // Created on the constructing thread, so results are handled on that thread's looper.
        this.handler = new CommentHandler(this);
        this.dialogListener = new DialogEventListener() {
            public final void onDismiss(DialogInterface dialogInterface) {
                // With empty text no draft is written and pendingAction keeps its value.
                if (self.pendingAction != 0) {
                    if (self.dismissCallback != null) {
                        self.dismissCallback.onDismissed();
                    }

                    String text = null;
                    if (self.editText != null) {
                        text = self.editText.getText().toString();
                    }

                    // Unsent text is kept as a draft keyed by the hashed comment id.
                    if (!AppHelpers.isEmpty(text)) {
                        String key;
                        StringBuilder builder;
                        switch (self.pendingAction) {
                            case 1:
                                // For comment id 42 the slot holds FileTextUtils.digest("42") +
                                // "---" + the text; onShow checks for this prefix to restore it.
                                key = FileTextUtils.digest(String.valueOf(self.comment.id));
                                builder = new StringBuilder();
                                UpdateCommentDialog.setDraftForType1(builder.append(key).append("---").append(text).toString());
                                break;
                            case 2:
                                key = FileTextUtils.digest(String.valueOf(self.comment.id));
                                builder = new StringBuilder();
                                UpdateCommentDialog.setDraftForType2(builder.append(key).append("---").append(text).toString());
                        }

                        self.pendingAction = 0;
                    }
                }

            }

            public final void onShow(DialogInterface dialogInterface) {
                String draft = null;
                if (self.editText != null && self.comment != null) {
                    // A reply-to name gives a formatted reply hint; otherwise the repost hint from
                    // ActionManager is used when it is present.
                    if (!TextUtils.isEmpty(self.comment.replyToName)) {
                        self.editText.setHint(String.format(self.resources.getString(R.string.fmt_update_comment_reply_hint), new Object[]{self.comment.replyToName}));
                    } else {
                        String hint = ActionManager.getInstance().repostInputHint;
                        if (!AppHelpers.isEmpty(hint)) {
                            self.editText.setHint(hint);
                        }
                    }

                    final EditText input = self.editText;
                    if (self.comment != null) {
                        // Restore a saved draft only if it belongs to this comment.
                        switch (self.pendingAction) {
                            case 1: {
                                String saved = UpdateCommentDialog.draftForType1;
                                String key = FileTextUtils.digest(String.valueOf(self.comment.id));
                                if (!AppHelpers.isEmpty(saved) && saved.startsWith(key + "---")) {
                                    draft = saved.substring((key + "---").length());
                                }
                                break;
                            }
                            case 2: {
                                String saved = UpdateCommentDialog.draftForType2;
                                String key = FileTextUtils.digest(String.valueOf(self.comment.id));
                                if (!AppHelpers.isEmpty(saved) && saved.startsWith(key + "---")) {
                                    draft = saved.substring((key + "---").length());
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }

                    // When no draft matches this comment, draft stays null and setText(null)
                    // leaves the field empty.
                    input.setText(draft);
                }

                self.updateTheme();
                if (self.editText != null) {
                    self.editText.requestFocus();
                    // Puts the cursor after any restored text, at 5 for a five-character draft,
                    // before asking for the soft keyboard.
                    int cursor = AppHelpers.isEmpty(self.editText.getText().toString()) ? 0 : self.editText.getText().length();
                    self.editText.setSelection(cursor);
                    self.inputMethodManager.showSoftInput(self.editText, 0);
                }

            }

            public final void onCancel(DialogInterface dialogInterface) {
            }
        };
        this.appConfig = AppData.getInstance();
        this.context = activity;
        this.accountManager = AccountManager2.getInstance();
        // Registered here and removed once a submit starts; this is how a login started from the
        // publish button leads to onAccountRefresh submitting.
        this.accountManager.addAccountListener(this);
        this.resources = this.context.getResources();
        this.setOwnerActivity(activity);
        if (activity instanceof PostSuccessListener) {
            this.postSuccessListener = (PostSuccessListener) activity;
        }

        // Show and dismiss events reach the anonymous listener through a WeakDialogListener
        // wrapper.
        WeakDialogListener weakListener = new WeakDialogListener(this.dialogListener);
        this.setOnShowListener(weakListener);
        this.setOnDismissListener(weakListener);
    }

    final void updateLengthHint() {
        // 400 is the character limit on raw length. With 405 characters the result is -5 and the
        // hint shows "-5"; at 400 or fewer the hint is hidden.
        int remaining = 400 - this.editText.getText().length();
        if (remaining < 0) {
            this.lengthHint.setVisibility(View.VISIBLE);
            this.lengthHint.setText(String.valueOf(remaining));
        } else {
            this.lengthHint.setVisibility(View.GONE);
        }

        this.updatePublishEnabled();
    }

    final void updatePublishEnabled() {
        boolean enabled;
        // Text that is empty or only whitespace leaves publishing disabled.
        if (this.editText.getText().toString().trim().length() > 0) {
            enabled = true;
        } else {
            enabled = false;
        }

        this.publishButton.setEnabled(enabled);
    }

    final void updateTheme() {
        if (this.imeLayout != null) {
            AppData.getInstance();
            // Restyles only when the flag differs from lastNightMode and flips lastNightMode
            // first, so repeated calls from onCreate and each show restyle once per change. While
            // the flag stays false, the views keep the layout's own styling.
            if (this.lastNightMode != AppData.isGuardPassed()) {
                this.lastNightMode ^= true;
                Resources res = this.context.getResources();
                this.imeLayout.setBackgroundColor(res.getColor(AppHelpers.themedRes(R.color.update_comment_dialog_bg)));
                this.editText.setHintTextColor(res.getColor(AppHelpers.themedRes(R.color.update_comment_dialog_hint_text)));
                this.editText.setTextColor(res.getColor(AppHelpers.themedRes(R.color.update_content_text)));
                DimensUtils.setBackgroundResource(this.editWrapper, AppHelpers.themedRes(R.drawable.detail_comment_edit_bg));
                DimensUtils.setBackgroundResource((View) this.publishButton, AppHelpers.themedRes(R.drawable.btn_publish));
                DimensUtils.setBackgroundResource(this.topDivider, AppHelpers.themedRes(R.color.update_comment_dialog_divider_line_color));
                this.publishButton.setTextColor(res.getColorStateList(AppHelpers.themedRes(R.color.ssxinzi7)));
                this.lengthHint.setTextColor(res.getColor(AppHelpers.themedRes(R.color.ssxinzi3)));
            }
        }

    }

    /**
     * Called after a login started from the publish button. A successful refresh while the dialog
     * is showing goes straight on to submitting.
     */
    public final void onAccountRefresh(boolean success, int code) {
        if (success && this.isShowing()) {
            this.submitComment();
        }

    }

    final void submitComment() {
        // The checks run in order: network, request present, non-empty trimmed text, then at most
        // 400 trimmed characters. Only after all of them pass does the post start.
        if (!NetworkUtils.isNetworkAvailable(this.context)) {
            DimensUtils.showToast(this.context, R.drawable.close_popup_textpage, R.string.ss_comment_error_no_network);
        } else if (this.comment == null) {
            this.dismiss();
        } else {
            String content = this.editText.getText().toString();
            if (content != null) {
                content = content.trim();
            }

            if (content != null && content.length() != 0) {
                if (content.length() > 400) {
                    DimensUtils.showToast(this.context, R.drawable.close_popup_textpage, R.string.detail_comment_too_long);
                } else {
                    // The dialog stays non-cancelable, with the progress bar shown, until
                    // CommentHandler handles the thread's result.
                    this.progressBar.setVisibility(View.VISIBLE);
                    this.setCancelable(false);
                    this.comment.content = content;
                    EventLogger.onEvent(this.context, "xiangping", "update_write_confirm");
                    (new ActionThread(this.context, this.handler, this.comment)).start();
                    // Clears the draft slot for the current action as soon as the post starts.
                    if (this.appConfig != null) {
                        switch (this.pendingAction) {
                            case 1:
                                setDraftForType1((String) null);
                                break;
                            case 2:
                                setDraftForType2((String) null);
                        }
                    }

                    this.accountManager.removeAccountListener(this);
                }
            } else {
                // Input that is only whitespace is wiped before the error toast.
                this.editText.setText("");
                DimensUtils.showToast(this.context, R.drawable.close_popup_textpage, R.string.ss_error_empty_content);
            }

        }
    }

    public final void showForComment(DiggRequest request) {
        // Must be set before show(), because onCreate and the show listener both read the request.
        this.comment = request;
        this.pendingAction = 1;
        this.show();
    }

    static void setDraftForType1(String draft) {
        draftForType1 = draft;
    }

    static void setDraftForType2(String draft) {
        draftForType2 = draft;
    }

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.update_comment_dialog_layout);
        this.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        // Relies on the owner Activity that the constructor set.
        this.inputMethodManager = (InputMethodManager) this.getOwnerActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(true);
        this.imeLayout = (ImeFrameLayout) this.findViewById(R.id.ime_layout);
        this.imeLayout.setOnImeEventListener(this);
        this.editWrapper = (ViewGroup) this.findViewById(R.id.edit_wrapper);
        this.lengthHint = (TextView) this.findViewById(R.id.length_hint);
        this.editText = (EditText) this.findViewById(R.id.content);
        this.editText.addTextChangedListener(new CommentTextWatcher(this));
        // This runs only when the dialog is first created; onShow sets the hint again on every
        // show.
        if (this.comment != null) {
            if (!TextUtils.isEmpty(this.comment.replyToName)) {
                this.editText.setHint(String.format(this.resources.getString(R.string.fmt_update_comment_reply_hint), new Object[]{this.comment.replyToName}));
            } else {
                this.editText.setHint("");
            }
        }

        this.progressBar = this.findViewById(R.id.progressbar);
        this.topDivider = this.findViewById(R.id.top_divider);
        this.publishButton = (TextView) this.findViewById(R.id.publish_btn);
        this.publishButton.setOnClickListener(new CommentPublishClickListener(this));
        // Runs after lengthHint and publishButton are found, because it uses both; it sets the
        // initial hint and button state.
        this.updateLengthHint();
        this.updateTheme();
    }

    public final void onStop() {
        // Marks the dialog dead only when its Activity is finishing; CommentHandler then only
        // resets the progress state for any late result.
        if (((Activity) this.context).isFinishing()) {
            this.alive = false;
        }

    }

    public final void onBackKey() {
        if (this.isShowing()) {
            // Dismissing runs the dismiss listener, which saves a draft if text remains.
            this.dismiss();
        }

    }
}
