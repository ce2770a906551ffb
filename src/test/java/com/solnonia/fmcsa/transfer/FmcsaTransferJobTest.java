package com.solnonia.fmcsa.transfer;

import static com.solnonia.vtlib.form.dailylog.EmailLogsJobTest.await;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solnonia.drivertraq.equipment.EquipmentJobTest;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;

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
    public void dataTransferByWebServiceSendsTheEldFile() throws Exception {
        try (AppRun app = EquipmentJobTest.signIn()) {
            // The driver adds the truck and switches to it.
            EquipmentJobTest.addEquipment(app, "Truck7", "1HGCM82633A004352");
            EquipmentJobTest.switchTo(app, "Truck7", null);
            app.clickText("No");   // no DVIR now

            app.clickDrawerItem("Log review");
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            app.click(R.id.dataTransferBtn);
            ListView vehicles = await(app, () -> shown(R.id.vehicleList));
            vehicles.measure(0, 0);
            vehicles.layout(0, 0, 1000, 1000);
            vehicles.getChildAt(0).findViewById(R.id.vehicleCheckBx).performClick();
            shown(R.id.selectVehiclePositive).performClick();
            FragmentActivity screen = (FragmentActivity) app.current();
            await(app, () -> dialogOf(screen, FmcsaTransferDialog.class)).findViewById(R.id.webServiceLL).performClick();
            AlertDialog comment = (AlertDialog) await(app, () -> dialogOf(screen, CommentOutputFileDialog.class));
            ((EditText) comment.findViewById(R.id.fileCommentET)).setText("roadside stop");
            assertTrue(app.clickText(app.app.getString(R.string.ok)));

            // The stand-in relays to FMCSA what it got: the ELD output file, each line with its check value, and the file's.
            String sent = await(app, () -> { String s = app.server.records("standin/received?path=api/v2/fmcsa/submit"); return s.contains("eldFileContent") ? s : null; });
            assertTrue(sent, sent.contains("roadside stop"));
            assertTrue(sent, sent.contains("ELD File Header Segment:"));
            assertTrue(sent, sent.contains("CMV List:\\\\r1,Truck7,-1HGCM82633A004352,"));   // a VIN typed by hand, not read from the engine
            assertTrue(sent, sent.matches("(?s).*End of File:[\\\\rn]*[0-9A-F]{4}.*"));
            await(app, () -> app.texts().contains(app.app.getString(R.string.data_transfer_success_message)) ? "" : null);
        }
    }

    /** The view with this id on the last dialog shown in this run that has one. */
    @SuppressWarnings("unchecked")
    static <T extends View> T shown(int id) {
        for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
            Dialog dialog = ShadowDialog.getShownDialogs().get(i);
            if (dialog.isShowing() && dialog.findViewById(id) != null) return (T) dialog.findViewById(id);
        }
        return null;
    }

    /** The showing dialog of the screen's dialog fragment of this type. */
    static Dialog dialogOf(FragmentActivity screen, Class<? extends DialogFragment> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
                return ((DialogFragment) fragment).getDialog();
            }
        }
        return null;
    }
}
