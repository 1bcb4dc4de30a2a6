/*
 * Keeps a round-robin queue of fixed-size Glide targets, plus a helper that fetches a
 * RequestManager without letting Glide errors escape. TargetQueue.obtain takes the head target,
 * puts it back at the tail and stamps it with the requested size, which the target reports
 * synchronously from getSize. A target leaves the queue when its load succeeds or fails. Both
 * callbacks reach the queue through the outer TargetPool's queue field, so that field must be set
 * before any load finishes.
 */
package com.ss.android.bling.image.pool;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.BaseTarget;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.util.Util;

import java.util.Queue;

import solid.util.LogUtils;

public final class TargetPool {

    /**
     * A target of fixed size that leaves the pool once its load has finished.
     */
    public final class PooledTarget extends BaseTarget<Drawable> {

        int width, height;

        private PooledTarget() {
        }

        @Override
        public final void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
            // Removing a finished target shrinks the queue; once every target has finished, obtain
            // gets null from poll and makes a new target.
            TargetPool.this.queue.pool.remove(this);
        }

        @Override
        public final void onLoadFailed(@Nullable Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
            TargetPool.this.queue.pool.remove(this);
        }

        /**
         * Calls back at once with the size obtain last stored; before any obtain, that size is 0
         * by 0.
         */
        @Override
        public final void getSize(SizeReadyCallback cb) {
            cb.onSizeReady(width, height);
        }

        @Override
        public final void removeCallback(SizeReadyCallback cb) {
        }
    }

    public final class TargetQueue {
        final Queue<PooledTarget> pool;

        public TargetQueue(int size) {
            this.pool = Util.createQueue(size);
            for (int index = 0; index < size; index++) {
                this.pool.offer(new PooledTarget());
            }
        }

        /**
         * Rotation example with a queue of two targets A and B: the first call returns A and
         * leaves B,A, and the next returns B and leaves A,B. So A comes back on the third call
         * even if its earlier load is still running.
         */
        public final PooledTarget obtain(int width, int height) {
            PooledTarget pooledTarget = this.pool.poll();
            if (pooledTarget == null) {
                pooledTarget = new PooledTarget();
            }
            this.pool.offer(pooledTarget);
            pooledTarget.width = width;
            pooledTarget.height = height;
            return pooledTarget;
        }
    }

    public int width;
    public int height;
    public int count;
    public TargetQueue queue;

    public TargetPool(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Returns null rather than propagating any Throwable from Glide.with. The stack trace is
     * printed only when LogUtils reports logging enabled.
     */
    @Nullable
    public static RequestManager getRequestManager(Context context) {
        RequestManager manager = null;
        try {
            manager = Glide.with(context);
        } catch (Throwable t) {
            if (LogUtils.isEnabled()) {
                t.printStackTrace();
            }
        }
        return manager;
    }
}
