package com.solnonia.drivertraq.viewlog;

import androidx.lifecycle.w;

public final class ObserverBinder {
   /**
    * Injects the view model factory directly into the fragment's field.
    */
   public static final void bind(ViewLogFragment fragment, w.b_2 viewModelFactory) {
      fragment.viewModelFactory = viewModelFactory;
   }
}
