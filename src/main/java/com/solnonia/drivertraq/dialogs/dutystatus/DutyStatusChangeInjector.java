/*
 * Static helpers that set a DutyStatusChangeDialog's presenter and model fields directly, each
 * replacing whatever value that field held before.
 */
package com.solnonia.drivertraq.dialogs.dutystatus;

public final class DutyStatusChangeInjector {

    public static void injectPresenter(DutyStatusChangeDialog instance, DutyStatusChangeContract.DutyStatusChangePresenter dutyStatusChangePresenter) {
        instance.dutyStatusChangePresenter = dutyStatusChangePresenter;
    }

    public static void injectModel(DutyStatusChangeDialog instance, DutyStatusChangeModel model) {
        instance.model = model;
    }
}
