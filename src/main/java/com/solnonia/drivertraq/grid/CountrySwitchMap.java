/*
 * Gives each Country constant a fixed case number from 1 to 3.
 */
package com.solnonia.drivertraq.grid;

import com.solnonia.hos.model.impl.Country;

// Maps Country ordinals to switch case indices.
public final class CountrySwitchMap {
   /**
    * Sized to all Country constants, so any constant not set below stays 0 and matches no numbered
    * case.
    */
   public static final int[] $SwitchMap$com$solnonia$hos$model$impl$Country = new int[Country.values().length];

   static {
      $SwitchMap$com$solnonia$hos$model$impl$Country[Country.USA.ordinal()] = 1;
      $SwitchMap$com$solnonia$hos$model$impl$Country[Country.Canada.ordinal()] = 2;
      $SwitchMap$com$solnonia$hos$model$impl$Country[Country.Mexico.ordinal()] = 3;
   }
}
