package com.solnonia.fmcsa.transfer;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.AssetType;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.model.impl.Asset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** Job 22: log review's "Data transfer" sends the ELD output file of the driven vehicle to FMCSA's web service. */
@RunWith(RobolectricTestRunner.class)
public class FmcsaTransferJobTest {

    @Test
    public void dataTransferByWebServiceIsAccepted() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            // The day's events were driven in this truck.
            VtApplication vt = (VtApplication) app.app;
            Asset truck = new Asset();
            truck.setDescription("Truck 7");
            truck.setVin("1FUJGLDR12LM12345");
            truck.setVisibilitySetIds(new long[0]);
            truck.setAssetType(AssetType.values()[0]);
            vt.getAppComponent().getAssetDbHelper().insert(truck);
            for (Object history : VtApplication.Companion.appState(vt).getForegroundSession().getHosAlgorithm().getHistories()) {
                ((IDriverHistory) history).setAssetId(truck.getCreatedAt());
            }

            app.clickDrawerItem("Log review");
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            app.click(R.id.dataTransferBtn);
            app.settle(500);
            ListView vehicles = ShadowDialog.getLatestDialog().findViewById(R.id.vehicleList);
            vehicles.measure(0, 0);
            vehicles.layout(0, 0, 1000, 1000);
            vehicles.getChildAt(0).findViewById(R.id.vehicleCheckBx).performClick();
            app.click(R.id.selectVehiclePositive);
            app.click(R.id.webServiceLL);
            app.settle(500);
            AlertDialog comment = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) comment.findViewById(R.id.fileCommentET)).setText("roadside stop");
            comment.getButton(Dialog.BUTTON_POSITIVE).performClick();
            app.settle(3000);

            String texts = app.texts();
            assertTrue(texts, texts.contains(app.app.getString(R.string.data_transfer_success_message)));
        }
    }
}
