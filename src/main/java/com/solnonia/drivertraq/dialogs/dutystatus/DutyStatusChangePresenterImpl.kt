package com.solnonia.drivertraq.dialogs.dutystatus

import com.solnonia.vtlib.di.component.AppComponent
import com.solnonia.vtlib.driverhistory.EventFactory

/**
 * The duty status change presenter under the name the dialog factories build.
 */
class DutyStatusChangePresenterImpl(dutyStatusChangeView: DutyStatusChangeContract.DutyStatusChangeView,
                                    model: DutyStatusChangeModel,
                                    eventFactory: EventFactory,
                                    appComponent: AppComponent) : DutyStatusChangePresenter(dutyStatusChangeView, model, eventFactory, appComponent)
