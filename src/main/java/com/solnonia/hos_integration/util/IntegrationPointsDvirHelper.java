package com.solnonia.hos_integration.util;

import android.content.Intent;
import android.os.Bundle;

import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.vtlib.api.DvirFormApi;
import com.solnonia.vtlib.form.model.InspectionType;
import com.solnonia.vtlib.form.model.InspectorType;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.model.impl.Dvir;
import com.solnonia.vtlib.model.impl.DvirForm;
import com.solnonia.vtlib.provider.dvir.DvirFormDbHelper;
import com.solnonia.vtlib.util.AssetManager;
import com.solnonia.vtlib.util.DvirManager;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * IntegrationPointsDvirHelper is tasked with handling the back-end complexities of launching
 * DVIRs from outside the app through integration points.
 */
public final class IntegrationPointsDvirHelper {
    private final DvirFormDbHelper dvirFormDbHelper;
    private final DvirManager dvirUtil;
    private final AssetManager equipmentUtil;
    /**
     * Create a new instance of the helper class for handling the back end complexities of DVIRs
     * coming from external apps.
     *
     * @param dvirFormDbHelper the DvirFormDbHelper to use for database interactions with DvirForms.
     * @param dvirUtil         the helper for backend DVIR interactions
     * @param equipmentUtil    the helper for interactions with equipment
     */
    public IntegrationPointsDvirHelper(DvirFormDbHelper dvirFormDbHelper, DvirManager dvirUtil, AssetManager equipmentUtil) {
        this.dvirFormDbHelper = dvirFormDbHelper;
        this.dvirUtil = dvirUtil;
        this.equipmentUtil = equipmentUtil;
    }

    /**
     * Builds a DVIR from the intent extras. Result codes: 54 means no names were given, 52 a bad
     * inspector type, 53 a bad trip type and 50 that neither asset was found. Success is -1 with
     * an empty description.
     */
    public final IntegrationPointsDvir getDvirResult(IUserSession userSession, Intent intent, DvirFormApi dvirFormApiRequest) {
        /*
            Integration point inspections append the vehicle and trailer passed in (if any) to the inspection.
            If no inspection can be created due to a missing vehicle and trailer or invalid types,
            an error code in the 50s is returned instead.
         */

        Bundle bundle = intent.getExtras();
        // A missing bundle or extra counts as an empty name, so the check below only needs
        // isEmpty.
        String vehicleName = bundle != null ? bundle.getString("HOS_DVIR_VEHICLE_NAME") : null;
        if (vehicleName == null) {
            vehicleName = "";
        }
        String trailerName = bundle != null ? bundle.getString("HOS_DVIR_TRAILER_NAME") : null;
        if (trailerName == null) {
            trailerName = "";
        }

        //if vehicle is empty and trailer is empty, it is a bad request
        if (vehicleName.isEmpty() && trailerName.isEmpty()) {
            return new IntegrationPointsDvir(null, 54, "No Vehicle or Trailer to Inspect");
        }

        //return an error if the types don't conform to our enums.
        InspectorType inspectorType;
        try {
            // A name that matches no InspectorType constant makes valueOf throw
            // IllegalArgumentException, which is reported as code 52.
            inspectorType = InspectorType.valueOf(intent.getStringExtra("HOS_DVIR_INSPECTOR_TYPE"));
        } catch (IllegalArgumentException | NullPointerException e) {
            return new IntegrationPointsDvir(null, 52, "Invalid inspector type");
        }

        InspectionType inspectionType;
        try {
            inspectionType = InspectionType.valueOf(intent.getStringExtra("HOS_DVIR_TRIP_TYPE"));
        } catch (IllegalArgumentException | NullPointerException e) {
            return new IntegrationPointsDvir(null, 53, "Invalid trip type");
        }

        // Both lookups run even when one name is empty. The request is rejected only when both
        // come back null, so one found asset is enough.
        IAsset vehicle = equipmentUtil.findAssetByNameAndType(vehicleName, AssetType.Vehicle);
        IAsset trailer = equipmentUtil.findAssetByNameAndType(trailerName, AssetType.Trailer);

        if (vehicle == null && trailer == null) {
            return new IntegrationPointsDvir(null, 50, "Vehicle and Trailer not found");
        }

        // One instant is shared by every copied form, so the vehicle and trailer forms carry the
        // same time.
        DateTime now = DateTime.now();
        // This list may be empty if neither asset has a usable form.
        List<DvirForm> dvirForms = createDvirForms(now, vehicle, trailer);

        //create dvir with vehicle passed in, or trailer passed in, if vehicle doesn't exist.
        Dvir dvir = dvirUtil.createDvir(
                userSession,
                vehicle != null ? vehicle : trailer,
                dvirForms,
                inspectionType,
                inspectorType,
                dvirFormApiRequest,
                null
        );

        return new IntegrationPointsDvir(dvir, -1, "");
    }

