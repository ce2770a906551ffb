/*
 * Static helper that sets a ViewLogFragment's viewModelFactory field directly to the given
 * factory.
 */
package com.solnonia.drivertraq.viewlog;

import androidx.lifecycle.ViewModelProvider;

public final class ObserverBinder {
   public static final void bind(ViewLogFragment fragment, ViewModelProvider.Factory viewModelFactory) {
      fragment.viewModelFactory = viewModelFactory;
   }
}
