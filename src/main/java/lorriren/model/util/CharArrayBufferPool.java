/*
 * Reuses CharArrayBuffer objects through a thread-safe pool that keeps at most 10 idle buffers;
 * obtain creates a new 32-char buffer when the pool is empty.
 */
package lorriren.model.util;

import android.database.CharArrayBuffer;
import android.support.v4.util.Pools;

public final class CharArrayBufferPool {
    private static final Pools.SynchronizedPool<CharArrayBuffer> POOL = new Pools.SynchronizedPool<>(10);

    public static CharArrayBuffer obtain() {
        CharArrayBuffer buffer = POOL.acquire();
        return buffer != null ? buffer : new CharArrayBuffer(32);
    }

    public static void recycle(CharArrayBuffer buffer) {
        // Once 10 buffers are held, further releases are dropped.
        POOL.release(buffer);
    }

    private CharArrayBufferPool() {
    }
}
