/*
 * Builds a bottom-anchored dialog for editing a user name (mode 0) or a signature (mode 1), with
 * length measured by textLength, where ASCII counts as half. On every edit a TextWatcher
 * recomputes that length and enables confirm once minLength is reached. It also writes the
 * remaining count into the tip through hintFormat and deletes characters before the cursor while
 * the text exceeds maxLength. hintFormat must be set before the text first changes, because the
 * watcher formats with it. Cancel dismisses and logs. Confirm only forwards to
 * confirmClickListener and logs, so closing is left to the caller via dismissDialog or release.
 */
package com.ss.android.article.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.event.EventLogger;
import com.ss.android.mine.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;

public final class InputUserInfoDialog {
   private TextView bottomTipsView;
   public View.OnClickListener confirmClickListener;
   /**
    * Held weakly so the dialog does not keep the context alive. Logging and the keyboard request
    * are skipped once it is cleared.
    */
   WeakReference<Context> contextRef;
   private Dialog dialog;
   EditText editView;
   public String hintFormat;
   private TextView cancelView;
   TextView confirmView;
   /**
    * Measured in textLength units, not chars. The constructor overwrites both limits.
    */
   public int maxLength = 10;
   int minLength = 2;
   /**
    * 0 selects the rename layout and username events, 1 the signature events. Any other value
    * inflates the info layout but logs nothing and leaves the tip untouched.
    */
   int mode = 0;
   TextWatcher textWatcher = new TextWatcher() {
      private int selectionEnd;
      private int selectionStart;

      public final void afterTextChanged(Editable editable) {
         // The cursor is captured before any change, so the trim loop below removes the characters
         // just before it, which are the ones newly typed.
         this.selectionStart = InputUserInfoDialog.this.editView.getSelectionStart();
         this.selectionEnd = InputUserInfoDialog.this.editView.getSelectionEnd();
         // Detached while this method edits the Editable and calls setText, so those changes do
         // not re-enter afterTextChanged. It is re-attached at the end.
         InputUserInfoDialog.this.editView.removeTextChangedListener(InputUserInfoDialog.this.textWatcher);
         long length = InputUserInfoDialog.textLength(editable.toString());
         TextView confirm = InputUserInfoDialog.this.confirmView;
         boolean enabled;
         // With the rename minimum of 2, "ab" measures 1 and keeps confirm disabled, while "abcd"
         // measures 2 and enables it.
         if(length >= (long)InputUserInfoDialog.this.minLength) {
            enabled = true;
         } else {
            enabled = false;
         }

         confirm.setEnabled(enabled);
         if(InputUserInfoDialog.this.mode == 0) {
            // A maxLength raised above the mode's cap drops back to it once the text fits. The tip
            // shows the cap minus the length, floored at 0; a length of 3 shows 7.
            if(InputUserInfoDialog.this.maxLength > 10 && length <= 10L) {
               InputUserInfoDialog.this.maxLength = 10;
            }

            InputUserInfoDialog.this.numberTipsView.setText(String.format(InputUserInfoDialog.this.hintFormat, new Object[]{Long.valueOf(Math.max(10L - length, 0L))}));
         } else if(InputUserInfoDialog.this.mode == 1) {
            if(InputUserInfoDialog.this.maxLength > 30 && length <= 30L) {
               InputUserInfoDialog.this.maxLength = 30;
            }

            InputUserInfoDialog.this.numberTipsView.setText(String.format(InputUserInfoDialog.this.hintFormat, new Object[]{Long.valueOf(Math.max(30L - length, 0L))}));
         }

         if((long)InputUserInfoDialog.this.maxLength < InputUserInfoDialog.textLength(editable.toString())) {
            // Each pass deletes one char before the cursor and moves both selection ends back by
            // one. For example, with a limit of 10 and ten CJK chars, typing an eleventh at the
            // end removes just that char.
            while((long)InputUserInfoDialog.this.maxLength < InputUserInfoDialog.textLength(editable.toString())) {
               editable.delete(this.selectionStart - 1, this.selectionEnd);
               --this.selectionStart;
               --this.selectionEnd;
            }

            // Writes the trimmed content back. setSelection then puts the cursor at the shifted
            // start.
            InputUserInfoDialog.this.editView.setText(editable);
         }

         InputUserInfoDialog.this.editView.setSelection(this.selectionStart);
         InputUserInfoDialog.this.editView.addTextChangedListener(InputUserInfoDialog.this.textWatcher);
      }

      public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
      }

