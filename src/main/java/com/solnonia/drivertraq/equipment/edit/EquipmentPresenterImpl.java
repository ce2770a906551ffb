/*
 * Validates and stores one asset for the equipment dialog through AssetManager. Create and update
 * both first look the name up by name and type and stop with showNameError on a clash. Create then
 * adds a new asset, while update loads the existing Asset, overwrites its fields and saves it.
 */
package com.solnonia.drivertraq.equipment.edit;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.hos.model.impl.GpsSource;
import com.solnonia.hos.model.impl.RegulationMode;
import com.solnonia.hos.model.impl.State;
import com.solnonia.vtlib.model.impl.Asset;
import com.solnonia.vtlib.util.AssetManager;

import java.util.List;
import java.util.Map;

/**
 * Creates, loads and updates one piece of equipment for the add-or-edit dialog. A name already
 * used by another asset of the same type is refused with showNameError.
 */
public class EquipmentPresenterImpl implements EquipmentContract.EquipmentPresenter {
    private final EquipmentContract.EquipmentView view;
    private final AssetManager assetManager;

    public EquipmentPresenterImpl(EquipmentContract.EquipmentView view, AssetManager assetManager) {
        this.view = view;
        this.assetManager = assetManager;
    }

    @Override
    public void loadEquipment(Long equipmentId) {
        // An unknown id leaves the view unchanged, and no callback is made.
        IAsset equipment = assetManager.findAssetById(equipmentId);
        if (equipment != null) {
            view.showEquipment(equipment);
        }
    }

    @Override
    public void createEquipment(AssetType assetType, String notes, Map<String, String> config, String firmwareVersion,
                                List<Long> dvirFormServerIds, GpsSource gpsSource, long homeTerminalServerId, String licensePlate,
                                State state, RegulationMode regulationMode, boolean active, double odometerOffsetInKm,
                                boolean synced, boolean deleted, String vin, long accountServerId) {
        if (assetManager.findAssetByNameAndType(notes, assetType) != null) {
            view.showNameError();
            return;
        }
        // The boolean from addAsset goes straight to the view, and the single account id is
        // wrapped in a one-element array.
        view.showCreateResult(assetManager.addAsset(assetType, notes, config, firmwareVersion, dvirFormServerIds, gpsSource,
                homeTerminalServerId, licensePlate, state, regulationMode, active, odometerOffsetInKm, synced, deleted, vin,
                new long[]{accountServerId}));
    }

    @Override
    public void updateEquipment(AssetType assetType, Long equipmentId, String notes, Map<String, String> config, String firmwareVersion,
                                List<Long> dvirFormServerIds, GpsSource gpsSource, String licensePlate, State state,
                                RegulationMode regulationMode, boolean active, double odometerOffsetInKm, boolean synced,
                                boolean deleted, String vin) {
        IAsset sameName = assetManager.findAssetByNameAndType(notes, assetType);
        // An asset may keep its own name. Editing asset 5 under its current name finds asset 5
        // itself and passes, but a name already held by asset 8 of the same type is refused.
        if (sameName != null && sameName.getId() != equipmentId) {
            view.showNameError();
            return;
        }
        // The result is cast to the concrete Asset so its setters can be used. An id with no asset
        // reports a failed update.
        Asset equipment = (Asset) assetManager.findAssetById(equipmentId);
        if (equipment == null) {
            view.showUpdateResult(false);
            return;
        }
        equipment.setAssetType(assetType);
        equipment.setName(notes);
        equipment.setFirmwareVersion(firmwareVersion);
        // Form ids are replaced, not merged: the old list is emptied and then refilled with the
        // given ids.
        equipment.getFormIds().clear();
        equipment.getFormIds().addAll(dvirFormServerIds);
        equipment.setGpsSource(gpsSource);
        equipment.setLicensePlate(licensePlate);
        equipment.setLicensePlateState(state);
        equipment.setOdometerOffsetKm(odometerOffsetInKm);
        equipment.applyFields(config);
        equipment.setRegulationMode(regulationMode);
        // Here active sets the vbus connection requirement, synced sets the GPS odometer option
        // and deleted sets manual engine hours.
        equipment.setVbusConnectionRequired(active);
        equipment.setUseGpsOdometer(synced);
        equipment.setUseManualEngineHours(deleted);
        equipment.setVin(vin);
        assetManager.saveAsset(equipment);   // updateAsset stamps deleted_at: the manage list's delete
        // Success is reported once saveAsset returns, and the account and home terminal are left
        // as they were.
        view.showUpdateResult(true);
    }
}
