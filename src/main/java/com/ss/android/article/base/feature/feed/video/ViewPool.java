/*
 * Keeps released views for reuse, grouped by integer type, with up to six per type in LruCache2
 * objects used as stacks. release pushes a view onto items and acquire pops the most recently
 * released one. A type's pool is created on its first release, so acquire for a type never
 * released returns null. A view already in its pool makes release throw, and a full pool refuses
 * the view and returns false.
 */
package com.ss.android.article.base.feature.feed.video;

import android.util.SparseArray;
import android.view.View;

import com.bytedance.common.utility.Logger;
import com.ss.android.article.common.LruCache2;

public final class ViewPool<T extends View>
{
    private int capacity = 6;
    private SparseArray<LruCache2<T>> pools = new SparseArray<>();
    
    public ViewPool()
    {
        if (this.capacity <= 0) {
            throw new IllegalArgumentException("The ViewPool capacity must more than 0.");
        }
    }
    
    public final T acquire(int type)
    {
        View view = null;
        LruCache2 pool = this.pools.get(type);
        if (pool != null)
        {
            Object item;
            if (pool.size > 0)
            {
                int last = pool.size - 1;
                item = pool.items[last];
                // Clearing the slot drops the pool's reference to the view it hands out.
                pool.items[last] = null;
                pool.size--;
            }
            else
            {
                item = null;
            }
            view = (View) item;
        }
        if (Logger.isDebug()) {
            new StringBuilder("CardViewPools.acquire: type = ").append(type).append(", result = ").append(view);
        }
        return (T) view;
    }
    
    public final boolean release(int type, T view)
    {
        boolean released = false;
        LruCache2 pool = this.pools.get(type);
        if (pool == null)
        {
            pool = new LruCache2<T>(this.capacity);
            this.pools.put(type, pool);
        }
        boolean alreadyPooled = false;
        for (int i = 0; i < pool.size; i++)
        {
            // Compares by identity, so only that exact view instance counts as already pooled.
            if (pool.items[i] == view) {
                alreadyPooled = true;
                break;
            }
        }
        if (alreadyPooled) {
            throw new IllegalStateException("Already in the pool!");
        }
        if (pool.size < pool.items.length)
        {
            pool.items[pool.size] = view;
            pool.size++;
            released = true;
        }
        if (Logger.isDebug()) {
            new StringBuilder("CardViewPools.release: type = ").append(type).append(", result = ").append(released);
        }
        return released;
    }
}
