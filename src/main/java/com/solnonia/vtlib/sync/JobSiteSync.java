/*
 * Syncs job sites with the base ModelSync flow and changes only setup and retention, which reaches
 * back to instant zero.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;

import com.solnonia.vtlib.api.JobSiteApi;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.model.impl.JobSite;
import com.solnonia.vtlib.provider.dao.JobSiteMapper;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.sync.model.SyncObjectType;
import com.solnonia.vtlib.util.AccountPropertyReader;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

/**
 * Handler for managing job site sync.
 */

public final class JobSiteSync extends ModelSync<JobSite> {


    public JobSiteSync(@NotNull Context context
            , @NotNull AccountHelper accountGeneral
            , @NotNull AccountPropertyReader accountPropertyUtil
            , @NotNull JobSiteApi jobSiteApiRequest
            , @NotNull JobSiteMapper jobSiteDbHelper
            , @NotNull RequestMetricMapper requestMetricDbHelper) {
        super(context, accountGeneral, accountPropertyUtil, SyncObjectType.JOB_SITE, jobSiteApiRequest, jobSiteDbHelper, requestMetricDbHelper);
        // Also passes WORK_ORDER to enableType, alongside the job-site type given to the base
        // constructor, then passes false to setAccountScoped.
        enableType(SyncObjectType.WORK_ORDER);
        setAccountScoped(false);
    }

    @NotNull
    @Override
    protected DateTime getRetentionDate(@NotNull Account account) {
        // Retention is fixed at instant zero of the Unix epoch and is not tied to any account
        // setting.
        return new DateTime(0L);
    }
}
