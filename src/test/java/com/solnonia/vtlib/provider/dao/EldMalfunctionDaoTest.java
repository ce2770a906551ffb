/*
 * Registers VtProvider, inserts an asset row straight through the resolver so that the malfunction
 * refers to a real asset id, then uses EldMalfunctionDao to store an open power malfunction and
 * later update it with an end time. The open-state checks are made by asset id, and one also
 * filters by event type. Adding an end timestamp is what moves the record from open to closed.
 */
package com.solnonia.vtlib.provider.dao;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.solnonia.hos.model.impl.EventType;
import com.solnonia.hos.model.impl.RestState;
import com.solnonia.vtlib.model.impl.EldMalfunction;
import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.provider.VtProvider;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A malfunction is recorded open for an asset and then cleared by its end time. */
@RunWith(RobolectricTestRunner.class)
public class EldMalfunctionDaoTest {

    @Test
    public void malfunctionRecordedThenCleared() {
        Robolectric.buildContentProvider(VtProvider.class).create(ProviderContract.instance.getAuthority());
        Context context = ApplicationProvider.getApplicationContext();
        ContentValues asset = new ContentValues();
        asset.put("name", "Truck 1");
        asset.put("asset_type", "Vehicle");
        // The asset id is the number at the end of the row URI that insert returns.
        long assetId = ContentUris.parseId(context.getContentResolver().insert(ProviderContract.AssetContract.getUri(), asset));

        EldMalfunctionDao dao = new EldMalfunctionDao(context);
        DateTime begin = DateTime.now();
        EldMalfunction open = new EldMalfunction.Builder().withBeginTimestamp(begin).withEventType(EventType.MalPower)
                .withVehicleAssetId(assetId).withUserServerId(7L).withRestState(RestState.DIRTY).build();
        dao.insert(open);
        assertTrue(dao.hasOpenMalfunction(assetId));
        assertTrue(dao.hasOpenOfType(assetId, EventType.MalPower));

        // The builder is seeded from open, and only an end time five minutes after begin is added.
        // For the next assertion to hold, the update has to change that same stored record.
        EldMalfunction cleared = new EldMalfunction.Builder(open).withEndTimestamp(begin.plusMinutes(5)).build();
        dao.update(cleared);
        assertFalse(dao.hasOpenMalfunction(assetId));
    }
}
