/*
 * Maps a history record to its span start; firstEventTimeInRange uses it with mapNotNull, which
 * drops records whose span start is null.
 */
package com.solnonia.vtlib.util;

import com.solnonia.hos.model.IDriverHistory;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.joda.time.DateTime;

final class TimeExtractor extends Lambda<DateTime> implements Function1<IDriverHistory, DateTime> {
    public static final TimeExtractor INSTANCE = new TimeExtractor();

    TimeExtractor() {
        super(1);
    }

    @Override
    public final DateTime invoke(IDriverHistory history) {
        return history.getSpan().getStart();
    }
}
