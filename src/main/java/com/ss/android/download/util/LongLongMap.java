/*
 * Maps long keys to long values and finds a key by binary search over the first size slots of the
 * key array. put overwrites an existing key or shifts later entries right to make room, growing
 * both arrays together when full; remove shifts them left. get returns 0 for a missing key, so it
 * cannot tell a missing key from a stored 0.
 */
package com.ss.android.download.util;

import com.ss.android.common.util.AppHelpers;

// Keeps keys sorted in one array and their values at the same positions in another.
public final class LongLongMap implements Cloneable {
    public long[] keys;
    /**
     * Count of live entries; slots at or past size hold leftovers and are never read.
     */
    public int size;
    public long[] values;

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return deepCopy();
    }

    public LongLongMap() {
        this((byte) 0);
    }

    private LongLongMap(byte unused) {
        int initialSize = AppHelpers.idealLongArraySize(10);
        this.keys = new long[initialSize];
        this.values = new long[initialSize];
        this.size = 0;
    }

    /**
     * super.clone copies size, and both arrays are cloned so the copy and the original never share
     * storage; since the class is Cloneable, the catch is not reached.
     */
    private LongLongMap deepCopy() {
        LongLongMap copy = null;
        try {
            copy = (LongLongMap) super.clone();
            copy.keys = this.keys.clone();
            copy.values = this.values.clone();
        } catch (CloneNotSupportedException e) {
        }
        return copy;
    }

    public final long get(long key) {
        int pos = AppHelpers.binarySearch(this.keys, this.size, key);
        return pos < 0 ? 0 : this.values[pos];
    }

    public final void remove(long key) {
        int pos = AppHelpers.binarySearch(this.keys, this.size, key);
        if (pos >= 0) {
            // Closes the gap: with size 4 and pos 1, the entries at 2 and 3 move to 1 and 2.
            System.arraycopy(this.keys, pos + 1, this.keys, pos, this.size - (pos + 1));
            System.arraycopy(this.values, pos + 1, this.values, pos, this.size - (pos + 1));
            this.size--;
        }
    }

    public final void put(long key, long value) {
        int pos = AppHelpers.binarySearch(this.keys, this.size, key);
        if (pos >= 0) {
            this.values[pos] = value;
            return;
        }
        // A negative result encodes the insertion point as its complement.
        int i = ~pos;
        if (this.size >= this.keys.length) {
            int newSize = AppHelpers.idealLongArraySize(this.size + 1);
            long[] nkeys = new long[newSize];
            long[] nvalues = new long[newSize];
            System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
            System.arraycopy(this.values, 0, nvalues, 0, this.values.length);
            this.keys = nkeys;
            this.values = nvalues;
        }
        // With keys {2,5,9} and put(7), the search gives ~2, so 9 moves to slot 3 and 7 fills slot
        // 2.
        if (this.size - i != 0) {
            System.arraycopy(this.keys, i, this.keys, i + 1, this.size - i);
            System.arraycopy(this.values, i, this.values, i + 1, this.size - i);
        }
        this.keys[i] = key;
        this.values[i] = value;
        this.size++;
    }

    @Override
    public final String toString() {
        if (this.size <= 0) {
            return "{}";
        }
        StringBuilder buffer = new StringBuilder(this.size * 28);
        buffer.append('{');
        for (int i = 0; i < this.size; i++) {
            if (i > 0) {
                buffer.append(", ");
            }
            buffer.append(this.keys[i]);
            buffer.append('=');
            buffer.append(this.values[i]);
        }
        buffer.append('}');
        return buffer.toString();
    }
}
