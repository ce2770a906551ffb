/*
 * Declares a component that injects a DvirHistoryFragment, built from a Builder that takes the
 * fragment.
 */
package com.solnonia.vtlib.di.component;

import com.solnonia.drivertraq.dvir.DvirHistoryFragment;

public interface DvirComponent {

    void inject(DvirHistoryFragment dvir);

    interface Builder {
        Builder dvir(DvirHistoryFragment fragment);
        DvirComponent build();
    }
}
