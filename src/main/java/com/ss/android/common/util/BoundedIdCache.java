/*
 * Keeps at most maxSize IdEntry values ordered by timestamp, and holds each key at most once:
 * adding a key already present replaces it, and adding a new key at capacity first evicts the
 * entry with the earliest timestamp. Because the TreeMap is ordered by timestamp rather than key,
 * lookups scan every stored entry and compare keys. serialize writes the entries in timestamp
 * order, and restore feeds such a string back through addEntry, so the same bound and key rule
 * apply. All public methods synchronize on the instance.
 */
package com.ss.android.common.util;


import com.bytedance.common.utility.Logger;

import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public final class BoundedIdCache {
    private final int maxSize;
    // Ordered by timestamp so that the oldest entry is evicted first
    private final TreeMap<IdEntry, IdEntry> entries = new TreeMap(new Comparator() {
        @Override // java.util.Comparator
        public final int compare(Object lhs, Object rhs) {
            IdEntry first = (IdEntry) lhs;
            IdEntry second = (IdEntry) rhs;
            if (first == null) {
                return 1;
            }
            if (second == null) {
                return -1;
            }
            if (first.equals(second)) {
                return 0;
            }
            return first.timestamp > second.timestamp ? 1 : -1;
        }
    });

    /**
     * Identity is the key alone, so two entries with the same key but different timestamps are
     * equal and hash alike.
     */
    public static final class IdEntry {
        public Long key;
        public long timestamp;

        @Override
        public final boolean equals(Object obj) {
            return !(obj instanceof IdEntry) || obj == null ? super.equals(obj) : this.key.equals(((IdEntry) obj).key);
        }

        @Override
        public final int hashCode() {
            return this.key.hashCode();
        }

        @Override
        public final String toString() {
            // Produces the "key|timestamp" form that restore parses back, for example "42|1000".
            return this.key + "|" + String.valueOf(this.timestamp);
        }
    }

    public BoundedIdCache(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Scans linearly with key equality and returns the stored instance, which carries the stored
     * timestamp, or null. TreeMap.get cannot be used here, because it navigates by the probe's
     * timestamp, and a probe with a different timestamp would not be found.
     */
    private IdEntry findStored(IdEntry idEntry) {
        for (IdEntry stored : this.entries.keySet()) {
            if (idEntry.equals(stored)) {
                return stored;
            }
        }
        return null;
    }

    public final synchronized boolean contains(IdEntry idEntry) {
        boolean found = false;
        if (idEntry != null) {
            found = findStored(idEntry) != null;
        }
        return found;
    }

    /**
     * Returns the stored entry whose key matches the probe, or null when there is none or the
     * probe is null.
     */
    public final synchronized IdEntry getEntry(IdEntry idEntry) {
        IdEntry stored = null;
        if (idEntry == null) {
            idEntry = null;
        } else {
            try {
                stored = findStored(idEntry);
                if (Logger.debug() && stored != null) {
                    new StringBuilder("getId : ").append(stored.toString());
                }
                idEntry = stored;
            } catch (Exception e) {
                e.printStackTrace();
                idEntry = stored;
            }
        }
        return idEntry;
    }

    public final synchronized void addEntry(IdEntry idEntry) {
        if (idEntry != null) {
            try {
                if (Logger.debug()) {
                    new StringBuilder("addId : ").append(idEntry.toString());
                }
                if (Logger.debug()) {
                    serialize();
                }
                // Eviction happens only for a genuinely new key. For example, with maxSize 2 and
                // {a@1, b@2}, adding c@3 drops a and leaves {b@2, c@3}.
                if (this.entries.size() >= this.maxSize && !contains(idEntry)) {
                    if (Logger.debug()) {
                        new StringBuilder("removeId : ").append(this.entries.get(this.entries.firstKey()).toString());
                    }
                    this.entries.remove(this.entries.firstKey());
                }
                // An existing key is removed and reinserted so that it moves to its new timestamp
                // position. Continuing the example, adding b@5 gives {c@3, b@5}.
                if (contains(idEntry)) {
                    if (Logger.debug()) {
                        new StringBuilder("removeId : ").append(getEntry(idEntry).toString());
                    }
                    // Removing the stored instance rather than the argument lets the tree locate
                    // the entry by its old timestamp.
                    this.entries.remove(findStored(idEntry));
                }
                this.entries.put(idEntry, idEntry);
                if (Logger.debug()) {
                    serialize();
                }
                if (Logger.debug()) {
                    new StringBuilder("Ids size : ").append(this.entries.size());
                }
            } catch (Exception e) {
                // Any exception is printed and swallowed, leaving the map in whatever state it had
                // reached.
                e.printStackTrace();
            }
        }
    }

    /**
     * Joins the entries in timestamp order with '@' between them and none after the last. For
     * example, 7|100 and 9|200 give "7|100@9|200". An empty map gives "", and so does any
     * Throwable.
     */
    public final synchronized String serialize() {
        try {
            StringBuilder sb = new StringBuilder();
            Set<Map.Entry<IdEntry, IdEntry>> entrySet = this.entries.entrySet();
            int i = 0;
            Iterator<Map.Entry<IdEntry, IdEntry>> it = entrySet.iterator();
            while (it.hasNext()) {
                IdEntry value = it.next().getValue();
                if (value != null) {
                    if (i != entrySet.size() - 1) {
                        sb.append(value.toString()).append("@");
                    } else {
                        sb.append(value.toString());
                    }
                    i++;
                }
            }
            return sb.toString();
        } catch (Throwable th) {
            th.printStackTrace();
            return "";
        }
    }

    public final synchronized void restore(String serialized) {
        // Input rejected by AppHelpers.isEmpty leaves the current entries untouched. Any other
        // input clears them first.
        if (!AppHelpers.isEmpty(serialized)) {
            try {
                this.entries.clear();
                String[] parts = serialized.split("@");
                if (parts != null) {
                    for (String part : parts) {
                        IdEntry idEntry = new IdEntry();
                        if (part != null) {
                            String[] fields = part.split("\\|");
                            // A part that does not parts into exactly two fields is still added,
                            // with key left null.
                            if (fields != null && fields.length == 2) {
                                idEntry.key = Long.valueOf(fields[0]);
                                idEntry.timestamp = Long.valueOf(fields[1]).longValue();
                            }
                        }
                        // Each part goes through addEntry, so duplicate keys collapse and parts
                        // beyond maxSize push out earlier timestamps. A non-numeric field makes
                        // Long.valueOf throw, which ends the loop at the catch below and keeps the
                        // entries added so far.
                        addEntry(idEntry);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
