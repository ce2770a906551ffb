/*
 * Enumerates hours-of-service exemptions, each carrying a display summary, a regulation reference
 * and a longer description, and converts sets of them to and from comma-separated constant names.
 * The Companion holds the operations: parseExceptions and joinExceptions round-trip an EnumSet
 * through text, exceptionsForCycle picks the permitted set for a Cycle, and the without/get
 * methods split a set into US and Canadian members by cloning and filtering against static tables.
 * The static methods near the end only forward to Companion. The five tables are filled in the
 * static block, after every constant exists, and the cycle and split methods read them.
 */
package com.solnonia.hos.model.impl;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

public enum HosException {
    /**
     * Constructor order is summary, regulation, description. getRegulation() is not unique across
     * constants (the three short-haul entries from ShortHaulNoBreak onward all return
     * "395.1(e)(1)"), so identity and serialization go by name().
     */
    StateOfEmergency("State of Emergency", "390.23", "Relief from Driving rules for State of Emergency"),
    AdverseDrivingConditions("Adverse Driving Conditions", "395.1(b)(1)", "2 Hour Driving Extension for Adverse Driving Conditions"),
    EmergencyConditions("Emergency Conditions", "395.1(b)(2)", "Relief from All Driving Rules for Emergency Conditions"),
    DriverSalesPerson("Driver-Salesperson", "395.1(c)", "Driver-salesperson whose total driving time does not exceed 40 hours in any period of 7 consecutive days"),
    OilFieldOperations("Oilfield Operations", "395.1(d)", "Oilfield Operations with 24 hour restart"),
    ShortHaulNoBreak("Short-haul No Break", "395.1(e)(1)", "30 Minute Break Exemption for Short-haul Drivers (14 hour shift)"),
    ShortHaul12HourNoBreak("Short-haul No Break (12 hour shift)", "395.1(e)(1)", "30 Minute Break Exemption for Short-haul Drivers (12 hour shift)"),
    ShortHaulNoLog("Short-haul CDL No Logs", "395.1(e)(1)", "No Logs for CDL Short-haul Drivers operating within 100 air miles (12 hour shift)"),
    ShortHaulReadyMixed("Short-haul Non CDL/Ready-Mixed Concrete", "395.1(e)(2)", "No Logs for Short-haul Asphalt, Ready-Mixed Concrete Drivers, or Non-CDL-Drivers operating within 150 air miles (14 hour shift)"),
    Agricultural("Agricultural Operations", "395.1(k)", "No logs for Agricultural Operations"),
    TwentyFourHourRestart("24 Hour Restart", "395.1(l,m)", "24 Hour Restart for Construction, Groundwater well-drilling"),
    UtilityServiceVehicle("Utility Service Vehicle", "395.1(n)", "Relief from All Driving Rules for Utility Service Vehicles"),
    DrivingWindow16Hour("16 Hour Work Shift", "395.1(o)", "16 Hour Work Shift Once Per Week"),
    HazMatInAttendanceBreak("HazMat In-attendance Break", "395.1(q)", "30 Minute in-attendance break for HazMat drivers"),
    TransportOfBeesOrLivestock("Transport of Commercial Bees, Livestock", "395.1(u,v)", "30 Minute Break Exemption for Commercial Bees and Livestock haulers"),
    Asphalt30MinOnDutyBreak("30 Minute OnDuty Break", "FR Vol83No18", "30 Minute OnDuty break for Asphalt drivers"),
    HiRail("Hi-rail Vehicle", "395.1(w)", "Hi-rail 2 hour travel exclusion"),
    OversizeLoads("Oversize/Overweight Loads", "395.3(a)(3)(ii)", "30 Minute Break Exemption for Oversize/Overweight Loads"),
    PetroleumNoBreak("Petroleum Haulers No Break", "FR Vol83No68", "30 Minute Break Exemption for Petroleum Tank Drivers"),

