/*
 * Answers, for one driver daily and the country it is judged under, which hours-of-service
 * exemptions and cycle variants apply. Each query reads the daily's exception set, cargo or cycles
 * afresh on every call, so nothing is cached and answers follow later changes to the daily. Many
 * checks depend on the country: USA-only flags return false outside the USA and Canada-only flags
 * return false outside Canada, while a few cycle checks ignore the country entirely. Several
 * answers build on others, such as the break and emergency checks calling the short-haul and
 * not-CMV checks, and the local exemption also asks an account property reader taken from the
 * running application.
 */
package com.solnonia.hos.exemptions;

import kotlin.jvm.internal.Intrinsics;
import com.solnonia.hos.model.IDriverDaily;
import com.solnonia.hos.model.impl.Cargo;
import com.solnonia.hos.model.impl.Country;
import com.solnonia.hos.model.impl.Cycle;
import com.solnonia.hos.model.impl.HosException;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.util.AccountPropertyReader;

import java.util.EnumSet;

import org.joda.time.Duration;
import org.joda.time.ReadableDuration;

public final class HosExemptions {
    /**
     * The daily whose exception set, cargo and cycles every query reads; it is held by reference,
     * so later edits to it change the answers.
     */
    private final IDriverDaily daily;
    /**
     * Jurisdiction that decides which flags count; e.g. Canada reads CanAdverseDrivingConditions
     * where every other country reads AdverseDrivingConditions.
     */
    private final Country country;
    private final AccountPropertyReader accountPropertyUtil;

    public HosExemptions(IDriverDaily daily, Country country) {
        Intrinsics.checkParameterIsNotNull(daily, "daily");
        Intrinsics.checkParameterIsNotNull(country, "country");
        this.daily = daily;
        this.country = country;
        // The reader is fetched once per instance from the application singleton, so construction
        // depends on VtApplication.Companion.getInstance() returning an application whose
        // component is already built.
        AccountPropertyReader propertyReader = VtApplication.Companion.getInstance().getAppComponent().getAccountPropertyReader();
        Intrinsics.checkExpressionValueIsNotNull(propertyReader, "appComponent.accountPropertyUtil");
        this.accountPropertyUtil = propertyReader;
    }

    /**
     * True only for USA dailies carrying property cargo that also hold DrivingWindow16Hour;
     * passenger cargo or another country gives false.
     */
    public final boolean isPropertyDrivingWindow16Hour() {
        if (this.country != Country.USA) {
            return false;
        } else {
            EnumSet<HosException> exceptions = this.daily.getExceptions();
            return this.daily.getCargo() == Cargo.PROPERTY && exceptions.contains(HosException.DrivingWindow16Hour);
        }
    }

    public final boolean isAdverseDrivingConditions() {
        EnumSet<HosException> exceptions = this.daily.getExceptions();
        boolean adverse;
        // Canada and other countries read different flags, so a daily holding only the US flag
        // reports false when evaluated under Canada.
        if (this.country == Country.Canada) {
            adverse = exceptions.contains(HosException.CanAdverseDrivingConditions);
        } else {
            adverse = exceptions.contains(HosException.AdverseDrivingConditions);
        }

        return adverse;
    }

    public final boolean isEmergencyExempt() {
        EnumSet<HosException> exceptions = this.daily.getExceptions();
        // For Canada, an emergency flag or a local no-log flag is enough; elsewhere any one of six
        // conditions is enough, including the derived not-CMV and short-haul checks, which are
        // USA-only and so add nothing for other non-Canadian countries.
        return this.country == Country.Canada
                ? exceptions.contains(HosException.CanEmergencyConditions) || exceptions.contains(HosException.CanLocalNoLog)
                : exceptions.contains(HosException.DriverSalesPerson) || exceptions.contains(HosException.EmergencyConditions)
                || this.isNotCmv() || this.isShortHaulExempt() || exceptions.contains(HosException.StateOfEmergency)
                || exceptions.contains(HosException.UtilityServiceVehicle);
    }

    public final boolean isAsphaltThirtyMinBreak() {
        if (this.country != Country.USA) {
            return false;
        } else {
            EnumSet<HosException> exceptions = this.daily.getExceptions();
            return exceptions.contains(HosException.Asphalt30MinOnDutyBreak);
        }
    }

