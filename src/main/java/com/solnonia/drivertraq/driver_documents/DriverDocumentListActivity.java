/*
 * Shows the driver document list, or the fuel receipt list when the launching intent's flag says
 * so, by setting the matching title and placing one DriverDocumentFragment built with that same
 * flag.
 */
package com.solnonia.drivertraq.driver_documents;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.solnonia.vtlib.R;
import com.solnonia.vtlib.util.VtActivity;

public final class DriverDocumentListActivity extends VtActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean isFuelReceipt = getIntent().getBooleanExtra("ARG_IS_FUEL_RECEIPT", false);

        setTitle(isFuelReceipt ? getResources().getString(R.string.title_activity_fuel_receipt) : getResources().getString(R.string.document_activity_title));

        // After recreation the restored fragment already fills android.R.id.content, so adding
        // another here would stack a duplicate.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) == null) {
            DriverDocumentFragment fragment = DriverDocumentFragment.Factory.newInstance(isFuelReceipt);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, (Fragment) fragment).commit();
        }

    }
}
