/*
 * Registers VtProvider under the contract's authority, writes account-property rows through
 * AccountPropertyDbHelper and checks three flags of an AccountPropertyReader that reads through
 * that same helper. The reader is built once, before any row exists, and is not rebuilt. The
 * second round of assertions therefore also shows that it reads the current rows on each call.
 * Keys come from string resources, so they must match the resource text the reader looks up.
 */
package com.solnonia.vtlib.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.model.impl.AccountProperty;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.provider.VtProvider;
import com.solnonia.vtlib.provider.dao.AccountPropertyDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The dashboard and driver-option buttons shown follow the account's feature properties. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountPropertyReaderTest {

    @Test
    public void dashboardButtonsFollowTheAccountFeatures() {
        Context context = ApplicationProvider.getApplicationContext();
        // The provider has to exist under the authority before the helper writes, so that requests
        // to that authority have a provider to reach.
        Robolectric.buildContentProvider(VtProvider.class).create(ProviderContract.instance.getAuthority());
        AccountPropertyDbHelper dbHelper = new AccountPropertyDbHelper(context);
        AccountPropertyReader reader = new AccountPropertyReader(context, dbHelper, new Gson());

        // With no account rows, documents and co-driver buttons show and the break count-up does not.
        assertTrue(reader.isDocumentsEnabled());
        assertTrue(reader.isCoDriverEnabled());
        assertFalse(reader.isCountUpTimerEnabled());

        // After these rows, "false" turns documents off, "1" on the team-driving key turns
        // co-driver off, and the reader accepts uppercase "TRUE" as turning the count-up on, as
        // the assertions below require.
        dbHelper.insert2(new AccountProperty(context.getString(R.string.account_prop_hos_show_documents), "false"));
        dbHelper.insert2(new AccountProperty(context.getString(R.string.account_prop_hos_teamdriving_enable), "1"));
        dbHelper.insert2(new AccountProperty(context.getString(R.string.account_prop_hos_break_countup_timer_key), "TRUE"));

        assertFalse(reader.isDocumentsEnabled());
        assertFalse(reader.isCoDriverEnabled());
        assertTrue(reader.isCountUpTimerEnabled());
    }
}
