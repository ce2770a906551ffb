/*
 * Maps a user to their display name, as a stateless shared function. The daily log joins these
 * names with commas to fill the co-driver name field.
 */
package com.solnonia.vtlib.form.dailylog;

import com.solnonia.hos.model.IUser;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class CoDriverNameSelector extends Lambda<String> implements Function1<IUser, String> {
    public static final CoDriverNameSelector INSTANCE
            = new CoDriverNameSelector();

    CoDriverNameSelector() {
        super(1);
    }

    @Override
    public final String invoke(IUser it) {
        return it.getDisplayName();
    }
}
