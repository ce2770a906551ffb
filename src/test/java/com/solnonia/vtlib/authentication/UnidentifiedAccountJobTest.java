/*
 * Checks the unidentified-driver account that sign-in adds, and how the signed-in driver answers
 * drives recorded for that account. The first test reads the accounts, their user data and the
 * current session, then asks the authenticator directly whether each account may be removed. The
 * second test signs in through EquipmentJobTest and adds a truck. It posts four events for user 2
 * to the test server and triggers a push, waits for the sync, opens the edit suggestions, and
 * claims one drive and rejects the other through answer. Every polling loop stops after thirty
 * seconds and lets the looper run between checks.
 */
package com.solnonia.vtlib.authentication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.google.firebase.messaging.RemoteMessage;
import com.solnonia.drivertraq.equipment.EquipmentJobTest;
import com.solnonia.hos.model.IAsset;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.RecordStatus;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.app.AppRun;
import com.solnonia.vtlib.app.HostAccountManager;
import com.solnonia.vtlib.app.UserSessionManager;
import com.solnonia.vtlib.app.VtApplication;
import com.solnonia.vtlib.authentication.authenticator.AccountAuthenticator;
import com.solnonia.vtlib.di.component.AppComponent;
import com.solnonia.vtlib.fcm.FcmService;
import com.solnonia.vtlib.provider.dao.DriverHistoryProvider;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Set;
import java.util.UUID;

