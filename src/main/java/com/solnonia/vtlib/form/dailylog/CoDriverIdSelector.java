/*
 * Maps a user to their email address, as a stateless shared function. The daily log joins these
 * addresses with commas to fill the co-driver ID field.
 */
package com.solnonia.vtlib.form.dailylog;

import com.solnonia.hos.model.IUser;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class CoDriverIdSelector extends Lambda<String> implements Function1<IUser, String> {
    public static final CoDriverIdSelector INSTANCE
            = new CoDriverIdSelector();

    CoDriverIdSelector() {
        super(1);
    }

    @Override
    public final String invoke(IUser it) {
        return it.getEmail();
    }
}
