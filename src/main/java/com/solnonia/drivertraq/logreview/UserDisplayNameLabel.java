/*
 * Maps an IUser to its display name. populateSummary uses it to join the daily's co-driver history
 * with ", " into the co-driver name field.
 */
package com.solnonia.drivertraq.logreview;

import com.solnonia.hos.model.IUser;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class UserDisplayNameLabel extends Lambda<String> implements kotlin.jvm.functions.Function1<IUser, String> {
    public static final UserDisplayNameLabel INSTANCE = new UserDisplayNameLabel();

    UserDisplayNameLabel() {
        super(1);
    }

    @Override
    public final String invoke(IUser it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it.getDisplayName();
    }
}
