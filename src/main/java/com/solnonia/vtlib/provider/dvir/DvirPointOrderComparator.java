/*
 * Orders DVIR points by ascending index; any element that is not a DvirPoint fails at the cast.
 */
package com.solnonia.vtlib.provider.dvir;

import com.solnonia.vtlib.model.impl.DvirPoint;

import java.util.Comparator;

/**
 * Orders DvirPoints by index.
 */
public final class DvirPointOrderComparator<T> implements Comparator<T> {
    @Override
    public final int compare(T a, T b) {
        return kotlin.comparisons.ComparisonsKt.compareValues((Comparable)((DvirPoint)a).getIndex(), (Comparable)((DvirPoint)b).getIndex());
    }
}
