/*
 * Maps each VtLanguage ordinal to a small case number: CANADA_FRENCH to 1, MEXICO_SPANISH to 2 and
 * SERBIAN to 3. Every other value keeps the array default of 0.
 */
package com.solnonia.vtlib.authentication;

import com.solnonia.vtlib.model.impl.VtLanguage;

public final class LanguageSwitchMap {
  // Ordinal lookup table for switches over VtLanguage
  public static final int[] $SwitchMap$com$solnonia$vtlib$model$impl$VtLanguage =
      new int[VtLanguage.values().length];

  static {
    $SwitchMap$com$solnonia$vtlib$model$impl$VtLanguage[VtLanguage.CANADA_FRENCH.ordinal()] = 1;
    $SwitchMap$com$solnonia$vtlib$model$impl$VtLanguage[VtLanguage.MEXICO_SPANISH.ordinal()] = 2;
    $SwitchMap$com$solnonia$vtlib$model$impl$VtLanguage[VtLanguage.SERBIAN.ordinal()] = 3;
  }
}
