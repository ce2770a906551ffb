package com.solnonia.drivertraq.dialogs

/**
 * The dialog that shows the connected vehicle-bus device; VtActivity opens it by this name.
 */
typealias ConnectedVbusDeviceInfoDialog = VbusDeviceInfoDialog
