/*
 * The table is sized to the number of ButtonType constants and filled once at class load. Any
 * ordinal without an entry reads 0, which matches no case.
 */
package com.solnonia.vtlib.util;

/**
 * Maps {@link BaseDialogActivity.ButtonType} ordinals to switch case indexes.
 */
public final class ButtonTypeSwitchMap
{
    public static final int[] $SwitchMap$com$solnonia$vtlib$util$BaseDialogActivity$ButtonType = new int[BaseDialogActivity.ButtonType.values().length];

    static
    {
        // The case numbers do not follow the declaration order: NEGATIVE has ordinal 1 but maps to
        // 3, and NEUTRAL has ordinal 2 and maps to 2.
        $SwitchMap$com$solnonia$vtlib$util$BaseDialogActivity$ButtonType[BaseDialogActivity.ButtonType.POSITIVE.ordinal()] = 1;
        $SwitchMap$com$solnonia$vtlib$util$BaseDialogActivity$ButtonType[BaseDialogActivity.ButtonType.NEUTRAL.ordinal()] = 2;
        $SwitchMap$com$solnonia$vtlib$util$BaseDialogActivity$ButtonType[BaseDialogActivity.ButtonType.NEGATIVE.ordinal()] = 3;
    }
}