    /**
     * Returns at most two copied forms, vehicle first and then trailer. An asset with no form of
     * its own falls back to the form named "Tractor" or "Trailer". If that is also absent, the
     * asset adds nothing.
     */
    private final List<DvirForm> createDvirForms(DateTime instant, IAsset vehicle, IAsset trailer) {
        List<DvirForm> output = new ArrayList<DvirForm>();

        if (vehicle != null) {
            DvirForm dvirForm = equipmentUtil.findDvirForms(vehicle);
            if (dvirForm == null) {
                dvirForm = dvirFormDbHelper.getFormByName("Tractor");
            }
            if (dvirForm != null) {
                output.add(dvirUtil.copyForm(dvirForm, vehicle.getId(), instant));
            }
        }


        if (trailer != null) {
            DvirForm dvirForm = equipmentUtil.findDvirForms(trailer);
            if (dvirForm == null) {
                dvirForm = dvirFormDbHelper.getFormByName("Trailer");
            }
            if (dvirForm != null) {
                output.add(dvirUtil.copyForm(dvirForm, trailer.getId(), instant));
            }
        }

        return output;
    }

    /**
     * The result of a DVIR integration points request
     */
    public static final class IntegrationPointsDvir {
        private final Dvir dvir;
        private final int resultErrorCode;
        private final String resultErrorDesc;

        /**
         * Every error result built in this file carries a null dvir. Success is marked by code -1.
         */
        public IntegrationPointsDvir(Dvir dvir, int resultErrorCode, String resultErrorDesc) {
            this.dvir = dvir;
            this.resultErrorCode = resultErrorCode;
            this.resultErrorDesc = resultErrorDesc;
        }

        public final Dvir getDvir() {
            return dvir;
        }

        public final int getResultCode() {
            return resultErrorCode;
        }

        public final String getResultDesc() {
            return resultErrorDesc;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (other instanceof IntegrationPointsDvir) {
                IntegrationPointsDvir that = (IntegrationPointsDvir) other;
                return (dvir == null ? that.dvir == null : dvir.equals(that.dvir))
                        && resultErrorCode == that.resultErrorCode
                        && (resultErrorDesc == null ? that.resultErrorDesc == null : resultErrorDesc.equals(that.resultErrorDesc));
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Computes ((hash(dvir) * 31 + code) * 31) + hash(desc), with null parts counting as
            // 0. This matches equals, which treats two nulls as equal.
            int result = ((dvir != null ? dvir.hashCode() : 0) * 31 + resultErrorCode) * 31;
            return result + (resultErrorDesc != null ? resultErrorDesc.hashCode() : 0);
        }

        @Override
        public String toString() {
            return "IntegrationPointsDvir(dvir=" + dvir + ", resultErrorCode=" + resultErrorCode + ", resultErrorDesc="
                    + resultErrorDesc + ")";
        }
    }
}
