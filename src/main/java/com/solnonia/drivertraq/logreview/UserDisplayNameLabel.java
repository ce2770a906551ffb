package com.solnonia.drivertraq.logreview;

import com.solnonia.hos.model.IUser;

import kotlin.f.b.l;
import kotlin.f.b.m;

/**
 * Gives a co-driver's display name, used in the co-driver name field.
 */
final class UserDisplayNameLabel extends m<String> implements kotlin.f.a.b_2<IUser, String> {
    public static final UserDisplayNameLabel INSTANCE = new UserDisplayNameLabel();

    UserDisplayNameLabel() {
        super(1);
    }

    @Override
    public final String a(IUser it) {
        l.b(it, "it");
        return it.getDisplayName();
    }
}
