/*
 * Defines every region the app knows about: the US states, DC and five territories, the Canadian
 * provinces and territories, and the Mexican states. Each carries a display name, a two-letter
 * code and its Country. Regions are matched by exact display name through
 * Companion.findByStateName. hasIntrastateRules picks out a fixed subset of US states; every other
 * region answers false.
 */
package com.solnonia.hos.model.impl;

import kotlin.text.StringsKt;

public enum State {

  AL("Alabama", "AL", Country.USA),
  AK("Alaska", "AK", Country.USA),
  AZ("Arizona", "AZ", Country.USA),
  AR("Arkansas", "AR", Country.USA),
  CA("California", "CA", Country.USA),
  CO("Colorado", "CO", Country.USA),
  CT("Connecticut", "CT", Country.USA),
  DE("Delaware", "DE", Country.USA),
  FL("Florida", "FL", Country.USA),
  GA("Georgia", "GA", Country.USA),
  HI("Hawaii", "HI", Country.USA),
  ID("Idaho", "ID", Country.USA),
  IL("Illinois", "IL", Country.USA),
  IN("Indiana", "IN", Country.USA),
  IA("Iowa", "IA", Country.USA),
  KS("Kansas", "KS", Country.USA),
  KY("Kentucky", "KY", Country.USA),
  LA("Louisiana", "LA", Country.USA),
  ME("Maine", "ME", Country.USA),
  MD("Maryland", "MD", Country.USA),
  MA("Massachusetts", "MA", Country.USA),
  MI("Michigan", "MI", Country.USA),
  MN("Minnesota", "MN", Country.USA),
  MS("Mississippi", "MS", Country.USA),
  MO("Missouri", "MO", Country.USA),
  MT("Montana", "MT", Country.USA),
  NE("Nebraska", "NE", Country.USA),
  NV("Nevada", "NV", Country.USA),
  NH("New Hampshire", "NH", Country.USA),
  NJ("New Jersey", "NJ", Country.USA),
  NM("New Mexico", "NM", Country.USA),
  NY("New York", "NY", Country.USA),
  NC("North Carolina", "NC", Country.USA),
  ND("North Dakota", "ND", Country.USA),
  OH("Ohio", "OH", Country.USA),
  OK("Oklahoma", "OK", Country.USA),
  OR("Oregon", "OR", Country.USA),
  PA("Pennsylvania", "PA", Country.USA),
  RI("Rhode Island", "RI", Country.USA),
  SC("South Carolina", "SC", Country.USA),
  SD("South Dakota", "SD", Country.USA),
  TN("Tennessee", "TN", Country.USA),
  TX("Texas", "TX", Country.USA),
  UT("Utah", "UT", Country.USA),
  VT("Vermont", "VT", Country.USA),
  VA("Virginia", "VA", Country.USA),
  WA("Washington", "WA", Country.USA),
  WV("West Virginia", "WV", Country.USA),
  WI("Wisconsin", "WI", Country.USA),
  WY("Wyoming", "WY", Country.USA),
  AS("American Samoa", "AS", Country.USA),
  DC("District of Columbia", "DC", Country.USA),
  GU("Guam", "GU", Country.USA),
  MP("Commonwealth of the Northern Mariana Islands", "MP", Country.USA),
  PR("Puerto Rico", "PR", Country.USA),
  VI("United States Virgin Islands", "VI", Country.USA),

  //Canada - Provinces and Territories
  AB("Alberta", "AB", Country.Canada),
  BC("British Columbia", "BC", Country.Canada),
  MB("Manitoba", "MB", Country.Canada),
  NB("New Brunswick", "NB", Country.Canada),
  NL("Newfoundland and Labrador", "NL", Country.Canada),
  NS("Nova Scotia", "NS", Country.Canada),
  ON("Ontario", "ON", Country.Canada),
  PE("Prince Edward Island", "PE", Country.Canada),
  QC("Quebec", "QC", Country.Canada),
  SK("Saskatchewan", "SK", Country.Canada),
  CK("Canuck", "CK", Country.Canada),
  NU("Nunavut", "NU", Country.Canada),
  YT("Yukon", "YT", Country.Canada),
  NT("Northwest Territories", "NT", Country.Canada),