    /**
     * For these two, getSummary() returns the section text and getRegulation() returns an empty
     * string, because the arguments fill the constructor slots in order. Neither constant, nor
     * MinnesotaSnowExemption, appears in any of the five static tables, so exceptionsForCycle
     * never offers them.
     */
    CycleReset2RestPeriods1amTo5am("395.3(c)(1)", "", "Include Two 1am to 5am Rest Periods for 34-hour Restart"),
    CycleReset168HourRule("395.3(d)", "", "Use 168 Hour Rule for 34-hour Restart"),

    CaliforniaTankDriver("California Tank Drivers", "13 CCR 1212.5(a)", "California flammable tank drivers may drive 10 hours within a work shift"),
    MichiganSeasonalConstruction("Michigan Seasonal Construction", "", "Michigan seasonal construction 70/80 and may drive 12 hours within a 16 hour shift"),
    MinnesotaSnowExemption("Minnesota 2 Hour Snow Rule", "", "Two additional driving hours for weekend snow days with 6 or more inches of accumulation on weekends between Nov 15 and Mar 31"),
    NotCmv("Not-CMV", "", "No Logs for Non Commercial Motor Vehicle"),

    /**
     * The five Can-prefixed constants make up canExceptions. Their summaries can repeat US ones:
     * both EmergencyConditions and CanEmergencyConditions return "Emergency Conditions", so a
     * summary cannot identify a constant.
     */
    CanSpecialPermit("2 Hour Driving Extension Permit", "62", "2 Hour Driving Extension Special Permit"),
    CanOilWellServicePermit("Oil Well Service Permit", "63", "Oil Well Service Permit"),
    CanEmergencyConditions("Emergency Conditions", "76(1)", "Relief from All Driving Rules for Emergency Conditions"),
    CanAdverseDrivingConditions("Adverse Conditions", "76(2,3)", "2 Hour Driving Extension for Adverse Driving Conditions"),
    CanLocalNoLog("No Logs", "81", "No logs for drivers operating within 160km of home terminal");

    private final String summary;
    private final String regulation;
    private final String description;

    HosException(String summary, String regulation, String description) {
        this.summary = summary;
        this.regulation = regulation;
        this.description = description;
    }

    public final String getDescription() {
        return description;
    }

    public final String getRegulation() {
        return regulation;
    }

    public final String getSummary() {
        return summary;
    }

    /**
     * The key is derived from the constant name, e.g. AdverseDrivingConditions gives
     * "AdverseDrivingConditions_desc", so renaming a constant changes its resource keys as well as
     * its serialized form.
     */
    public final String getDescriptionResourceName() {
        return name() + "_desc";
    }

    public final String getSummaryResourceName() {
        return name() + "_summary";
    }

    /**
     * Created during class initialization, ahead of the static block. Its constructor reads no
     * table, so this order causes no problem.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * Public entry used with null by the field above; the marker argument is ignored.
         */
        public Companion(Object marker) {
            this();
        }

        /**
         * Parses the comma-separated constant names written by joinExceptions. Tokens are matched
         * with valueOf, so they are case-sensitive and not trimmed: "Agricultural, HiRail" yields
         * only Agricultural, because " HiRail" has a leading space. Unknown tokens are dropped
         * instead of failing, and duplicates collapse in the EnumSet. Null, or a string with no
         * known names, gives an empty set.
         */
        public final EnumSet<HosException> parseExceptions(String exceptions) {
            EnumSet<HosException> set = EnumSet.noneOf(HosException.class);

            if (exceptions != null) {
                // A limit of 0 places no cap on the number of pieces, and false keeps the
                // delimiter match case-sensitive.
                List<String> list = StringsKt.split(exceptions, new String[]{","}, false, 0);
                List<HosException> hosexceptions = new ArrayList();
                for (String string : list) {
                    HosException hosException = null;
                    try {
                        // valueOf throws IllegalArgumentException for a name that matches no
                        // constant. The catch leaves hosException null, so the token is skipped.
                        hosException = HosException.valueOf(string);
                    } catch (Exception e) {
                        // Unknown names are skipped
                    }
                    if (hosException != null) {
                        hosexceptions.add(hosException);
                    }
                }
                set.addAll(hosexceptions);
            }

            Intrinsics.checkExpressionValueIsNotNull(set, "set");
            return set;
        }

