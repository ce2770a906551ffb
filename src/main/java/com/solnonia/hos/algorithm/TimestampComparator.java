/*
 * Orders history records by timestamp, newest first, for the per-UUID sets.
 */
package com.solnonia.hos.algorithm;

import com.solnonia.hos.model.IDriverHistory;

import java.util.Comparator;

final class TimestampComparator<T> implements Comparator {
    public static final TimestampComparator INSTANCE = new TimestampComparator<>();

    @Override
    public int compare(Object o1, Object o2) {
        return compareByTimestamp((IDriverHistory) o1, (IDriverHistory) o2);
    }

    public final int compareByTimestamp(IDriverHistory o1, IDriverHistory o2) {
        // Swapped arguments give descending order; equal timestamps return 0, so a TreeSet keeps
        // only one of them.
        return o2.getTimestamp().compareTo(o1.getTimestamp());
    }

    TimestampComparator() {
    }
}
