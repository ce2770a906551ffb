package com.solnonia.drivertraq.logreview;

import com.solnonia.hos.model.IUser;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Gives a co-driver's e-mail, their ID, used in the co-driver id field.
 */
final class UserNameLabel extends Lambda<String> implements kotlin.jvm.functions.Function1<IUser, String> {
    public static final UserNameLabel INSTANCE = new UserNameLabel();

    UserNameLabel() {
        super(1);
    }

    @Override
    public final String invoke(IUser it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return it.getEmail();
    }
}
