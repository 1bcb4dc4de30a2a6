package com.ss.android.article.base.feature.app.cache;

import com.ss.android.article.base.feature.model.CellRef;

import java.util.Comparator;

/**
 * Sorts feed cells newest first. sortType 0 orders by behotTime, 1 by the sort value (a favorite's time, in groupId), and anything else
 * falls back to behotTime.
 */
public final class FeedItemComparator implements Comparator {

    private int sortType;

    public FeedItemComparator(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        CellRef cellRef1 = (CellRef)lhs;
        CellRef cellRef2 = (CellRef)rhs;
        long key1 = cellRef1.behotTime;
        long key2 = cellRef2.behotTime;
        long groupId1 = cellRef1.groupId;
        long groupId2 = cellRef2.groupId;

        switch (sortType) {
            case 0:
                key1 = cellRef1.behotTime;
                key2 = cellRef2.behotTime;
                break;
            case 1:
                key1 = cellRef1.groupId;
                key2 = cellRef2.groupId;
                break;
            default:
                break;
        }

        // descending by key, ties descending by group id
        if (key1 > key2) {
            return -1;
        }
        if (key1 < key2) {
            return 1;
        }
        // Ordering by group id on ties gives a total order, so equal keys still sort the same way
        // on every run.
        if (groupId1 > groupId2) {
            return -1;
        }
        if (groupId1 < groupId2) {
            return 1;
        }
        return 0;
    }
}
