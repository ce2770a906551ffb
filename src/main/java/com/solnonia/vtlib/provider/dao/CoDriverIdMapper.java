package com.solnonia.vtlib.provider.dao;

import com.solnonia.hos.model.IUser;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * Maps a user to its id as text, for joining into the co_drivers column.
 */
final class CoDriverIdMapper extends Lambda<String> implements Function1<IUser, String> {
    public static final CoDriverIdMapper INSTANCE = new CoDriverIdMapper();

    CoDriverIdMapper() {
        super(1);
    }

    @Override
    public final String invoke(IUser it) {
        return String.valueOf(it.getId());
    }
}