    public final boolean isHazMatAttendanceBreak() {
        if (this.country != Country.USA) {
            return false;
        } else {
            EnumSet<HosException> exceptions = this.daily.getExceptions();
            return exceptions.contains(HosException.HazMatInAttendanceBreak);
        }
    }

    /**
     * Gives the same result as isAsphaltThirtyMinBreak, written as one expression.
     */
    public final boolean isAsphaltExemption() {
        return this.country == Country.USA && this.daily.getExceptions().contains(HosException.Asphalt30MinOnDutyBreak);
    }

    public final boolean isHazMatExemption() {
        // Gives the same result as isHazMatAttendanceBreak, written as one expression.
        return this.country == Country.USA && this.daily.getExceptions().contains(HosException.HazMatInAttendanceBreak);
    }

    /**
     * True when the 30-minute break clock applies (UsaBreakDriveHoursRule then uses the
     * calculator's break span), i.e. when the break is required.
     */
    public final boolean isExemptFromBreakRequirement() {
        return isBreakRequired();
    }

    public final boolean isHiRail() {
        if (this.country != Country.USA) {
            return false;
        } else {
            EnumSet<HosException> exceptions = this.daily.getExceptions();
            return exceptions.contains(HosException.HiRail);
        }
    }

    public final boolean isLocalOrNoLogExempt() {
        EnumSet<HosException> exceptions = this.daily.getExceptions();
        boolean shortHaulNotLogged;
        // Short-haul counts toward this exemption only when the account reader reports that
        // short-haul logging is not disabled; with it disabled, only not-CMV can make a US daily
        // exempt here.
        if (this.isShortHaulExempt() && !this.accountPropertyUtil.isShorthaulLoggingDisabled()) {
            shortHaulNotLogged = true;
        } else {
            shortHaulNotLogged = false;
        }

        boolean exempt;
        // Canada ignores the short-haul and not-CMV path and relies only on CanLocalNoLog; a
        // country that is neither Canada nor the USA gets false from both helpers.
        if (this.country == Country.Canada) {
            exempt = exceptions.contains(HosException.CanLocalNoLog);
        } else {
            exempt = shortHaulNotLogged || this.isNotCmv();
        }

        return exempt;
    }

    /**
     * Private helper used by the emergency, local and break checks; it is false outside the USA.
     */
    private final boolean isNotCmv() {
        if (this.country != Country.USA) {
            return false;
        } else {
            EnumSet<HosException> exceptions = this.daily.getExceptions();
            return exceptions.contains(HosException.NotCmv);
        }
    }

    public final boolean isShortHaulExempt() {
        if (this.country != Country.USA) {
            return false;
        } else {
            EnumSet<HosException> exceptions = this.daily.getExceptions();
            // Either short-haul flag counts, ShortHaulNoLog or ShortHaulReadyMixed.
            return exceptions.contains(HosException.ShortHaulNoLog) || exceptions.contains(HosException.ShortHaulReadyMixed);
        }
    }

    public final boolean isShortHaulNoLogOnly() {
        if (this.country != Country.USA) {
            return false;
        } else {
            EnumSet<HosException> exceptions = this.daily.getExceptions();
            // Narrower than isShortHaulExempt: a daily holding both flags gives false here but
            // true there.
            return exceptions.contains(HosException.ShortHaulNoLog) && !exceptions.contains(HosException.ShortHaulReadyMixed);
        }
    }

    public final boolean isShortHaul12HourNoBreak() {
        return this.country == Country.USA && this.daily.getExceptions().contains(HosException.ShortHaul12HourNoBreak);
    }

    public final boolean isOilFieldOperations() {
        if (this.country != Country.USA) {
            return false;
        } else {
            EnumSet<HosException> exceptions = this.daily.getExceptions();
            // The flag alone is not enough; the secondary cycle must be US70hr8days,
            // Texas70hr7days or NorthDakota70hr7days, so a flagged daily on US60hr7days gives
            // false.
            return exceptions.contains(HosException.OilFieldOperations) && (this.daily.getSecondaryCycle() == Cycle.US70hr8days || this.daily.getSecondaryCycle() == Cycle.Texas70hr7days || this.daily.getSecondaryCycle() == Cycle.NorthDakota70hr7days);
        }
    }

