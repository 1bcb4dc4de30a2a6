/*
 * Counts down whole seconds on a java.util.Timer thread and shows each new value through the phone
 * login presenter's view on the main thread. The timer and the starting count are set from outside
 * through the public fields, with a CountdownTask scheduled on the timer. Each run decrements the
 * count, posts the view update through the main-looper handler, and cancels the timer at zero.
 */
package com.ss.android.account.helper;

import android.os.Handler;
import android.os.Looper;

import com.ss.android.account.v2.presenter.PhoneLoginPresenter;

import java.util.Timer;
import java.util.TimerTask;

public final class CountdownTimerHelper {

    CountdownTarget target;
    public Timer countdownTimer;
    public int remainingSeconds;
    Handler handler;
    // Pushes the remaining seconds to the attached view on the main thread.
    Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (target != null) {
                // The view may have been detached while this post was queued.
                if (target.presenter.isViewAttached()) {
                    target.presenter.view.showToast(remainingSeconds);
                }
            }
        }
    };
    public CountdownTimerHelper(CountdownTarget target) {
        this.target = target;
        handler = new Handler(Looper.getMainLooper());
    }

    public void cancelTimer() {
        // Does nothing once the count has reached zero, since the task cancels the timer itself
        // then.
        if (remainingSeconds > 0 && countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }
    public final class CountdownTask extends TimerTask {
        public CountdownTask() {
        }

        @Override
        public void run() {
            remainingSeconds--;
            if (target != null) {
                handler.post(updateRunnable);
            }
            // Starting at 60, the 60th run brings the count to 0, posts that value and stops the
            // timer.
            if (remainingSeconds <= 0) {
                countdownTimer.cancel();
            }
        }
    }

    public static final class CountdownTarget {
        public PhoneLoginPresenter presenter;
        public CountdownTarget(PhoneLoginPresenter presenter) {
            this.presenter = presenter;
        }
    }
}
