/*
 * Declares a component that injects a SelectDvirFormFragment; DaggerDvirComponent implements it,
 * and its builder takes the fragment and the AppComponent.
 */
package com.solnonia.vtlib.di.component;

import com.solnonia.drivertraq.dvir.SelectDvirFormFragment;

public interface DvirDetailComponent {

    void inject(SelectDvirFormFragment dvir);

    interface Builder {
        DvirDetailComponent build();

        Builder dvir(SelectDvirFormFragment dvir);

        Builder appComponent(AppComponent appComponent);
    }
}
