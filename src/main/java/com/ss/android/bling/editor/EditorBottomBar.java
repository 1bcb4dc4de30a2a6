/*
 * Bottom bar screen of the editor that resolves views through its EditorActivity and exposes taps
 * as PublishSubjects fed by the ClickForward listeners. animatePanel fades the panel layout and
 * slides the tools layout together, either showing both or hiding both and then signalling the
 * given subject.
 */
package com.ss.android.bling.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.bling.ui.base.BaseScreen;
import com.ss.android.bling.ui.widget.IconView;

import rx.subjects.PublishSubject;

public final class EditorBottomBar extends BaseScreen {

    EditorActivity activity;

    RelativeLayout panelLayout;
    LinearLayout toolsLayout;

    TextView titleView;
    IconView iconViewFirst;
    IconView iconViewSecond;
    ImageView imageView;

    View viewT;
    View viewU;
    View viewV;

    /**
     * Tap streams that emit null once per event; the ClickForward listeners push into several of
     * them.
     */
    PublishSubject<Void> clickASubject = PublishSubject.create();
    PublishSubject<Void> clickBSubject = PublishSubject.create();
    PublishSubject<Void> clickCSubject = PublishSubject.create();
    PublishSubject<Void> clickDSubject = PublishSubject.create();
    PublishSubject<Void> clickESubject = PublishSubject.create();
    PublishSubject<Void> clickFSubject = PublishSubject.create();
    PublishSubject<Void> clickGSubject = PublishSubject.create();
    PublishSubject<Void> clickHSubject = PublishSubject.create();
    PublishSubject<Void> clickISubject = PublishSubject.create();
    PublishSubject<Void> clickJSubject = PublishSubject.create();
    PublishSubject<Void> clickKSubject = PublishSubject.create();
    PublishSubject<Void> clickLSubject = PublishSubject.create();

    public EditorBottomBar(EditorActivity activity) {
        this.activity = activity;
    }

    /**
     * Views live in the activity's layout, so lookups go to it.
     */
    public final View findViewById(int id) {
        return activity.findViewById(id);
    }

    /**
     * A true visible argument hides: panel alpha goes 1 to 0 and tools slide down by their height
     * over 150 ms, then both become GONE and subject emits once. False first makes both VISIBLE so
     * they can be seen animating, runs the reverse tweens and never emits on subject.
     */
    final void animatePanel(boolean visible, PublishSubject<Void> subject) {
        if (!visible) {
            toolsLayout.setVisibility(View.VISIBLE);
            panelLayout.setVisibility(View.VISIBLE);
        }
        int height;
        // A height of 0 means the layout has not been laid out, e.g. while GONE, so it is measured
        // unconstrained; a measured height of 120 px gives a slide between 120 and 0.
        if (toolsLayout.getHeight() == 0) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            toolsLayout.measure(widthMeasureSpec, heightMeasureSpec);
            height = toolsLayout.getMeasuredHeight();
        } else {
            height = toolsLayout.getHeight();
        }
        AnimatorSet animators = new AnimatorSet();
        animators.setDuration(150L);
        if (visible) {
            animators.play(ObjectAnimator.ofFloat(panelLayout, "alpha", new float[] { 1.0F, 0.0F }))
                .with(ObjectAnimator.ofFloat(toolsLayout, "translationY", new float[] { 0.0F, height }));
            EditorBottomBar owner = this;
            animators.addListener(new AnimatorListenerAdapter() {
                @Override public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    owner.toolsLayout.setVisibility(View.GONE);
                    owner.panelLayout.setVisibility(View.GONE);
                    subject.onNext(null);
                }
            });
            animators.start();
        } else {
            animators.play(ObjectAnimator.ofFloat(panelLayout, "alpha", new float[] { 0.0F, 1.0F }))
                .with(ObjectAnimator.ofFloat(toolsLayout, "translationY", new float[] { (float)height, 0.0F }));
            animators.addListener(new NoOpAnimatorListener());
            animators.start();
        }
    }
}
