/*
 * A full-screen dialog for writing a comment or share about a feed item, sending it on a
 * background PostCommentThread and reporting the result through showSendSuccess or showSendError.
 * showWithItem binds the item and ids, restores any matching draft, then shows the dialog.
 * onShowDialog focuses the input and opens the keyboard. Submitting checks login, text and
 * network, covers the form, then starts the thread. Unsent text is kept in two static drafts
 * shared by all instances and picked by draftType. A dismiss saves a draft; a started post clears
 * it.
 */
package com.ss.android.action.comment2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.FileTextUtils;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.model.PlatformItem;
import com.ss.android.action.ActionManager;
import com.ss.android.action.R;
import com.ss.android.action.comment.data.CommentItem;
import com.ss.android.action.comment.post.PostCommentThread;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.model.FeedItem;
import com.ss.android.newmedia.widget.DialogEventListener;
import com.ss.android.newmedia.widget.WeakDialogListener;
import com.ss.android.dialog.DialogFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the remaining abstract parts; the layout id and dialog lifecycle come from
 * CommentActionDialog.
 */
public abstract class CommentDialog extends CommentActionDialog {
   // Unsent drafts, stored as "<digest of the id>---<text>".
   static String groupDraft = null;
   /**
    * Both drafts are static, so a draft written by one dialog can be restored by any later dialog
    * with the same key.
    */
   static String itemDraft = null;
   private View nightOverlay;
   private boolean awaitingLogin;
   public OnCommentPostedListener postListener;
   protected View titleBar;
   protected TextView titleView;
   public EditText commentInput;
   protected View submitButton;
   protected View backButton;
   public TextView limitText;
   View coverView;
   InputMethodManager inputMethodManager;
   public FeedItem item;
   public boolean recommendToFans;
   public CommentItem textProvider;
   public int maxLength = 400;
   public boolean limitEnabled = true;
   private DialogEventListener dialogListener;
   long repostId;
   private long itemId;
   public boolean selectAll;
   public int cursorPosition;
   public long replyId;
   private String pendingText;
   public int draftType;
   private Activity activity2;
   private boolean isShare;

   public CommentDialog(Activity activity) {
      super(activity, R.style.ss_comment_panel);
      // One listener handles show and dismiss; both registrations go through the same
      // WeakDialogListener wrapper, so onShowDialog runs on every show.
      this.dialogListener = new DialogEventListener() {
         @Override
         public final void onCancel(DialogInterface dialog) {
         }

         @Override
         public final void onDismiss(DialogInterface dialog) {
            CommentDialog owner = CommentDialog.this;
            // A publish still waiting for its login ends with the dialog: a later login sends nothing.
            owner.awaitingLogin = false;
            // Drafts are only saved for non-empty text, and draftType goes back to 0 only then, so
            // a caller must set draftType again before the next showWithItem for restoreDraft to
            // look for a draft.
            if(owner.draftType != 0) {
               String text;
               if(owner.commentInput != null) {
                  text = owner.commentInput.getText().toString();
               } else {
                  text = null;
               }

               if(!AppHelpers.isEmpty(text)) {
                  switch(owner.draftType) {
                  case 1:
                     if(owner.item != null) {
                        // With draftType 1 and groupId 42, the saved draft is digest("42") + "---"
                        // + text; restoreDraft rebuilds the same prefix to match it.
                        CommentDialog.groupDraft = FileTextUtils.digest(String.valueOf(owner.item.groupId)) + "---" + text;
                     }
                     break;
                  case 2:
                     CommentDialog.itemDraft = FileTextUtils.digest(String.valueOf(owner.repostId)) + "---" + text;
                  }

                  owner.draftType = 0;
               }
            }

         }

         @Override
         public final void onShow(DialogInterface dialog) {
            CommentDialog.this.onShowDialog();
         }
      };
      this.repostId = 0L;
      this.itemId = 0L;
      this.selectAll = false;
      // cursorPosition -1 and replyId -1 are what submitComment hands to the thread unless a
      // caller sets them first.
      this.cursorPosition = -1;
      this.replyId = -1L;
      this.pendingText = null;
      this.draftType = 0;
      this.activity2 = activity;
      // isShare is set to true here, which selects the share title, the "share" action and the
      // success toast.
      this.isShare = true;
      WeakDialogListener weakListener = new WeakDialogListener(this.dialogListener);
      this.setOnShowListener(weakListener);
      this.setOnDismissListener(weakListener);
   }

