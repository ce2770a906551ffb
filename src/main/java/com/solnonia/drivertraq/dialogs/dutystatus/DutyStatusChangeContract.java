package com.solnonia.drivertraq.dialogs.dutystatus;

/**
 * Contract between the duty status change dialog and its presenter; the presenter drives the view
 * only through these calls.
 */
public interface DutyStatusChangeContract {

    interface DutyStatusChangePresenter {
        void submitDutyStatusChange();
    }

    interface DutyStatusChangeView {
        void dismissDialog();
        void showLoading();
        void hideLoading();
        void showError(String errorMessage);
        void showDefaultValues();
    }

    /** The presenter as the dependency graph names it. */
    interface Presenter extends DutyStatusChangePresenter {
    }

    /** The view as the dependency graph names it; DutyStatusChangeDialog implements it. */
    interface View extends DutyStatusChangeView {
    }
}
