/*
 * Binds the shared REST operations to job sites, converting JSON lists of JobSite models with the
 * given Gson.
 */
package com.solnonia.vtlib.api;

import com.solnonia.vtlib.model.impl.JobSite;

/**
 * API implementation for job sites.
 */
public final class JobSiteApi extends BaseApi<JobSite> {
    public JobSiteApi(String apiPath, com.solnonia.vtlib.network.VtHttpClient okHttpHelper, com.google.gson.Gson gson) {
        super(okHttpHelper, apiPath, new ModelListConverter<>(JobSite.class, gson));
    }
}
