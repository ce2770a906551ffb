/*
 * Presenter for the country/cycle dialog, backed by the session's user preferences. attachView
 * must be called first, since onCountryChanged and onCancel use the stored view; it shows the
 * saved country and preselects the saved USA and Canada cycles. saveSelection writes only what
 * changed: a new country is stored and recorded as a country-change event, a new cycle is stored,
 * and either change refreshes the driver's daily data.
 */
package com.solnonia.drivertraq.dialogs.countrycycle;

import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.vtlib.driverhistory.EventFactory;
import com.solnonia.vtlib.events.VbusDataEvent;
import com.solnonia.vtlib.model.IUserPreferenceUtil;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.VbusData;
import com.solnonia.vtlib.util.DriverDailyManager;

import org.greenrobot.eventbus.EventBus;
import org.joda.time.DateTime;

public class CountryCycleSelectorPresenter implements CountryCycleContract.Presenter {
    private final IUserPreferenceUtil preferenceUtil;
    private final IUserSession userSession;
    private final DriverDailyManager driverDailyUtil;
    private final EventBus eventBus;
    private final EventFactory eventFactory;
    public CountryCycleContract.View view;

    public CountryCycleSelectorPresenter(IUserSession userSession, DriverDailyManager driverDailyUtil, EventBus eventBus, EventFactory eventFactory) {
        this.userSession = userSession;
        this.driverDailyUtil = driverDailyUtil;
        this.eventBus = eventBus;
        this.eventFactory = eventFactory;
        // The preference object is read from the session once, here, and reused for every later
        // read and write.
        this.preferenceUtil = this.userSession.getUserPreferences();
    }

    @Override
    public void attachView(CountryCycleContract.View view) {
        this.view = view;
        this.onCountryChanged(this.preferenceUtil.getCountry());
        // The country is shown before the spinners are filled, so the right spinner is visible
        // when its items load.
        this.view.showCycles(this.preferenceUtil.getUsaCycle(), this.preferenceUtil.getCanadaCycle());
    }

    @Override
    public void saveSelection(Country country, Cycle cycle) {
        boolean hosConfigChanged = false;
        if (this.preferenceUtil.getCountry() != country) {
            this.preferenceUtil.setCountry(country);
            hosConfigChanged = true;
            // The event takes the latest sticky vehicle-bus data and the current time; it is built
            // and saved only when the country actually changes.
            VbusData vbusData = eventBus.getStickyEvent(VbusDataEvent.class).getVbusData();
            DateTime now = DateTime.now();
            this.eventFactory.createCountryChangeEvent(this.userSession, vbusData, now, country).save();
        }

        // Compared against the single stored cycle whichever country was picked; e.g. same country
        // with a new cycle only sets the cycle and refreshes, with no event.
        if (this.preferenceUtil.getCycle() != cycle) {
            this.preferenceUtil.setCycle(cycle);
            hosConfigChanged = true;
        }

        if (hosConfigChanged) {
            this.driverDailyUtil.refreshDaily(this.userSession);
        }

    }

    @Override
    public void onCountryChanged(Country country) {
        // Anything other than USA, including null, shows the Canada controls.
        if (country == Country.USA) {
            this.view.showUsa();
        } else {
            this.view.showCanada();
        }

    }

    @Override
    public void onCancel() {
        this.view.cancelDialog();
    }
}
