/*
 * Declares a component that injects an AuthenticatorFragment, built from a Builder that takes that
 * fragment.
 */
package com.solnonia.vtlib.di.component;

import com.solnonia.vtlib.authentication.AuthenticatorFragment;

public interface AuthenticationComponent {

    void inject(AuthenticatorFragment dialog);

    interface Builder {
        Builder withFragment(AuthenticatorFragment fragment);
        AuthenticationComponent build();
    }
}
