/*
 * Declares both sides of the equipment screen. The presenter receives lifecycle calls, asset
 * actions, search text and session changes, and drives the view to show a list, loading, an error,
 * asset details or a delete prompt.
 */
package com.solnonia.drivertraq.equipment.manage;

import com.solnonia.hos.model.IAsset;
import com.solnonia.vtlib.model.IUserSession;

import java.util.List;

public interface EquipmentContract {
    public interface EquipmentPresenter {
        void onStart();

        void onStop();

        void onDestroy();

        void onRefresh();

        void onBackClicked();

        void onAddAssetClicked();

        void onAssetSelected(IAsset asset);

        void onSearchQueryChanged(String query);

        void onAssetAdded(IAsset asset);

        void onAssetRemoved(IAsset asset);

        void onSessionChanged(IUserSession session);
    }

    public interface EquipmentView {
        /**
         * Takes a list of any IAsset subtype, so a list typed by a concrete asset class can be
         * passed without copying.
         */
        void showAssets(List<? extends IAsset> assets);

        void showError();

        void showLoading();

        void showAssetDetails(IAsset asset);

        void showDeleteConfirmation(IAsset asset);
    }

    /** The presenter as the dependency graph names it. */
    public interface Presenter extends EquipmentPresenter {
    }

    /** The view as the dependency graph names it; EquipmentFragment implements it. */
    public interface View extends EquipmentView {
    }
}
