/*
 * Enumerates driving rules, each tagged with a Country and a label. The first four rules are
 * tagged USA and the other fourteen Canada, including the three Alberta rules. Labels are not
 * derived from the constant names.
 */
package com.solnonia.hos.model.impl;

public enum DrivingRuleType {
    SHIFT_DRIVE_HOURS(Country.USA, "DriveHoursInShift"),
    SHIFT_ELAPSED_HOURS(Country.USA, "ElapsedHoursInShift"),
    CYCLE_DUTY_HOURS(Country.USA, "DutyHoursInCycle"),
    BREAK_DRIVE_HOURS(Country.USA, "DriveHours30MinBreak"),
    CAN_DAILY_DRIVE_HOURS(Country.Canada, "Can12_1DailyDriveHours"),
    CAN_DAILY_DUTY_HOURS(Country.Canada, "Can12_2DailyDutyHours"),
    CAN_SHIFT_DRIVE_HOURS(Country.Canada, "Can13_1ShiftDriveHours"),
    CAN_SHIFT_DUTY_HOURS(Country.Canada, "Can13_2ShiftDutyHours"),
    CAN_SHIFT_ELAPSED_HOURS(Country.Canada, "Can13_3ShiftElapsedHours"),
    CAN_DAILY_OFF_DUTY_HOURS(Country.Canada, "Can14DailyOffDuty"),
    CAN_24MAN_OFF_DUTY_HOURS(Country.Canada, "Can_24ManOffDutyHours"),
    CAN_CYCLE1_DUTY_HOURS(Country.Canada, "Can_DutyHoursInCycle1"),
    CAN_CYCLE2_DUTY_HOURS(Country.Canada, "Can_DutyHoursInCycle2"),
    CAN_CYCLE2_24OFF_DUTY_HOURS(Country.Canada, "Can_24OffDutyHoursInCycle2"),
    CAN_OIL_WELL_SERVICE(Country.Canada, "Can_OilWellService"),
    ALBERTA_SHIFT_DRIVE_HOURS(Country.Canada, "AlbertaShiftDriveHours"),
    ALBERTA_SHIFT_DUTY_HOURS(Country.Canada, "AlbertaShiftDutyHours"),
    ALBERTA_BREAK_HOURS(Country.Canada, "AlbertaBreakHours");

    private final Country country;
    /**
     * For example, CAN_DAILY_DRIVE_HOURS carries "Can12_1DailyDriveHours", so converting between
     * constant and label must go through getLabel rather than name().
     */
    private final String label;

    DrivingRuleType(Country country, String label) {
        this.country = country;
        this.label = label;
    }

    public final Country getCountry() {
        return this.country;
    }

    public final String getLabel() {
        return this.label;
    }
}
