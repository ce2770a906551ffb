/*
 * Stores a VtAccount through VtAccountMapper over a freshly registered VtProvider, reads it back
 * with queryAll to check the primary and background-service flags, then calls setBackgroundAccount
 * and queries again to check that the change was written.
 */
package com.solnonia.vtlib.provider.dao;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.solnonia.vtlib.model.IVtAccount;
import com.solnonia.vtlib.model.impl.VtAccount;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.provider.VtProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A signed-in account keeps its primary and background-service flags through the logged_in_user table. */
@RunWith(RobolectricTestRunner.class)
public class VtAccountMapperTest {

    @Test
    public void primaryAndBackgroundFlagsReadBackAsWritten() {
        Robolectric.buildContentProvider(VtProvider.class).create(ProviderContract.instance.getAuthority());
        Context context = ApplicationProvider.getApplicationContext();
        VtAccountMapper mapper = new VtAccountMapper(context);

        VtAccount account = new VtAccount("driver@example.com", true);
        account.setBackgroundService(false);
        mapper.insert(account);

        // Only one account was inserted, so element 0 is that account; the list elements are cast
        // to IVtAccount.
        IVtAccount stored = (IVtAccount) mapper.queryAll().get(0);
        assertTrue(stored.isPrimary());
        assertFalse(stored.isBackgroundService());

        // The copy read back from storage is passed in. The fresh query that follows shows the
        // flag was written to the table, not only set on an object in memory.
        mapper.setBackgroundAccount(stored);
        IVtAccount background = (IVtAccount) mapper.queryAll().get(0);
        assertTrue(background.isBackgroundService());
        assertTrue(mapper.hasAccount("driver@example.com"));
    }
}