   @Override
   public int getContentLayoutId() {
      return R.layout.ss_comment_dialog;
   }

   @Override
   protected final void initDialog(Activity activity) {
      super.initDialog(activity);
      // The input method manager obtained here is used by the back button, onShowDialog and
      // submitComment.
      this.inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Window window = this.getWindow();
      // -1 is the value of MATCH_PARENT, so the window fills the screen in both directions.
      byte matchParent = -1;
      window.setLayout(matchParent, matchParent);
      // The keyboard is shown when the window opens.
      this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      this.nightOverlay = this.findViewById(R.id.night_mode_overlay);
      this.coverView = this.findViewById(R.id.ss_header_cover);
      this.commentInput = (EditText)this.findViewById(R.id.ss_share_text);
      this.limitText = (TextView)this.findViewById(R.id.ss_limit_text);
      this.titleBar = this.findViewById(R.id.title_bar);
      this.submitButton = this.findViewById(R.id.ss_share_btn);
      this.backButton = this.titleBar.findViewById(R.id.back);
      this.titleView = (TextView)this.findViewById(R.id.title);
      if(this.isShare) {
         this.titleView.setText(R.string.ss_title_share_dialog);
      } else {
         this.titleView.setText(R.string.ss_title_comment_dialog);
      }

      this.backButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            long groupId;
            if(CommentDialog.this.item != null) {
               groupId = CommentDialog.this.item.groupId;
            } else {
               groupId = 0L;
            }

            EventLogger.onEvent(CommentDialog.this.activity, "comment", "write_cancel", groupId, 0L);
            // While the cover is visible a post is in progress, so the tap is logged but the
            // dialog stays open.
            if(CommentDialog.this.coverView.getVisibility() != View.VISIBLE) {
               CommentDialog.this.inputMethodManager.hideSoftInputFromWindow(CommentDialog.this.commentInput.getWindowToken(), 0);
               CommentDialog.this.dismiss();
            }

         }
      });
      this.submitButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            CommentDialog.this.onSubmitClicked();
         }
      });
      // With limitEnabled false, a LengthFilter stops input past maxLength; with it true,
      // afterTextChanged deletes the excess instead.
      if(!this.limitEnabled) {
         EditText input = this.commentInput;
         InputFilter[] filters = new InputFilter[]{new InputFilter.LengthFilter(this.maxLength)};
         input.setFilters(filters);
      }

      this.commentInput.addTextChangedListener(new TextWatcher() {
         @Override
         public final void afterTextChanged(Editable editable) {
            if(CommentDialog.this.limitEnabled) {
               int length = editable.length();
               if(length > CommentDialog.this.maxLength) {
                  // Deleting the tail edits the Editable again, which calls afterTextChanged once
                  // more; that second pass is within range and updates the counter.
                  editable.delete(CommentDialog.this.maxLength, length);
               } else {
                  CommentDialog.this.updateLimitText();
               }
            } else {
               CommentDialog.this.updateLimitText();
            }

         }

         @Override
         public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
         }

         @Override
         public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
         }
      });

      // A failure while reading the hint is ignored, so the layout's own hint stays.
      try {
         String hint = ActionManager.getInstance().repostInputHint;
         if(!AppHelpers.isEmpty(hint)) {
            this.commentInput.setHint(hint);
         }
      } catch (Exception e) {
         ;
      }

      this.updateSubmitState();
      // Swallows touches on the cover shown while a comment is being posted.
      this.coverView.setOnTouchListener(new View.OnTouchListener() {
         @Override
         public final boolean onTouch(View view, MotionEvent event) {
            return true;
         }
      });
      // Applies text that showWithItem stored before the views existed; a null pendingText clears
      // the input to "".
      this.setInitialText(this.pendingText);
      this.pendingText = null;
   }

   protected boolean usesOverlay() {
      return true;
   }

   protected void onShowDialog() {
      // The night-mode result is not used here; subclasses read it themselves.
      DialogFactory.isNightMode();
      if(this.usesOverlay() && this.nightOverlay != null) {
         this.nightOverlay.setVisibility(View.GONE);
      }

      if(this.commentInput != null) {
         this.commentInput.requestFocus();
         int textLength;
         if(AppHelpers.isEmpty(this.commentInput.getText().toString())) {
            textLength = 0;
         } else {
            textLength = this.commentInput.getText().length();
         }

         EditText input = this.commentInput;
         int selection;
         // selectAll puts the cursor at 0 instead of after the text, and it is reset at the end so
         // it affects only one show.
         if(this.selectAll) {
            selection = 0;
         } else {
            selection = textLength;
         }

         input.setSelection(selection);
         this.inputMethodManager.showSoftInput(this.commentInput, 0);
      }

      if(!this.isShare && this.titleView != null) {
         // When not sharing, a positive repostId picks the repost title.
         if(this.repostId > 0L) {
            this.titleView.setText(R.string.ss_title_comment_dialog_repost);
         } else {
            this.titleView.setText(R.string.ss_title_comment_dialog);
         }
      }

      this.selectAll = false;
   }

   @Override
   public void onBackPressed() {
      // Logged after super, so the cancel event is sent even when the dialog is not cancelable
      // during a post.
      super.onBackPressed();
      long groupId;
      if(this.item != null) {
         groupId = this.item.groupId;
      } else {
         groupId = 0L;
      }

      EventLogger.onEvent(this.activity, "comment", "write_cancel", groupId, 0L);
   }

   /**
    * repostId and itemId must be set before restoreDraft, which keys type-2 drafts by repostId.
    */
   public final void showWithItem(FeedItem feedItem, long itemId, String text, long repostId) {
      this.repostId = repostId;
      this.itemId = itemId;
      this.item = feedItem;
      this.pendingText = null;
      text = this.restoreDraft(text, this.item);
      // commentInput is null until onCreate runs, so the text waits in pendingText and onCreate
      // applies it.
      if(this.commentInput != null) {
         this.setInitialText(text);
      } else {
         this.pendingText = text;
      }

      this.show();
   }

   /**
    * Returns the saved draft text in place of text when the current draftType's draft starts with
    * the digest prefix of its key; otherwise text comes back unchanged. Type 1 needs a non-null
    * item, and type 0 never reads a draft.
    */
   private String restoreDraft(String text, FeedItem feedItem) {
      switch(this.draftType) {
      case 1:
         if(feedItem != null) {
            long groupId = feedItem.groupId;
            String draft = groupDraft;
            StringBuilder builder = new StringBuilder();
            builder.append(FileTextUtils.digest(String.valueOf(groupId)));
            builder.append("---");
            String prefix = builder.toString();
            if(!AppHelpers.isEmpty(draft) && draft.startsWith(prefix)) {
               text = draft.substring(prefix.length());
            }
         }
         break;
      case 2:
         String draft = itemDraft;
         StringBuilder builder = new StringBuilder();
         builder.append(FileTextUtils.digest(String.valueOf(this.repostId)));
         builder.append("---");
         String prefix = builder.toString();
         if(!AppHelpers.isEmpty(draft) && draft.startsWith(prefix)) {
            text = draft.substring(prefix.length());
            return text;
         }
         break;
      default:
         return text;
      }

      return text;
   }

   public final void setHint(String hint) {
      if(this.commentInput != null) {
         this.commentInput.setHint(hint);
      }

   }

   /**
    * A null text becomes ""; text longer than maxLength is cut, so with maxLength 400 a
    * 450-character text keeps its first 400 characters.
    */
   private void setInitialText(String text) {
      String trimmed;
      label21: {
         if(text == null) {
            trimmed = "";
         } else {
            if(text.length() <= this.maxLength) {
               trimmed = text;
               break label21;
            }

            trimmed = text.substring(0, this.maxLength);
         }

         text = trimmed;
      }

      this.commentInput.setText(text);
      this.updateLimitText();
   }

   public void updateLimitText() {
      // With maxLength 400 and 120 characters typed, the counter shows 280; a negative remainder
      // is shown as 0.
      int remaining = this.maxLength - this.commentInput.getText().length();
      int shown;
      if(remaining < 0) {
         shown = 0;
      } else {
         shown = remaining;
      }

      this.limitText.setText(String.valueOf(shown));
      this.updateSubmitState();
   }

   /**
    * Without a bound item the submit button is always disabled.
    */
   private void updateSubmitState() {
      if(this.item != null) {
         // platformItems comes from the superclass; the scan stops at the first platform that is
         // both logged in and selected.
         PlatformItem[] platforms = this.platformItems;
         int count = platforms.length;
         boolean hasSelectedPlatform = false;
         int index = 0;

         while(true) {
            if(index >= count) {
               break;
            }

            PlatformItem platform = platforms[index];
            if(platform.mLogin && platform.mSelected) {
               hasSelectedPlatform = true;
               break;
            }

            ++index;
         }

         // Text is trimmed first, so input made only of spaces does not count as text.
         boolean hasText = this.commentInput.getText().toString().trim().length() > 0;
         // Enabled when there is text, otherwise only when a logged-in platform is selected.
         this.submitButton.setEnabled(hasText || hasSelectedPlatform);
         return;
      }

      this.submitButton.setEnabled(false);
   }

   @Override
   protected final void showSendSuccess(Message message) {
      // Reverses the cancelable flag and cover that submitComment set, then clears the input so
      // nothing is saved as a draft on dismiss.
      this.setCancelable(true);
      this.coverView.setVisibility(View.GONE);
      this.commentInput.setText("");
      this.updateSubmitState();
      if(this.isShowing()) {
         this.dismiss();
      }

      if(this.isShare) {
         AppHelpers.showIconToast(this.activity, R.string.ss_post_ok, R.drawable.doneicon_popup_textpage);
      }

      if(message.obj != null) {
         CommentItem comment = null;
         if(message.obj instanceof CommentItem) {
            comment = (CommentItem)message.obj;
         }

         // Only arg1 108 leads to a user info refresh and, when the result is a CommentItem, a
         // check of its expired platforms.
         if(message.arg1 == 108 && this.accountService != null) {
            this.accountService.refreshUserInfo(this.activity);
            if(comment != null && this.accountService != null) {
               this.accountService.checkExpiredPlatforms(comment.expiredPlatform, this.activity);
            }
         }

         // An exception from the posted listener is caught and ends the method.
         try {
            if(this.postListener != null && comment != null) {
               this.postListener.onPosted(comment);
            }
         } catch (Exception e) {
            return;
         }
      }

   }

   @Override
   protected final void showSendError(int errorCode) {
      // Code 105 resets platform logins and clears the session; 108 resets them and refreshes user
      // info; other codes only restore the form.
      if(errorCode == 105) {
         this.resetPlatformLogin();
         if(this.accountService != null) {
            this.accountService.clearSession(true);
         }
      } else if(errorCode == 108) {
         this.resetPlatformLogin();
         if(this.accountService != null) {
            this.accountService.refreshUserInfo(this.activity);
         }
      }

      // The cover is hidden and cancel re-enabled so the user can edit and retry; the text and
      // draft are left as they were.
      this.setCancelable(true);
      this.coverView.setVisibility(View.GONE);
      this.updateSubmitState();
      AppHelpers.showIconToast(this.activity, R.string.ss_post_fail, R.drawable.close_popup_textpage);
   }

   public void onSubmitClicked() {
      // Without an item there is nothing to post, so the dialog just closes.
      if(this.item == null) {
         this.dismiss();
      } else if(!this.accountService.isLogin) {
         // The flag lets onAccountRefresh finish the post once login succeeds, while the dialog is up.
         this.awaitingLogin = true;
         Bundle extras = new Bundle();
         extras.putString("extra_title_type", "title_post");
         extras.putString("extra_source", "post_comment");
         extras.putString("extra_from", "comment");
         AccountManager2.startAccountV2(this.activity2, extras);
      } else {
         this.submitComment();
      }
   }

   @Override
   public final void onAccountRefresh(boolean success, int code) {
      super.onAccountRefresh(success, code);
      if(success && this.awaitingLogin) {
         this.submitComment();
      }

   }

   /**
    * Runs straight from the submit button, or from onAccountRefresh after a login; awaitingLogin
    * is cleared first so a later account refresh does not post a second time.
    */
   private void submitComment() {
      this.awaitingLogin = false;
      String text = this.commentInput.getText().toString();
      // Empty text is cleared and reported in a toast; no thread is started and the cover stays
      // hidden.
      if(TextUtils.isEmpty(text)) {
         this.commentInput.setText("");
         DimensUtils.showToast(this.activity, R.drawable.close_popup_textpage, R.string.ss_error_empty_content);
      } else if(!NetworkUtils.isNetworkAvailable(this.activity)) {
         DimensUtils.showToast(this.activity, R.drawable.close_popup_textpage, R.string.ss_comment_error_no_network);
      } else {
         this.inputMethodManager.hideSoftInputFromWindow(this.commentInput.getWindowToken(), 0);
         this.coverView.setVisibility(View.VISIBLE);
         // The visible cover and the non-cancelable state block edits and dismissal until
         // showSendSuccess or showSendError runs.
         this.setCancelable(false);
         String action;
         if(this.isShare) {
            action = "share";
         } else {
            action = "comment";
         }

         JSONObject extra;
         // The provider's display text is appended once and the provider is dropped, so a later
         // retry sends only the typed text.
         if(this.textProvider != null) {
            text = text + this.textProvider.getDisplayText(this.accountService);
            this.textProvider = null;
         }

         PostCommentThread thread = new PostCommentThread(this.activity, this.handler, null, text, this.item, this.itemId, action, this.isShare, 0, this.repostId);
         thread.commentId = 0L;
         // cursorPosition and replyId go to the thread as its readPct and stayTimeMs fields, and
         // recommendToFans sets its silent flag.
         int position = this.cursorPosition;
         long reply = this.replyId;
         thread.readPct = position;
         thread.stayTimeMs = reply;
         thread.silent = this.recommendToFans;
         thread.start();
         extra = new JSONObject();

         try {
            int recommend;
            if(this.recommendToFans) {
               recommend = 1;
            } else {
               recommend = 0;
            }

            extra.put("recommend_to_fans", recommend);
            extra.put("media_id", this.accountService.pgcMediaId);
            extra.put("uid", this.accountService.userId);
         } catch (JSONException e) {
            e.printStackTrace();
         }

         EventLogger.onEvent(this.activity, "xiangping", "write_confirm", this.item.groupId, this.item.itemId, extra);
         // The draft is cleared as soon as the thread starts, before its result is known, so a
         // failed post keeps only the text still in the input.
         switch(this.draftType) {
         case 1:
            groupDraft = null;
            return;
         case 2:
            itemDraft = null;
            return;
         default:
         }
      }

   }

   /**
    * Called from showSendSuccess with the posted comment, after the dialog is dismissed.
    */
   public interface OnCommentPostedListener {
      void onPosted(CommentItem comment);
   }
}
