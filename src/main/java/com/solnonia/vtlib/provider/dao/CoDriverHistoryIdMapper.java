package com.solnonia.vtlib.provider.dao;

import com.solnonia.hos.model.IUser;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Maps a user to its id as text, for joining into the co_driver_history column.
 */
final class CoDriverHistoryIdMapper extends Lambda<String> implements Function1<IUser, String> {
    public static final CoDriverHistoryIdMapper INSTANCE = new CoDriverHistoryIdMapper();

    CoDriverHistoryIdMapper() {
        super(1);
    }

    @Override
    public final String invoke(IUser it) {
        return String.valueOf(it.getId());
    }
}
