/*
 * A FrameLayout that catches the Back key before the input method sees it and reports each
 * completed press to an OnImeEventListener. On a Back key-down it starts tracking through the
 * view's key dispatcher state. On the matching key-up it posts the listener call through a
 * WeakHandler and consumes the key. When a listener is set, each size change also posts a runnable
 * that compares the display height with the new view height.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;

public class ImeFrameLayout extends FrameLayout implements WeakHandler.MessageCallback {
   /**
    * Callbacks are posted through this handler, so listener code runs after the current key or
    * layout dispatch returns.
    */
   private WeakHandler handler = new WeakHandler(this);
   ImeFrameLayout.OnImeEventListener listener;

   public ImeFrameLayout(Context context) {
      super(context);
   }

   public ImeFrameLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public ImeFrameLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   public void handleMsg(Message message) {
   }

   public void setOnImeEventListener(ImeFrameLayout.OnImeEventListener listener) {
      this.listener = listener;
   }

   /**
    * Uses the full height of the default display rather than the parent's height.
    */
   int getWindowHeight() {
      return ((WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
   }

   protected void onSizeChanged(int width, final int height, int oldWidth, final int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
      if(Logger.debug()) {
         String.format("h-oldh=%d,     (w=%d, h=%d, oldw=%d, oldh=%d)", new Object[]{Integer.valueOf(height - oldHeight), Integer.valueOf(width), Integer.valueOf(height), Integer.valueOf(oldWidth), Integer.valueOf(oldHeight)});
      }

      if(this.listener != null) {
         this.handler.post(new Runnable() {
            public final void run() {
               // An oldHeight of 0 marks the first layout. For example, a 1920 px display and a
               // new height of 1100 give a gap of 820, which passes the 150 threshold.
               if(oldHeight != 0 && ImeFrameLayout.this.getWindowHeight() - height >= 150) {
                  ;
               }

            }
         });
      }

   }

   /**
    * Returning true keeps the event from reaching the input method, so a Back press is seen here
    * before the keyboard would close itself.
    */
   public boolean dispatchKeyEventPreIme(KeyEvent event) {
      boolean handled = true;
      if(Logger.debug()) {
         new StringBuilder("dispatchKeyEventPreIme(").append(event).append(")");
      }

      label53: {
         if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            android.view.KeyEvent.DispatcherState dispatcherState = this.getKeyDispatcherState();
            if(dispatcherState != null) {
               // Only the first down event, with repeat count 0, starts tracking. Auto-repeats of
               // a held key fall through to super.
               if(event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                  dispatcherState.startTracking(event, this);
                  break label53;
               }

               // An up event counts only if it is not canceled and matches a tracked down event,
               // so a release whose press began elsewhere is passed on.
               if(event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled() && dispatcherState.isTracking(event)) {
                  this.handler.post(new Runnable() {
                     public final void run() {
                        ImeFrameLayout.this.listener.onBackKey();
                     }
                  });
                  break label53;
               }
            }
         }

         // Non-Back keys, a missing dispatcher state and untracked Back events all go to the
         // default pre-IME handling, whose result is returned.
         handled = super.dispatchKeyEventPreIme(event);
      }

      return handled;
   }

   public interface OnImeEventListener {
      void onBackKey();
   }
}