    public final boolean hasTwentyFourHourRestart() {
        if (this.country != Country.USA) {
            return false;
        } else {
            EnumSet<HosException> exceptions = this.daily.getExceptions();
            return exceptions.contains(HosException.TwentyFourHourRestart);
        }
    }

    // True when no break exemption applies and the USA limits demand a break
    public final boolean isBreakRequired() {
        // Canada and passenger cargo never need the break. Otherwise any listed exception flag, a
        // short-haul or not-CMV daily, or a USA weekly drive limit of zero or less turns the
        // requirement off; e.g. a property daily with no exceptions and a 70-hour weekly limit
        // gives true. The USA limits are read even when the country is neither Canada nor the USA.
        if (this.country != Country.Canada && this.daily.getCargo() != Cargo.PASSENGER) {
            EnumSet<HosException> exceptions = this.daily.getExceptions();
            return !exceptions.contains(HosException.Agricultural) && !exceptions.contains(HosException.EmergencyConditions) && !exceptions.contains(HosException.OversizeLoads) && !exceptions.contains(HosException.PetroleumNoBreak) && !exceptions.contains(HosException.ShortHaulNoBreak) && !exceptions.contains(HosException.ShortHaul12HourNoBreak) && !this.isShortHaulExempt() && !this.isNotCmv() && !exceptions.contains(HosException.StateOfEmergency) && !exceptions.contains(HosException.TransportOfBeesOrLivestock) && !exceptions.contains(HosException.UtilityServiceVehicle) && this.daily.getDriveLimits(Country.USA).getWeeklyLimit().isLongerThan((ReadableDuration) Duration.ZERO);
        } else {
            return false;
        }
    }

    public final boolean isCycleResetExempt() {
        // Not gated on country, so a Canadian daily carrying this flag also reports true.
        return this.daily.getExceptions().contains(HosException.CycleReset2RestPeriods1amTo5am);
    }

    public final boolean isCaliforniaTankDriver() {
        if (this.country != Country.USA) {
            return false;
        } else {
            // Needs both the flag and the California80hr8days secondary cycle.
            return this.daily.getExceptions().contains(HosException.CaliforniaTankDriver) && this.daily.getSecondaryCycle() == Cycle.California80hr8days;
        }
    }

    public final boolean isMichiganSeasonalConstruction() {
        if (this.country != Country.USA) {
            return false;
        } else {
            EnumSet<HosException> exceptions = this.daily.getExceptions();
            // Needs the flag plus one of the two Michigan secondary cycles.
            return exceptions.contains(HosException.MichiganSeasonalConstruction) && (this.daily.getSecondaryCycle() == Cycle.Michigan60hr7days || this.daily.getSecondaryCycle() == Cycle.Michigan70hr8days);
        }
    }

    // Maps state cycles to the matching federal US cycle
    public final Cycle normalizeCycle(Cycle currentCycle) {
        Intrinsics.checkParameterIsNotNull(currentCycle, "currentCycle");
        Cycle normalized;
        // Each seven-day state cycle maps to US60hr7days and each eight-day state cycle to
        // US70hr8days, whatever its hour total; e.g. Texas70hr7days yields US60hr7days and
        // California80hr8days yields US70hr8days.
        switch (currentCycle) {
            case Alabama60hr7days:
            case Florida70hr7days:
            case Illinois60hr7days:
            case Maryland70hr7days:
            case Massachusetts60hr7days:
            case Michigan60hr7days:
            case NewHampshire60hr7days:
            case NewYork60hr7days:
            case NorthCarolina70hr7days:
            case NorthDakota70hr7days:
            case Pennsylvania60hr7days:
            case SouthCarolina70hr7days:
            case Tennessee60hr7days:
            case Texas70hr7days:
            case Vermont60hr7days:
            case Virginia70hr7days:
            case Wisconsin70hr7days:
                normalized = Cycle.US60hr7days;
                break;
            case Alabama70hr8days:
            case California80hr8days:
            case Florida80hr8days:
            case Illinois70hr8days:
            case Maryland80hr8days:
            case Massachusetts70hr8days:
            case Michigan70hr8days:
            case NewHampshire70hr8days:
            case NewYork70hr8days:
            case NorthCarolina80hr8days:
            case Pennsylvania70hr8days:
            case SouthCarolina80hr8days:
            case Tennessee70hr8days:
            case Vermont70hr8days:
            case Virginia80hr8days:
            case Wisconsin80hr8days:
                normalized = Cycle.US70hr8days;
                break;
            default:
                // Federal, Canadian and any unlisted cycle, Alberta included, is returned
                // unchanged.
                normalized = currentCycle;
        }

        return normalized;
    }

