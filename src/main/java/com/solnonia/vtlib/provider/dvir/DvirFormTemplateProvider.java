/*
 * Specializes the form helper to templates. Each sync query passes isTemplate true and a null
 * user, so templates are selected across all users, and queryByUserId ignores its argument and
 * returns every active template.
 */
package com.solnonia.vtlib.provider.dvir;

import android.content.Context;

import com.solnonia.vtlib.model.impl.DvirForm;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class DvirFormTemplateProvider extends DvirFormDbHelper {

    public DvirFormTemplateProvider(Context context, DvirAreaDbHelper dvirAreaDbHelper, DvirFormMediaDbHelper dvirFormMediaDbHelper) {
        super(context, dvirAreaDbHelper, dvirFormMediaDbHelper);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(dvirAreaDbHelper, "dvirAreaDbHelper");
        Intrinsics.checkParameterIsNotNull(dvirFormMediaDbHelper, "dvirFormMediaDbHelper");
    }

    @Override
    public List<DvirForm> queryByUserId(long userId) {
        return getActiveForms();
    }

    @Override
    public List<DvirForm> queryDirtyUnsynced(Long userId) {
        // A null userId drops the user_id filter even when the column exists.
        return getUnsentForms(null, true);
    }

    @Override
    public List<DvirForm> queryDirtyByUser(Long userId) {
        return getUpdatedForms(null, true);
    }

    @Override
    public List<DvirForm> queryDeletedByUser(Long userId) {
        return getDeletedForms(null, true);
    }
}
