package com.solnonia.drivertraq.logreview;

import com.solnonia.hos.model.IUser;

import kotlin.f.b.l;
import kotlin.f.b.m;

/**
 * Gives a co-driver's username, used in the co-driver id field.
 */
final class UserNameLabel extends m<String> implements kotlin.f.a.b_2<IUser, String> {
    public static final UserNameLabel INSTANCE = new UserNameLabel();

    UserNameLabel() {
        super(1);
    }

    @Override
    public final String a(IUser it) {
        l.b(it, "it");
        return it.getUsername();
    }
}
