/*
 * Binds the MediaDbHelper logic to the work order media table's uri and columns; WorkOrderProvider
 * uses it to load and save a work order's media.
 */
package com.solnonia.vtlib.provider.dao;

import android.content.Context;

import com.solnonia.vtlib.provider.ProviderContract;
import com.solnonia.vtlib.provider.dvir.MediaDbHelper;

public final class WorkOrderMediaDbHelperProvider extends MediaDbHelper {
    public WorkOrderMediaDbHelperProvider(Context context) {
        super(context, ProviderContract.WorkOrderMediaTable.getUri(), ProviderContract.WorkOrderMediaTable.getColumns());
    }
}
