package com.solnonia.drivertraq.equipment.manage

import android.content.ContentResolver
import com.solnonia.vtlib.model.IUserSession
import com.solnonia.vtlib.scheduler.SchedulerProvider
import com.solnonia.vtlib.sync.syncadapter.SyncHelper
import com.solnonia.vtlib.util.AssetManager

/**
 * The equipment list presenter under the name the equipment module builds.
 */
class EquipmentPresenterImpl(equipmentView: EquipmentContract.EquipmentView,
                             contentResolver: ContentResolver,
                             equipmentUtil: AssetManager,
                             foregroundUserSession: IUserSession,
                             schedulerProvider: SchedulerProvider,
                             syncHelper: SyncHelper) : EquipmentPresenter(equipmentView, contentResolver, equipmentUtil, foregroundUserSession, schedulerProvider, syncHelper)
