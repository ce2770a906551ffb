package com.solnonia.drivertraq.dialogs

/**
 * The dialog that asks to uncertify a signed daily before it is changed; SwitchEquipmentDialog
 * opens it by this name.
 */
typealias ConfirmUncertifyDialog = UncertifyLogDialog