  //Mexico - States
  MEX_AG("Aguascalientes", "AG", Country.Mexico),
  MEX_BN("Baja California Norte", "BN", Country.Mexico),
  MEX_BS("Baja California Sur", "BS", Country.Mexico),
  MEX_CH("Coahuila", "CH", Country.Mexico),
  MEX_CI("Chihuahua", "CI", Country.Mexico),
  MEX_CL("Colima", "CL", Country.Mexico),
  MEX_CP("Campeche", "CP", Country.Mexico),
  MEX_CS("Chiapas", "CS", Country.Mexico),
  MEX_DF("District of Federal", "DF", Country.Mexico),
  MEX_DG("Durango", "DG", Country.Mexico),
  MEX_GE("Guerrero", "GE", Country.Mexico),
  MEX_GJ("Guanajuato", "GJ", Country.Mexico),
  MEX_HD("Hidalgo", "HD", Country.Mexico),
  MEX_JA("Jalisco", "JA", Country.Mexico),
  MEX_MC("Michoacan", "MC", Country.Mexico),
  MEX_MR("Morelos", "MR", Country.Mexico),
  MEX_MX("Mexico", "MX", Country.Mexico),
  MEX_NA("Nayarit", "NA", Country.Mexico),
  /**
   * Mexican constants carry a MEX_ prefix because enum constant names must be unique. Their
   * stateCode values still collide, though: MEX_NL and Canada's NL both return "NL". Code alone
   * therefore cannot identify a region without its country.
   */
  MEX_NL("Nuevo Leon", "NL", Country.Mexico),
  MEX_OA("Oaxaca", "OA", Country.Mexico),
  MEX_PU("Puebla", "PU", Country.Mexico),
  MEX_QE("Queretaro", "QE", Country.Mexico),
  MEX_QI("Quinatana", "QI", Country.Mexico),
  MEX_SI("Sinalao", "SI", Country.Mexico),
  MEX_SL("San Luis Potosi", "SL", Country.Mexico),
  MEX_SO("Sonora", "SO", Country.Mexico),
  MEX_TA("Tamaulipas", "TA", Country.Mexico),
  MEX_TB("Tabasco", "TB", Country.Mexico),
  MEX_TL("Tlaxcala", "TL", Country.Mexico),
  MEX_VC("Veracruz", "VC", Country.Mexico),
  MEX_YU("Yucatan", "YU", Country.Mexico),
  MEX_ZA("Zacatecas", "ZA", Country.Mexico);

  /**
   * Single holder for the static lookup; it is reached as State.Companion.findByStateName(...).
   */
  public static final Companion Companion = new Companion();
  /**
   * Groups each region under the USA, Canada or Mexico.
   */
  private final Country country;
  /**
   * Two-letter code, stored separately from the constant name; for Mexican entries it is the name
   * without the MEX_ prefix.
   */
  private final String stateCode;
  /**
   * Full display name; this is the only key findByStateName matches on.
   */
  private final String stateName;

  /**
   * Arguments come in the order name, code, country, matching every constant declaration above.
   */
  State(String stateName, String stateCode, Country country) {
    this.stateName = stateName;
    this.stateCode = stateCode;
    this.country = country;
  }

  public final Country getCountry() {
    return this.country;
  }

  public final String getStateCode() {
    return this.stateCode;
  }

  public final String getStateName() {
    return this.stateName;
  }

  /**
   * Answers true for exactly 18 constants, all with Country.USA. All other US entries, every
   * territory, and all Canadian and Mexican regions answer false.
   */
  public final boolean hasIntrastateRules() {
    boolean result;

    switch (this) {
      case AL:
      case CA:
      case FL:
      case IL:
      case MD:
      case MA:
      case MI:
      case NC:
      case ND:
      case NH:
      case NY:
      case PA:
      case SC:
      case TN:
      case TX:
      case VT:
      case VA:
      case WI:
        result = true;
        break;

      // Any constant not listed, including ones added later, answers false unless it is added to
      // the case list.
      default:
        result = false;
        break;
    }

    return result;
  }

  public static final class Companion {
    private Companion() {
    }

    /**
     * Does a linear scan over values() in declaration order and returns the first region whose
     * display name equals the argument. For example, "Texas" gives TX, but "texas" or "TX" give
     * null, because matching is case-sensitive and codes are not consulted.
     */
    public final State findByStateName(String state) {
      State[] states;
      // A null, empty or whitespace-only argument skips the scan and returns null.
      if (state != null && !StringsKt.isBlank((CharSequence) state)) {
        states = State.values();

        for (State value : states) {
          if (value.getStateName().equals(state)) {
            return value;
          }
        }
      }

      // Reached on blank input or when no display name matches; callers must handle null.
      return null;
    }
  }
}
