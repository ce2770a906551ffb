/*
 * Exercises the duty status dialog from the dashboard tile and checks each saved status in the
 * local history rows and on screen. The first test also checks what the sync sent to the server.
 * The second pushes account properties allowing personal conveyance and yard moves, then waits for
 * them and for any sync to finish. It then records a yard move and a personal-use status,
 * including the check that rejects a short note.
 */
package com.solnonia.drivertraq.dialogs.dutystatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.solnonia.drivertraq.dashboard.DashboardRun;
import com.solnonia.drivertraq.dialogs.PersonalUseWarningActivityDialog;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.sync.syncadapter.SyncHelper;
import com.solnonia.vtlib.util.AccountPropertyReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: the dashboard's duty status tile opens the dialog; the chosen status is stored and shown. */
@RunWith(RobolectricTestRunner.class)
public class DutyStatusJobTest {

    @Test
    public void onDutyChosenOnTheTileIsStoredAndShown() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            // Open the dialog, pick the on-duty card, then save; the card and the save button live
            // in the dialog that this first tap opens.
            run.tap(R.id.dutyStatusLL);
            run.tap(R.id.onDutyEventCv);
            run.tap(R.id.changeStatusSaveBtn);
            run.app.settle(500);

            // A history row is the event type, a space and the note, so an on-duty status saved
            // with an empty note reads exactly "OnDuty ".
            assertTrue(run.history().toString(), run.history().contains("OnDuty "));
            assertTrue(run.app.texts(), run.app.texts().contains("On duty"));
            // The server's records are read only after the sync has run.
            run.app.awaitSync();

            // No truck is selected: the record is the ELD one that the AOBRD filter let through.
            String sent = run.app.server.records("api/v2/driver-history");
            assertTrue(sent, sent.contains("\"eventType\":\"OnDuty\"") && !sent.contains("AOBRD"));
        }
    }

    @Test
    public void personalConveyanceAndYardMovesAllowedAtTheServerAreRecordedWithTheirNotes() throws Exception {
        try (DashboardRun run = new DashboardRun()) {
            // A new driver is not in personal conveyance: sign-in asks nothing about it.
            for (Activity screen : run.app.activities) assertFalse(screen instanceof PersonalUseWarningActivityDialog);
            // The carrier allows personal conveyance and yard moves at the server; the server's push brings the properties here.
            String allowPc = run.application.getString(R.string.account_prop_hos_personalconveyance_show);
            String allowYm = run.application.getString(R.string.account_prop_hos_yardmoves_show);
            run.app.pushAccountProperties("[{\"name\":\"" + allowPc + "\",\"value\":\"true\"},{\"name\":\"" + allowYm + "\",\"value\":\"true\"}]");
            AccountPropertyReader properties = run.application.getAppComponent().getAccountPropertyReader();
            SyncHelper sync = run.application.getAppComponent().getSyncHelper();
            IUserSession session = run.application.getAppComponent().getUserSessionManager().getForegroundSession();
            // Keeps settling while either property is still off or the session is syncing, giving
            // up after 30 s; the dialog's cards depend on the properties.
            for (long end = System.currentTimeMillis() + 30_000; (!properties.isPersonalUseAllowed() || !properties.isYardMovesAllowed() || sync.isSyncing(session)) && System.currentTimeMillis() < end; ) run.app.settle(300);

            run.tap(R.id.dutyStatusLL);
            assertEquals(View.VISIBLE, run.dialog().findViewById(R.id.yardMovesCv).getVisibility());
            run.tap(R.id.yardMovesCv);
            run.type(R.id.noteET, "ok");
            run.tap(R.id.changeStatusSaveBtn);
            // "ok" has 2 characters, under the minimum of 4, so the save is refused and the error
            // sits on the note field. String.valueOf turns a missing error into "null", which
            // gives a readable failure.
            assertEquals("The note must be at least 4 characters.", String.valueOf(((EditText) run.dialog().findViewById(R.id.noteET)).getError()));
            run.type(R.id.noteET, "to dock 4");
            run.tap(R.id.changeStatusSaveBtn);
            run.app.settle(500);
            // "to dock 4" has 9 characters and passes, giving the row "YardMoves to dock 4".
            assertTrue(run.history().toString(), run.history().contains("YardMoves to dock 4"));

            run.tap(R.id.dutyStatusLL);
            assertEquals(View.VISIBLE, run.dialog().findViewById(R.id.personalUseCv).getVisibility());
            run.tap(R.id.personalUseCv);
            run.type(R.id.noteET, "to the motel");
            run.tap(R.id.changeStatusSaveBtn);
            run.app.settle(500);

            assertTrue(run.history().toString(), run.history().contains("PersonalUse to the motel"));
            // Besides the history row, the personal-use flag is checked in the dashboard's user
            // preferences.
            assertTrue(run.dashboard.getUserPrefs().isPersonalUseActive());
        }
    }
}
