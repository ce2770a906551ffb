/*
 * Specializes the form helper to user forms. queryByUserId returns one user's forms that are not
 * being deleted, and each sync query passes isTemplate false with the caller's userId.
 */
package com.solnonia.vtlib.provider.dvir;

import android.content.Context;

import com.solnonia.vtlib.model.impl.DvirForm;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class DvirFormUserProvider extends DvirFormDbHelper {

    public DvirFormUserProvider(Context context, DvirAreaDbHelper dvirAreaDbHelper, DvirFormMediaDbHelper dvirFormMediaDbHelper) {
        super(context, dvirAreaDbHelper, dvirFormMediaDbHelper);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(dvirAreaDbHelper, "dvirAreaDbHelper");
        Intrinsics.checkParameterIsNotNull(dvirFormMediaDbHelper, "dvirFormMediaDbHelper");
    }

    @Override
    public List<DvirForm> queryByUserId(long userId) {
        return getFormsForUser(userId);
    }

    @Override
    public List<DvirForm> queryDirtyUnsynced(Long userId) {
        // A null userId drops the user filter, so dirty unsynced forms of all users are returned.
        return getUnsentForms(userId, false);
    }

    @Override
    public List<DvirForm> queryDirtyByUser(Long userId) {
        return getUpdatedForms(userId, false);
    }

    @Override
    public List<DvirForm> queryDeletedByUser(Long userId) {
        return getDeletedForms(userId, false);
    }
}