    public final boolean isCanadaSevenDayCycle() {
        // Reads the daily's own cycle rather than getCycleFor(country) and does not check the
        // country; the same holds for the other two Canadian cycle checks below.
        return this.daily.getCycle() == Cycle.Can70hr7daysSouth || this.daily.getCycle() == Cycle.Can80hr7daysNorth;
    }

    public final boolean isCanadaOneTwentyHourCycle() {
        return this.daily.getCycle() == Cycle.Can120hr14daysSouth || this.daily.getCycle() == Cycle.Can120hr14daysNorth;
    }

    public final boolean hasCanOilWellServicePermit() {
        if (this.country != Country.Canada) {
            return false;
        } else {
            EnumSet<HosException> exceptions = this.daily.getExceptions();
            return exceptions.contains(HosException.CanOilWellServicePermit);
        }
    }

    public final boolean hasCanSpecialPermit() {
        if (this.country != Country.Canada) {
            return false;
        } else {
            EnumSet<HosException> exceptions = this.daily.getExceptions();
            return exceptions.contains(HosException.CanSpecialPermit);
        }
    }

    public final boolean hasCanadaDailyRecord() {
        if (this.country != Country.Canada) {
            return false;
        } else {
            // A non-null Canadian off-duty deferral is what this check tests; a null deferral
            // gives false.
            return this.daily.getCanOffDutyDeferral() != null;
        }
    }

    public final boolean hasCanAdverseDrivingConditions() {
        if (this.country != Country.Canada) {
            return false;
        } else {
            EnumSet<HosException> exceptions = this.daily.getExceptions();
            return exceptions.contains(HosException.CanAdverseDrivingConditions);
        }
    }

    public final boolean isCanadaSouthCycle() {
        // Both southern cycles count here, whatever their length.
        return this.daily.getCycle() == Cycle.Can70hr7daysSouth || this.daily.getCycle() == Cycle.Can120hr14daysSouth;
    }

    public final boolean isNotSubjectToCycleLimit() {
        // A US daily holding OilFieldOperations returns true without any cycle being looked up,
        // unlike isOilFieldOperations, which also demands a matching secondary cycle.
        if (Country.USA == this.country && this.daily.getExceptions().contains(HosException.OilFieldOperations)) {
            return true;
        } else {
            Cycle cycle = this.daily.getCycleFor(this.country);

            return cycle != Cycle.Alberta && cycle != Cycle.NorthDakota70hr7days && (Country.Canada != this.country || !this.daily.getExceptions().contains(HosException.CanOilWellServicePermit));
        }
    }
    public final boolean isBreakApplicable() {
        // Gives the same result as isBreakRequired.
        return isBreakRequired();
    }

    // The cycle limit applies unless the cycle is Alberta or North Dakota 70h/7d, or a Canadian
    // daily carries an oil well service permit.
    public final boolean isCycleApplicable() {
        Cycle cycle = this.daily.getCycleFor(this.country);
        return cycle != Cycle.Alberta && cycle != Cycle.NorthDakota70hr7days && !hasCanOilWellServicePermit();
    }

    // Waiting at a well site is a duty status of US oil field operations only.
    public final boolean getAllowsWaitingAtSite() {
        return isOilFieldOperations();
    }

    // A driver exempt from logging records only on and off duty.
    public final boolean getRestrictsDutyStatuses() {
        return isLocalOrNoLogExempt();
    }
}
