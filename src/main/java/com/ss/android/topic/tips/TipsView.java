/*
 * Wraps an inflated tip layout so it can be laid over a target view inside a parent. attachTo adds
 * the tip once per id, hiding the target and reusing any tip already present in the parent under
 * that id.
 */
package com.ss.android.topic.tips;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ss.android.common.util.AppHelpers;

public final class TipsView {
    private View view;
    private FrameLayout.LayoutParams layoutParams;

    /**
     * 生成某个类型的tip
     * @param ctx 上下文
     * @param tipsLayoutRes 生成tips需要的布局资源ID
     */
    public TipsView(Context ctx, int tipsLayoutRes) {
        this(
                ctx,
                tipsLayoutRes,
                (byte) 0    // 无意义, 仅是为了区分构造函数
        );
    }

    private TipsView(Context ctx, int tipsLayoutRes, byte _vol) {
        this(AppHelpers.inflate(new FrameLayout(ctx), tipsLayoutRes));
    }

    private TipsView(View tipsView) {
        view = tipsView;
        // Tagging the view with this wrapper lets code that holds only the view get back to its
        // TipsView.
        view.setTag(this);

        ViewGroup.LayoutParams params = tipsView.getLayoutParams();
        // Keeps the inflated root's FrameLayout params when it has them; otherwise the tip fills
        // its parent.
        if (params instanceof FrameLayout.LayoutParams) {
            layoutParams = (FrameLayout.LayoutParams) params;
        } else {
            layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
        }
    }

    /**
     * 将本tip添加到目标view parent下，布局参数为MATCH_PARENT
     * @param targetView 将tipView添加到这个View的parent下
     * @param parent 在哪一级布局之后添加tips
     * @param tipsId tip view的Id
     */
    public final View attachTo(View targetView, ViewGroup parent, int tipsId) {
        // Looking the id up first means a second attach brings the existing tip forward instead of
        // adding a duplicate.
        View alive = AppHelpers.findChildById(parent, tipsId);
        if (alive != null) {
            // tips已经attach
            alive.bringToFront();
            return alive;
        } else {
            view.setId(tipsId);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
            );
            // The target is hidden and set to MATCH_PARENT, added to the parent if it is not yet a
            // child, and the tip is added after it so it draws on top.
            targetView.setVisibility(View.INVISIBLE);
            if (parent.indexOfChild(targetView) == -1) {
                parent.addView(targetView, params);
            } else {
                targetView.setLayoutParams(params);
            }
            parent.addView(view, layoutParams);
            return view;
        }
    }
}
