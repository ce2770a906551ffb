/*
 * Hosts the add-or-edit document screen: reads a media URI, a daily document id and a fuel-receipt
 * flag from the launching intent and hands all three to a single AddOrEditDocumentFragment placed
 * in the content view.
 */
package com.solnonia.drivertraq.driver_documents.addoredit;

import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solnonia.vtlib.util.VtActivity;

public final class AddOrEditDocumentActivity extends VtActivity {

    public static final Companion Companion = new Companion();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri mediaUri = (Uri)this.getIntent().getParcelableExtra("EXTRA_MEDIA_URI");
        // -1 is the value used when the intent carries no id extra; it is forwarded to the
        // fragment unchanged.
        long dailyDocumentId = this.getIntent().getLongExtra("EXTRA_DAILY_DOCUMENT_ID", -1L);
        boolean isFuelReceipt = this.getIntent().getBooleanExtra("EXTRA_IS_FUEL_RECEIPT", false);

        if (this.getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            AddOrEditDocumentFragment fragment = AddOrEditDocumentFragment.Companion.newInstance(mediaUri, dailyDocumentId, isFuelReceipt);
            this.getSupportFragmentManager().beginTransaction().add(android.R.id.content, (Fragment) fragment).commit();
        }

    }

    /**
     * Holds no members; the activity's Companion field is its only instance, since the constructor
     * is private.
     */
    public static final class Companion {
        private Companion() {
        }


    }
}
