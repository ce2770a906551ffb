/*
 * Enumerates hours-of-service duty cycles. Each one pairs a short label with the Country it
 * belongs to. Every constant from US60hr7days through Wisconsin80hr8days is tagged USA, and the
 * last five are tagged Canada, so no cycle is tagged Mexico. Labels differ from constant names:
 * name() on Alaska70hr7days gives "Alaska70hr7days", while getLabel gives "AK70hr7days". Matching
 * against a label must therefore use getLabel.
 */
package com.solnonia.hos.model.impl;

public enum Cycle {
    US60hr7days("US60hr7days", Country.USA),
    US70hr8days("US70hr8days", Country.USA),
    Alaska70hr7days("AK70hr7days", Country.USA),
    Alaska80hr8days("AK80hr8days", Country.USA),
    Alabama60hr7days("AL60hr7days", Country.USA),
    Alabama70hr8days("AL70hr8days", Country.USA),
    California80hr8days("CA80hr8days", Country.USA),
    Florida70hr7days("FL70hr7days", Country.USA),
    Florida80hr8days("FL80hr8days", Country.USA),
    Illinois60hr7days("IL60hr7days", Country.USA),
    Illinois70hr8days("IL70hr8days", Country.USA),
    Maryland70hr7days("MD70hr7days", Country.USA),
    Maryland80hr8days("MD80hr8days", Country.USA),
    Massachusetts60hr7days("MA60hr7days", Country.USA),
    Massachusetts70hr8days("MA70hr8days", Country.USA),
    Michigan60hr7days("MI60hr7days", Country.USA),
    Michigan70hr8days("MI70hr8days", Country.USA),
    NewHampshire60hr7days("NH60hr7days", Country.USA),
    NewHampshire70hr8days("NH70hr8days", Country.USA),
    NewYork60hr7days("NY60hr7days", Country.USA),
    NewYork70hr8days("NY70hr8days", Country.USA),
    NorthCarolina70hr7days("NC70hr7days", Country.USA),
    NorthCarolina80hr8days("NC80hr8days", Country.USA),
    NorthDakota70hr7days("ND70hr7days", Country.USA),
    Pennsylvania60hr7days("PA60hr7days", Country.USA),
    Pennsylvania70hr8days("PA70hr8days", Country.USA),
    SouthCarolina70hr7days("SC70hr7days", Country.USA),
    SouthCarolina80hr8days("SC80hr8days", Country.USA),
    Tennessee60hr7days("TN60hr7days", Country.USA),
    Tennessee70hr8days("TN70hr8days", Country.USA),
    Texas70hr7days("TX70hr7days", Country.USA),
    Vermont60hr7days("VT60hr7days", Country.USA),
    Vermont70hr8days("VT70hr8days", Country.USA),
    Virginia70hr7days("VA70hr7days", Country.USA),
    Virginia80hr8days("VA80hr8days", Country.USA),
    Wisconsin70hr7days("WI70hr7days", Country.USA),
    Wisconsin80hr8days("WI80hr8days", Country.USA),
    /**
     * The Canadian labels move the region letter into the prefix, so Can70hr7daysSouth carries
     * "CanS70hr7days".
     */
    Can70hr7daysSouth("CanS70hr7days", Country.Canada),
    Can120hr14daysSouth("CanS120hr14days", Country.Canada),
    Can80hr7daysNorth("CanN80hr7days", Country.Canada),
    Can120hr14daysNorth("CanN120hr14days", Country.Canada),
    /**
     * Alberta is the only cycle whose label has no hours or days in it.
     */
    Alberta("Alberta", Country.Canada);

    /**
     * The state part is abbreviated, so Alabama60hr7days becomes "AL60hr7days", but the two
     * US-wide cycles keep their constant names as labels.
     */
    private final String label;
    /**
     * The jurisdiction tag that lets callers split cycles by country; for example, Texas70hr7days
     * gives USA.
     */
    private final Country country;

    /**
     * Enum constructors are implicitly private, so each constant's label and country are set once
     * here and never change.
     */
    private Cycle(String label, Country country) {
        this.label = label;
        this.country = country;
    }

    public final Country getCountry() {
        return this.country;
    }

    public final String getLabel() {
        return this.label;
    }
}
