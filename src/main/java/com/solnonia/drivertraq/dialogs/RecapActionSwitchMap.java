/*
 * Holds two ordinal-to-case tables over HistoryChangeDialogFragment.ChangeType. Each is sized to
 * the constant count, so every ordinal is a valid index. The first marks only VIEW, as 1. The
 * second maps ACCEPT to 1, REJECT to 2 and VIEW to 3. Any constant not set reads 0.
 */
package com.solnonia.drivertraq.dialogs;

public final class RecapActionSwitchMap {
   public static final int[] $SwitchMap$com$solnonia$drivertraq$dialogs$RecapActionDialog$Action = new int[HistoryChangeDialogFragment.ChangeType.values().length];
   public static final int[] $SwitchMap$com$solnonia$drivertraq$dialogs$RecapActionDialog$Action$;

   static {
      $SwitchMap$com$solnonia$drivertraq$dialogs$RecapActionDialog$Action[HistoryChangeDialogFragment.ChangeType.VIEW.ordinal()] = 1;
      // The second table is final but has no initializer, so this static block must assign it
      // exactly once.
      $SwitchMap$com$solnonia$drivertraq$dialogs$RecapActionDialog$Action$ = new int[HistoryChangeDialogFragment.ChangeType.values().length];
      $SwitchMap$com$solnonia$drivertraq$dialogs$RecapActionDialog$Action$[HistoryChangeDialogFragment.ChangeType.ACCEPT.ordinal()] = 1;
      $SwitchMap$com$solnonia$drivertraq$dialogs$RecapActionDialog$Action$[HistoryChangeDialogFragment.ChangeType.REJECT.ordinal()] = 2;
      $SwitchMap$com$solnonia$drivertraq$dialogs$RecapActionDialog$Action$[HistoryChangeDialogFragment.ChangeType.VIEW.ordinal()] = 3;
   }
}