/** Job 29: sign-in also signs the account's unidentified driver in; Android may not remove that account; the driver answers its drives. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {HostAccountManager.class})
public class UnidentifiedAccountJobTest {

    @Test
    public void signInAddsTheUnidentifiedDriverAccountWhichCannotBeRemoved() throws Exception {
        try (AppRun app = AppRun.signIn("driver", "driver123")) {
            AccountManager accounts = AccountManager.get(app.app);
            // Both stay null if sign-in did not add them, in which case getUserData below is given
            // a null account.
            Account unidentified = null, driver = null;
            for (Account account : accounts.getAccountsByType(app.app.getString(R.string.account_type))) {
                if (account.name.equals("1@unidentifieddriver.com")) unidentified = account;
                if (account.name.equals("driver")) driver = account;
            }
            // User data values are strings, so the flag and the id are compared as text. User id 2
            // is the one that the drives below carry.
            assertEquals("true", accounts.getUserData(unidentified, "IS_UNIDENTIFIED_DRIVER"));
            assertEquals("2", accounts.getUserData(unidentified, "USER_ID"));
            UserSessionManager sessions = VtApplication.Companion.getInstance().getAppComponent().getUserSessionManager();
            // After sign-in, the session manager's account session belongs to the unidentified
            // account, not to the driver's account.
            assertEquals(unidentified, sessions.getAccountSession().getAccount());

            // Android asks the app's authenticator before it removes an account.
            AccountAuthenticator authenticator = new AccountAuthenticator(app.app);
            // The response argument is null; the answer is read from KEY_BOOLEAN_RESULT in the
            // returned bundle.
            assertFalse(authenticator.getAccountRemovalAllowed(null, unidentified).getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
            assertTrue(authenticator.getAccountRemovalAllowed(null, driver).getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        }
    }

    /** A drive recorded on the truck without a driver, as the server sends it. */
    static String drive(long truckServerId, DateTime at, String type, UUID uuid) {
        // The time is converted to UTC and written in ISO form, then used as both the event time
        // and the valid begin time.
        String time = at.toDateTime(DateTimeZone.UTC).toString();
        // The JSON is built by hand. The type must be an event type name such as Driving or
        // OffDuty, and the user id and name are those of the unidentified driver, user 2.
        return "{\"eventTime\":\"" + time + "\",\"validBeginTime\":\"" + time + "\",\"eventType\":\"" + type + "\",\"assetId\":" + truckServerId
                + ",\"userId\":2,\"username\":\"1@unidentifieddriver.com\",\"recordOrigin\":\"Auto\",\"recordStatus\":\"Active\",\"regulationMode\":\"ELD\",\"uuid\":\"" + uuid
                + "\",\"location\":\"Denver, CO\",\"note\":\"\",\"odometerKm\":1000.0,\"odometerSource\":\"ECU\",\"gpsSource\":\"EITHER_DEVICE\",\"latitude\":39.7,\"longitude\":-104.9}";
    }

    /** The driver is offered the truck's two unidentified drives from the action bar, claims the first and rejects the second. */
    @Test
    public void theDriverClaimsOneUnidentifiedDriveAndRejectsTheOther() throws Exception {
        try (AppRun app = EquipmentJobTest.signIn()) {
            AppComponent graph = VtApplication.Companion.getInstance().getAppComponent();
            EquipmentJobTest.addEquipment(app, "T7", "1FTEW1EP0KFA00001");
            EquipmentJobTest.switchTo(app, "T7", null);
            app.clickText("No"); // no DVIR now
            IAsset truck = graph.getAssetManager().findAssetByName("T7");
            // The server id stays 0 until the truck has been synced. The loop rereads the asset
            // after each 300 ms settle, for up to 30 seconds; a truck that never syncs leaves
            // asset id 0 in the drives.
            for (long end = System.currentTimeMillis() + 30_000; truck.getServerId() == 0 && System.currentTimeMillis() < end; app.settle(300)) truck = graph.getAssetManager().findAssetByName("T7");

            // Two drives on the truck before the driver signed in; the server's push for the unidentified driver brings them here.
            DateTime now = DateTime.now();
            // Only the two Driving events are tracked. Each OffDuty event ends the drive before it
            // after 30 minutes: 180 to 150 minutes ago, and 120 to 90 minutes ago.
            UUID claimed = UUID.randomUUID(), rejected = UUID.randomUUID();
            app.server.post("api/v2/driver-history", "[" + drive(truck.getServerId(), now.minusHours(3), "Driving", claimed) + ","
                    + drive(truck.getServerId(), now.minusMinutes(150), "OffDuty", UUID.randomUUID()) + "," + drive(truck.getServerId(), now.minusHours(2), "Driving", rejected)
                    + "," + drive(truck.getServerId(), now.minusMinutes(90), "OffDuty", UUID.randomUUID()) + "]");
            // The push is addressed to the unidentified account's name with type change and object
            // type driverHistory, so the sync it starts brings user 2's history.
            Robolectric.setupService(FcmService.class).onMessageReceived(new RemoteMessage.Builder("standin@fcm")
                    .addData("to", "1@unidentifieddriver.com").addData("type", "change").addData("objectType", "driverHistory").build());
            DriverHistoryProvider histories = graph.getDriverHistoryProvider();
            // Waits until the rejected drive, the later of the two, is stored for user 2.
            for (long end = System.currentTimeMillis() + 30_000; histories.getByUserAndUuid(2L, rejected) == null && System.currentTimeMillis() < end; ) app.settle(500);
            app.awaitSync();
            // After the refresh, the test polls until the edit suggestions item becomes visible,
            // giving up after 30 seconds.
            shadowOf(app.drawer).clickMenuItem(R.id.menu_refresh);
            MenuItem suggest = ((Toolbar) app.drawer.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_edit_suggestions);
            for (long end = System.currentTimeMillis() + 30_000; !suggest.isVisible() && System.currentTimeMillis() < end; ) app.settle(500);
            assertTrue("the edit suggestions are not offered", suggest.isVisible());

            shadowOf(app.drawer).clickMenuItem(R.id.menu_edit_suggestions);
            app.settle(300);
            FragmentManager fragments = ((AppCompatActivity) app.drawer).getSupportFragmentManager();
            // The dialog fragment is found by its tag, and the list is the dialog's
            // android.R.id.list.
            ListView drives = ((DialogFragment) fragments.findFragmentByTag("HistorySuggestionsDialog")).getDialog().findViewById(android.R.id.list);
            // The first two rows are built directly from the adapter, and both must show
            // Unidentified as their from text.
            assertEquals("Unidentified\nUnidentified\n", AppRun.textsOf(drives.getAdapter().getView(0, null, drives).findViewById(R.id.listViewFromTV))
                    + AppRun.textsOf(drives.getAdapter().getView(1, null, drives).findViewById(R.id.listViewFromTV)));
            // Each answer acts on row 0. This relies on the claimed drive leaving the list, so
            // that the rejection then reaches the other drive.
            answer(app, drives, R.id.listViewAcceptBtn, "EditSuggestionAccept", "My drive");
            answer(app, drives, R.id.listViewRejectBtn, "EditSuggestionReject", "Not me");

            // Claiming leaves a copy under user 1 with origin FromUnidentifiedDriver and the note,
            // and marks user 2's original InactiveChanged.
            IDriverHistory mine = histories.getByUserAndUuid(1L, claimed);
            assertEquals("FromUnidentifiedDriver Active My drive", mine.getRecordOrigin() + " " + mine.getRecordStatus() + " " + mine.getNote());
            assertEquals(RecordStatus.InactiveChanged, histories.getByUserAndUuid(2L, claimed).getRecordStatus());
            // Rejecting leaves the drive active under user 2 and records user 1 among those who
            // rejected it.
            IDriverHistory notMine = histories.getByUserAndUuid(2L, rejected);
            assertEquals(RecordStatus.Active, notMine.getRecordStatus());
            assertEquals(Set.of(1L), notMine.getRejectedByUserServerIds());
            // Once both drives are answered, the suggestions item hides again.
            assertFalse(suggest.isVisible());
        }
    }

    /** Taps this button on the first drive listed and answers its dialog with this note. */
    static void answer(AppRun app, ListView drives, int button, String tag, String note) throws Exception {
        // The button is clicked on a view freshly built by the adapter for row 0, not on the view
        // the ListView shows.
        drives.getAdapter().getView(0, null, drives).findViewById(button).performClick();
        app.settle(300);
        // The tag names the note dialog the button opened; if no dialog opened, findFragmentByTag
        // returns null and this line throws.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) ((AppCompatActivity) app.drawer).getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        ((EditText) dialog.findViewById(R.id.noteET)).setText(note);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Settling after the positive click lets the answer be saved before the next answer or the
        // checks read the history.
        app.settle(500);
    }
}
