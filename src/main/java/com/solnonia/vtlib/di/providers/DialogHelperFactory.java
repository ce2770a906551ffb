/*
 * Supplies a new DutyStatusChangeModel on each get or provide through
 * DialogFactories.provideDialogModel, and rejects a null result.
 */
package com.solnonia.vtlib.di.providers;

import com.solnonia.drivertraq.dialogs.dutystatus.DutyStatusChangeModel;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DialogHelperFactory implements Factory {
  /**
   * The factory holds no state, so create hands every caller this one shared instance, while each
   * provide still builds a new model.
   */
  private static final DialogHelperFactory INSTANCE = new DialogHelperFactory();

  @Override
  public Object get() {
    return provide();
  }

  public DutyStatusChangeModel provide() {
    return provideDialogHelper();
  }

  public static DialogHelperFactory create() {
    return INSTANCE;
  }

  public static DutyStatusChangeModel provideDialogHelper() {
    return Preconditions.checkNotNull(DialogFactories.provideDialogModel(), "Cannot return null from a non-@Nullable @Provides method");
  }
}
