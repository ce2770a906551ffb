/*
 * Ties a fixed set of compliance monitors to this watcher's start and stop. On start each monitor
 * is asked whether the ELD is connected, and the answer is not used. On stop each monitor is
 * stopped.
 */
package com.solnonia.vtlib.services.service_malfunction;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.solnonia.vtlib.compliance_tests.ComplianceMonitor;
import com.solnonia.vtlib.model.IUserSession;
import com.solnonia.vtlib.preferences.VtDevicePreferences;
import com.solnonia.vtlib.services.PreferenceWatcher;

import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

public final class MalfunctionMonitor extends PreferenceWatcher {

    private final Set<ComplianceMonitor> complianceTests;

    @Override
    protected void onStart() {
        Iterator<ComplianceMonitor> iterator = this.complianceTests.iterator();

        while (iterator.hasNext()) {
            ((ComplianceMonitor)iterator.next()).isEldConnected();
        }
    }

    @Override
    protected void onStop() {
        Iterator<ComplianceMonitor> iterator = complianceTests.iterator();

        while(iterator.hasNext()) {
            iterator.next().stop();
        }
    }

    public MalfunctionMonitor(Context context, Handler workerHandler, IUserSession userSession, Set<? extends ComplianceMonitor> complianceTests, VtDevicePreferences devicePrefs, SharedPreferences sharedPrefs){
        super(context,workerHandler,userSession,devicePrefs,sharedPrefs);
        // Keeps a read-only view of the caller's set, so this class cannot add or remove tests,
        // though later changes the caller makes to its own set still show through.
        Set<ComplianceMonitor> tempComplianceTests = Collections.unmodifiableSet(complianceTests);
        this.complianceTests = tempComplianceTests;
    }

}
