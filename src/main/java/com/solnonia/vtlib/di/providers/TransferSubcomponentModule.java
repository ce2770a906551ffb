/*
 * Declares an injector for FmcsaTransferDialog plus its nested factory type; both interfaces only
 * inherit AndroidInjector's members.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.fmcsa.transfer.FmcsaTransferDialog;

import dagger.android.AndroidInjector;

public abstract class TransferSubcomponentModule {
  public interface Subcomponent extends AndroidInjector<FmcsaTransferDialog> {
    interface Builder extends AndroidInjector.Factory<FmcsaTransferDialog> {
    }
  }
}