        /**
         * Writes the constant names joined by commas with no spaces, in declaration order because
         * EnumSet iterates that way, e.g. {HiRail, StateOfEmergency} gives
         * "StateOfEmergency,HiRail". The limit of -1 disables truncation, so "..." never appears.
         * The null transform falls back to toString(), which for this enum is the constant name,
         * so parseExceptions reads the result back unchanged. An empty set gives an empty string.
         */
        public final String joinExceptions(EnumSet<HosException> exceptions) {
            Intrinsics.checkParameterIsNotNull(exceptions, "exceptions");
            return CollectionsKt.joinToString(exceptions, ",", "", "", -1, "...", null);
        }

        /**
         * Returns the permitted exceptions for a cycle: the 20-member US table for the federal and
         * most state cycles; that table plus CaliforniaTankDriver or MichiganSeasonalConstruction
         * for California and Michigan; all five Canadian constants for the four Canadian cycles;
         * and three of them for Alberta. The result is the shared static instance, not a clone, so
         * a caller must clone it before adding or removing members.
         */
        public final EnumSet<HosException> exceptionsForCycle(Cycle cycle) {
            EnumSet<HosException> set;
            Intrinsics.checkParameterIsNotNull(cycle, "cycle");

            switch (cycle) {
                case US60hr7days:
                case US70hr8days:
                case Alaska70hr7days:
                case Alaska80hr8days:
                case Alabama60hr7days:
                case Alabama70hr8days:
                case Florida70hr7days:
                case Florida80hr8days:
                case Illinois60hr7days:
                case Illinois70hr8days:
                case Maryland70hr7days:
                case Maryland80hr8days:
                case Massachusetts60hr7days:
                case Massachusetts70hr8days:
                case NewHampshire60hr7days:
                case NewHampshire70hr8days:
                case NewYork60hr7days:
                case NewYork70hr8days:
                case NorthCarolina70hr7days:
                case NorthCarolina80hr8days:
                case NorthDakota70hr7days:
                case Pennsylvania60hr7days:
                case Pennsylvania70hr8days:
                case SouthCarolina70hr7days:
                case SouthCarolina80hr8days:
                case Tennessee60hr7days:
                case Tennessee70hr8days:
                case Texas70hr7days:
                case Vermont60hr7days:
                case Vermont70hr8days:
                case Virginia70hr7days:
                case Virginia80hr8days:
                case Wisconsin70hr7days:
                case Wisconsin80hr8days: {
                    set = usaExceptions;
                    Intrinsics.checkExpressionValueIsNotNull(set, "usaExceptions");
                    break;
                }

                case California80hr8days: {
                    set = californiaExceptions;
                    Intrinsics.checkExpressionValueIsNotNull(set, "californiaExceptions");
                    break;
                }

                case Michigan60hr7days:
                case Michigan70hr8days: {
                    set = michiganExceptions;
                    Intrinsics.checkExpressionValueIsNotNull(set, "michiganExceptions");
                    break;
                }

                case Can70hr7daysSouth:
                case Can120hr14daysSouth:
                case Can80hr7daysNorth:
                case Can120hr14daysNorth: {
                    set = canExceptions;
                    Intrinsics.checkExpressionValueIsNotNull(set, "canExceptions");
                    break;
                }

                case Alberta: {
                    set = canAlbertaExceptions;
                    Intrinsics.checkExpressionValueIsNotNull(set, "canAlbertaExceptions");

                    break;
                }
                // Any Cycle constant not listed above lands here and throws, so a new cycle needs
                // its own case.
                default: {
                    throw new NoWhenBranchMatchedException();
                }
            }

            return set;
        }

