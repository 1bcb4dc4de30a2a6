package com.ss.android.bling.image.pool;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.b.k;
import com.bumptech.glide.f.h;
import com.bumptech.glide.f_2;
import com.bumptech.glide.request.a.f;
import com.bumptech.glide.request.a.g;

import java.util.Queue;

import solid.util.LogUtils;

public final class TargetPool {

    /**
     * A target of fixed size that leaves the pool once its load has finished.
     */
    public final class PooledTarget extends g<Object> {

        int width, height;

        private PooledTarget() {
        }

        @Override
        public final void a(Object resource) {
            // Removing a finished target shrinks the queue; once every target has finished, obtain
            // gets null from poll.
            TargetPool.this.queue.pool.remove(this);
        }

        @Override
        public final void b(Drawable errorDrawable) {
            super.b(errorDrawable);
            TargetPool.this.queue.pool.remove(this);
        }

        /**
         * Reports the fixed size set by obtain, so the load is sized to width by height rather
         * than the view.
         */
        @Override
        public final void a(f cb) {
            cb.a(width, height);
        }
    }

    public final class TargetQueue {
        final Queue<PooledTarget> pool;

        public TargetQueue(int size) {
            this.pool = h.a(size);
            for (int index = 0; index < size; index++) {
                this.pool.offer(new PooledTarget());
            }
        }

        /**
         * Round-robin: the head target is moved to the tail and handed out again, so with a pool
         * of size n the same target is reused after n calls even if its earlier load is still
         * running.
         */
        public final PooledTarget obtain(int width, int height) {
            PooledTarget pooledTarget = this.pool.poll();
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

    @Nullable
    public static f_2 getRequestManager(Context context) {
        f_2 manager = null;
        try {
            manager = k.a().a(context);
        } catch (Throwable t) {
            if (LogUtils.isEnabled()) {
                t.printStackTrace();
            }
        }
        return manager;
    }
}