      public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
      }
   };
   TextView numberTipsView;
   private TextView titleView;

   // ASCII characters count as half, all others as one
   static long textLength(CharSequence text) {
      // Newlines are dropped, the ends trimmed and runs of spaces collapsed before counting, so
      // "ab   c" is measured as "ab c", which gives 2.
      text = text.toString().replaceAll("\n", "").trim().replaceAll(" +", " ");
      double length = 0.0D;

      for(int index = 0; index < text.length(); ++index) {
         char ch = text.charAt(index);
         // Codes 1 to 126 add half a unit. Everything else, including 127 and any non-ASCII char,
         // adds a full unit.
         if(ch > 0 && ch < 127) {
            length += 0.5D;
         } else {
            ++length;
         }
      }

      // Math.round rounds halves up, so "a" gives 1 and "abc" (1.5) gives 2.
      return Math.round(length);
   }

   public InputUserInfoDialog(Context context, int mode, int infoType) {
      this.mode = mode;
      this.contextRef = new WeakReference<>(context);
      LayoutInflater inflater = LayoutInflater.from(context);
      View view;
      // Rename allows 2 to 10 units. The info layout needs 10 to 30 for infoType 0 and 1 to 30
      // otherwise.
      if(mode == 0) {
         view = inflater.inflate(R.layout.dialog_input_user_rename, null);
         this.maxLength = 10;
         this.minLength = 2;
      } else {
         view = inflater.inflate(R.layout.dialog_input_user_info, null);
         if(infoType == 0) {
            this.maxLength = 30;
            this.minLength = 10;
         } else {
            this.maxLength = 30;
            this.minLength = 1;
         }
      }

      this.titleView = (TextView)view.findViewById(R.id.dialog_title);
      this.editView = (EditText)view.findViewById(R.id.edit_user_info);
      this.confirmView = (TextView)view.findViewById(R.id.confirm_user_info);
      this.numberTipsView = (TextView)view.findViewById(R.id.number_tips);
      this.bottomTipsView = (TextView)view.findViewById(R.id.txt_bottom_tips);
      // Stays disabled until the watcher sees the text reach minLength.
      this.confirmView.setEnabled(false);
      this.cancelView = (TextView)view.findViewById(R.id.cancel_user_info);
      TextView tipsView = this.bottomTipsView;
      int visibility;
      // The bottom tip is hidden only for a signature with a nonzero infoType.
      if(mode == 0) {
         visibility = View.VISIBLE;
      } else if(infoType == 0) {
         visibility = View.VISIBLE;
      } else {
         visibility = View.GONE;
      }

      tipsView.setVisibility(visibility);
      this.dialog = new Dialog(context, R.style.edit_user_info_dialog);
      this.dialog.setContentView(view);
      // Asks for the keyboard to be shown whenever the window gains focus.
      this.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      // Full width and content height, pinned to the bottom edge above the keyboard.
      this.dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      this.dialog.getWindow().setGravity(Gravity.BOTTOM);
      this.cancelView.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View clicked) {
            InputUserInfoDialog.this.dismissDialog();
            InputUserInfoDialog.this.saveToSettings("cancel");
         }
      });
      this.confirmView.setOnClickListener(new View.OnClickListener() {
         public final void onClick(View clicked) {
            if(InputUserInfoDialog.this.confirmClickListener != null) {
               InputUserInfoDialog.this.confirmClickListener.onClick(clicked);
            }

            // Confirm does not dismiss the dialog; the external listener decides whether to close
            // it.
            InputUserInfoDialog.this.saveToSettings("confirm");
         }
      });
      this.editView.addTextChangedListener(this.textWatcher);
   }

   /**
    * Returns null only when the edit view could not be found.
    */
   public final String getInputText() {
      String text;
      if(this.editView != null) {
         text = this.editView.getText().toString();
      } else {
         text = null;
      }

      return text;
   }

   public final void release() {
      this.dismissDialog();
      // After this, showDialog and dismissDialog do nothing, because both check for a null dialog.
      this.dialog = null;
   }

   public final void saveToSettings(String label) {
      if(this.contextRef != null && this.contextRef.get() != null) {
         if(this.mode == 0) {
            EventLogger.onEvent(this.contextRef.get(), "account_setting_username", label);
         } else if(this.mode == 1) {
            EventLogger.onEvent(this.contextRef.get(), "account_setting_signature", label);
         }
      }

   }

   public final void setInputText(String text) {
      if(this.editView != null) {
         // Empty text leaves the field as it is and only sets the tip, formatted with 30, in both
         // modes.
         if(AppHelpers.isEmpty(text)) {
            if(this.numberTipsView != null) {
               if(this.mode == 0) {
                  this.numberTipsView.setText(String.format(this.hintFormat, new Object[]{Integer.valueOf(30)}));
               } else if(this.mode == 1) {
                  this.numberTipsView.setText(String.format(this.hintFormat, new Object[]{Integer.valueOf(30)}));
               }
            }
         } else {
            int selection = 0;
            // setText runs the watcher, which may trim text beyond maxLength. The cursor is then
            // placed at the end of whatever remains.
            this.editView.setText(text);
            EditText edit = this.editView;
            if(this.editView.getText() != null && this.editView.getText().toString() != null) {
               selection = this.editView.getText().toString().length();
            }

            edit.setSelection(selection);
         }
      }

   }

   public final void setTitle(String title) {
      if(this.titleView != null && title != null) {
         this.titleView.setText(title);
      }

   }

   public final void showDialog() {
      if(this.dialog != null) {
         try {
            this.dialog.getWindow().setGravity(Gravity.BOTTOM);
            this.dialog.setOnShowListener(new DialogInterface.OnShowListener() {
               public final void onShow(DialogInterface dialogInterface) {
                  // The keyboard is requested in onShow because the edit view is attached to a
                  // window only after show. Any exception from show is swallowed.
                  if(InputUserInfoDialog.this.contextRef != null && InputUserInfoDialog.this.contextRef.get() != null) {
                     ((InputMethodManager)InputUserInfoDialog.this.contextRef.get().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(InputUserInfoDialog.this.editView, 0);
                  }

               }
            });
            this.dialog.show();
         } catch (Exception e) {
            ;
         }
      }

   }

   /**
    * Exceptions from dismissal are swallowed, and a dialog that is not showing is skipped, so
    * repeated calls are harmless.
    */
   public final void dismissDialog() {
      try {
         if(this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
         }
      } catch (Exception e) {
         ;
      }

   }

   /**
    * SOURCE retention keeps this annotation out of the class files; it serves only compile-time
    * checks.
    */
   @Retention(RetentionPolicy.SOURCE)
   public @interface MODIFY_TYPE {
   }
}