        /**
         * Returns a clone without the 20 US-table members and leaves the argument unchanged.
         * California, Michigan, Minnesota, cycle-reset and Canadian members survive, e.g.
         * {Agricultural, CaliforniaTankDriver, CanLocalNoLog} gives {CaliforniaTankDriver,
         * CanLocalNoLog}.
         */
        public final EnumSet<HosException> withoutUsaExceptions(EnumSet<HosException> exceptions) {
            Intrinsics.checkParameterIsNotNull(exceptions, "exceptions");

            EnumSet<HosException> exceptions2 = exceptions.clone();
            Intrinsics.checkExpressionValueIsNotNull(exceptions2, "exceptions.clone()");
            Intrinsics.checkExpressionValueIsNotNull(usaExceptions, "usaExceptions");
            exceptions2.removeAll((Collection<?>) usaExceptions);

            return exceptions2;
        }

        /**
         * Returns a clone without the five Canadian constants and leaves the argument unchanged.
         * State-specific and cycle-reset members stay, e.g. {HiRail, CaliforniaTankDriver,
         * CanSpecialPermit} gives {HiRail, CaliforniaTankDriver}.
         */
        public final EnumSet<HosException> withoutCanExceptions(EnumSet<HosException> exceptions) {
            Intrinsics.checkParameterIsNotNull(exceptions, "exceptions");

            EnumSet<HosException> exceptions2 = exceptions.clone();
            Intrinsics.checkExpressionValueIsNotNull(exceptions2, "exceptions.clone()");
            Intrinsics.checkExpressionValueIsNotNull(canExceptions, "canExceptions");
            exceptions2.removeAll((Collection<?>) canExceptions);

            return exceptions2;
        }

        /**
         * The US exceptions of the set: every member that is not Canadian.
         */
        public final EnumSet<HosException> getUsExceptions(EnumSet<HosException> exceptions) {
            return withoutCanExceptions(exceptions);
        }

        /**
         * The Canadian exceptions of the set, on a clone.
         */
        public final EnumSet<HosException> getCanadaExceptions(EnumSet<HosException> exceptions) {
            // The argument must be non-null, because clone() is called on it directly. Cloning
            // first makes retainAll filter the copy, not the caller's set. A set with no Canadian
            // constants gives an empty set.
            EnumSet<HosException> exceptions2 = exceptions.clone();
            exceptions2.retainAll(canExceptions);
            return exceptions2;
        }

        /**
         * parse and deserialize are aliases of parseExceptions, and format and serialize are
         * aliases of joinExceptions, so all four produce and accept the same text.
         */
        public final EnumSet<HosException> parse(String exceptions) {
            return parseExceptions(exceptions);
        }

        public final EnumSet<HosException> deserialize(String exceptions) {
            return parseExceptions(exceptions);
        }

        public final String format(EnumSet<HosException> exceptions) {
            return joinExceptions(exceptions);
        }

