/*
 * Defines the calls between the equipment editing dialog and its presenter: loading, creating and
 * updating one asset, plus the view's display and result callbacks.
 */
package com.solnonia.drivertraq.equipment.edit;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.hos.model.impl.State;

import java.util.List;
import java.util.Map;

/**
 * Contract of the add-or-edit equipment dialog: AddOrEditEquipmentDialog is the view,
 * EquipmentPresenterImpl stores the equipment.
 */
public interface EquipmentContract {
    interface EquipmentPresenter {
        void loadEquipment(Long equipmentId);

        /**
         * Both create and update take the asset name in the parameter named notes. The presenter
         * checks it for duplicates and, on update, stores it as the name.
         */
        void createEquipment(AssetType assetType, String notes, Map<String, String> config, String firmwareVersion,
                             List<Long> dvirFormServerIds, GpsSource gpsSource, long homeTerminalServerId, String licensePlate,
                             State state, RegulationMode regulationMode, boolean active, double odometerOffsetInKm,
                             boolean synced, boolean deleted, String vin, long accountServerId);

        /**
         * Unlike create, update takes the asset id and no home terminal or account id, so those
         * stay as they are stored.
         */
        void updateEquipment(AssetType assetType, Long equipmentId, String notes, Map<String, String> config, String firmwareVersion,
                             List<Long> dvirFormServerIds, GpsSource gpsSource, String licensePlate, State state,
                             RegulationMode regulationMode, boolean active, double odometerOffsetInKm, boolean synced,
                             boolean deleted, String vin);
    }

    interface EquipmentView {
        void showEquipment(IAsset equipment);

        /**
         * Sent instead of a create or update result when another asset of the same type already
         * has the name.
         */
        void showNameError();

        void showCreateResult(boolean success);

        void showUpdateResult(boolean success);
    }
}