        public final String serialize(EnumSet<HosException> exceptions) {
            return joinExceptions(exceptions);
        }
    }

    /**
     * Static forwarders to Companion. usExceptions and forUsa return the same result, as do
     * canadaExceptions and forCanada.
     */
    public static EnumSet<HosException> getExceptionsFor(Cycle cycle) {
        return Companion.exceptionsForCycle(cycle);
    }

    public static EnumSet<HosException> usExceptions(EnumSet<HosException> exceptions) {
        return Companion.getUsExceptions(exceptions);
    }

    public static EnumSet<HosException> forUsa(EnumSet<HosException> exceptions) {
        return Companion.getUsExceptions(exceptions);
    }

    public static EnumSet<HosException> canadaExceptions(EnumSet<HosException> exceptions) {
        return Companion.getCanadaExceptions(exceptions);
    }

    public static EnumSet<HosException> forCanada(EnumSet<HosException> exceptions) {
        return Companion.getCanadaExceptions(exceptions);
    }

    /**
     * Filled once in the static block and never reassigned. exceptionsForCycle hands out these
     * instances directly.
     */
    private static final EnumSet<HosException> usaExceptions;
    private static final EnumSet<HosException> californiaExceptions;
    private static final EnumSet<HosException> michiganExceptions;
    private static final EnumSet<HosException> canExceptions;
    private static final EnumSet<HosException> canAlbertaExceptions;

    static {
        // The US list is repeated in full in the California and Michigan tables instead of being
        // derived from this one, so adding or removing a US exception means editing all three
        // lists.
        usaExceptions = EnumSet.of(HosException.Asphalt30MinOnDutyBreak,
                HosException.AdverseDrivingConditions ,
                HosException.Agricultural,
                HosException.DriverSalesPerson,
                HosException.DrivingWindow16Hour,
                HosException.EmergencyConditions,
                HosException.HazMatInAttendanceBreak,
                HosException.HiRail,
                HosException.NotCmv,
                HosException.OilFieldOperations,
                HosException.OversizeLoads,
                HosException.PetroleumNoBreak,
                HosException.StateOfEmergency,
                HosException.ShortHaulNoBreak,
                HosException.ShortHaul12HourNoBreak,
                HosException.ShortHaulNoLog,
                HosException.ShortHaulReadyMixed,
                HosException.TransportOfBeesOrLivestock,
                HosException.TwentyFourHourRestart,
                HosException.UtilityServiceVehicle);

        californiaExceptions = EnumSet.of(HosException.Asphalt30MinOnDutyBreak,
                HosException.AdverseDrivingConditions,
                HosException.Agricultural,
                HosException.DriverSalesPerson,
                HosException.DrivingWindow16Hour,
                HosException.EmergencyConditions,
                HosException.HazMatInAttendanceBreak,
                HosException.HiRail,
                HosException.NotCmv,
                HosException.OilFieldOperations,
                HosException.OversizeLoads,
                HosException.PetroleumNoBreak,
                HosException.StateOfEmergency,
                HosException.ShortHaulNoBreak,
                HosException.ShortHaul12HourNoBreak,
                HosException.ShortHaulNoLog,
                HosException.ShortHaulReadyMixed,
                HosException.TransportOfBeesOrLivestock,
                HosException.TwentyFourHourRestart,
                HosException.UtilityServiceVehicle,
                HosException.CaliforniaTankDriver);

        michiganExceptions = EnumSet.of(HosException.Asphalt30MinOnDutyBreak,
                HosException.AdverseDrivingConditions,
                HosException.Agricultural,
                HosException.DriverSalesPerson,
                HosException.DrivingWindow16Hour,
                HosException.EmergencyConditions,
                HosException.HazMatInAttendanceBreak,
                HosException.HiRail,
                HosException.NotCmv,
                HosException.OilFieldOperations,
                HosException.OversizeLoads,
                HosException.PetroleumNoBreak,
                HosException.StateOfEmergency,
                HosException.ShortHaulNoBreak,
                HosException.ShortHaul12HourNoBreak,
                HosException.ShortHaulNoLog,
                HosException.ShortHaulReadyMixed,
                HosException.TransportOfBeesOrLivestock,
                HosException.TwentyFourHourRestart,
                HosException.UtilityServiceVehicle,
                HosException.MichiganSeasonalConstruction);


        // Alberta's table below is this set without CanOilWellServicePermit and CanSpecialPermit.
        canExceptions = EnumSet.of(HosException.CanAdverseDrivingConditions,
                HosException.CanEmergencyConditions,
                HosException.CanLocalNoLog,
                HosException.CanOilWellServicePermit,
                HosException.CanSpecialPermit);

        canAlbertaExceptions = EnumSet.of(HosException.CanAdverseDrivingConditions,
                HosException.CanEmergencyConditions,
                HosException.CanLocalNoLog);
    }
}
