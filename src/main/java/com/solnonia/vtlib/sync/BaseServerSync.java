/*
 * Synchronizes one model type with a server in a fixed order: fetch changed models page by page,
 * fetch deletions, push local updates, send local deletions, push refreshes, then run the
 * full-sync hook and hand the collected changes to onSyncComplete. Every step adds its results to
 * one shared ModelChanges.Builder, which subclasses fill through the abstract apply and handle
 * methods. Stored request metrics, kept separately for GET, DELETE and POST, set the start of each
 * incremental window. The start is never earlier than a retention date computed from an app
 * resource. Failures from the server are mapped to recovery paths per exception type, so one bad
 * model does not stop the rest of the sync.
 */
package com.solnonia.vtlib.sync;

import android.accounts.Account;
import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.solnonia.hos.model.IModel;
import com.solnonia.hos.model.impl.ModelChanges;
import com.solnonia.vtlib.R;
import com.solnonia.vtlib.api.BaseApi;
import com.solnonia.vtlib.api.HttpMethod;
import com.solnonia.vtlib.api.VtResponseBody;
import com.solnonia.vtlib.authentication.account.AccountHelper;
import com.solnonia.vtlib.exceptions.AccessDeniedException;
import com.solnonia.vtlib.exceptions.ForeignKeyViolationException;
import com.solnonia.vtlib.exceptions.InvalidOperationException;
import com.solnonia.vtlib.exceptions.InvalidPropertyException;
import com.solnonia.vtlib.exceptions.ObjectNotFoundException;
import com.solnonia.vtlib.exceptions.UniqueConstraintViolationException;
import com.solnonia.vtlib.exceptions.VtParseException;
import com.solnonia.vtlib.exceptions.VtReportErrorException;
import com.solnonia.vtlib.exceptions.VtRequestExecutionException;
import com.solnonia.vtlib.network.LinkHeader;
import com.solnonia.vtlib.log.ErrorLogger;
import com.solnonia.vtlib.model.impl.RequestMetric;
import com.solnonia.vtlib.provider.dao.RequestMetricMapper;
import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.model.ServerRequestParams;
import com.solnonia.vtlib.sync.model.SyncObjectType;
import com.solnonia.vtlib.util.DateTimeParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.ReadableInstant;

/**
 * Base class for synchronizing one type of model with the server. A sync first fetches server changes and
 * deletions, then sends pending local updates, deletions and refreshes, and finally reports the collected changes.
 */
public abstract class BaseServerSync<T extends IModel> implements SyncHandler {
    /**
     * Empty holder with a private constructor; it carries no state or behavior.
     */
    public final static Companion Companion = new Companion();
    private final String tag = this.getClass().getSimpleName();
    private final String changedSinceParam;
    private final String deletedSinceParam;
    private final String fromChangeTimestampParam;
    private final String userIdParam;
    private final Context appContext;
    /**
     * Extra object types this handler also answers to in runSync, filled only through enableType;
     * starts empty.
     */
    private final EnumSet<SyncObjectType> requestedTypes;
    // v2 and v3 endpoints use different query parameter names than older ones
    private final boolean supportsV2;
    /**
     * Set once from the API path in the constructor; with either flag set, the newer parameter
     * names and the user-id filter are used.
     */
    private final boolean supportsV3;

    /**
     * Supplies the user id used in query parameters, error reports and metric keys.
     */
    private final AccountHelper accountGeneral;

    /**
     * Defaults to true; when a subclass clears it, queries omit the user-id parameter and metrics
     * are read and written under user id -1.
     */
    private boolean accountScoped;
    private final SyncObjectType serverObjectType;
    private final BaseApi<T> apiRequest;
    /**
     * Persists the per-user, per-type, per-method timestamps that bound each incremental fetch.
     */
    private final RequestMetricMapper requestMetricDbHelper;

    public BaseServerSync(Context context, AccountHelper accountGeneral, SyncObjectType serverObjectType, BaseApi<T> apiRequest, RequestMetricMapper requestMetricDbHelper) {
        this.accountGeneral = accountGeneral;
        this.serverObjectType = serverObjectType;
        this.apiRequest = apiRequest;
        this.requestMetricDbHelper = requestMetricDbHelper;
        this.changedSinceParam = "changedSince";
        this.deletedSinceParam = "deletedSince";
        this.fromChangeTimestampParam = "from-change-timestamp";
        this.userIdParam = "user-id";
        this.appContext = context.getApplicationContext();
        this.requestedTypes = EnumSet.noneOf(SyncObjectType.class);
        // The match is a case-sensitive substring test anywhere in the path, so a path like
        // api/v3/items sets supportsV3 and not supportsV2.
        this.supportsV2 = StringsKt.contains(this.apiRequest.getApiPath(), "v2", false);
        this.supportsV3 = StringsKt.contains(this.apiRequest.getApiPath(), "v3", false);
        this.accountScoped = true;
    }

    protected final AccountHelper getAccountGeneral() {
        return this.accountGeneral;
    }

    @Override
    public SyncObjectType getResourceType() {
        return this.serverObjectType;
    }

    protected final BaseApi<T> getApiRequest() {
        return this.apiRequest;
    }

    protected final Context getAppContext() {
        return this.appContext;
    }

    protected final void setAccountScoped(boolean accountScoped) {
        this.accountScoped = accountScoped;
    }

    /**
     * Runs a sync when the request targets this handler's object type, all types or an enabled type.
     * @param account     Account to sync
     * @param reqParams   The passed in request parameters
     */
    @Override
    public void runSync(Account account, ServerRequestParams reqParams) {
        // A request for ALL matches every handler, so each registered handler runs its own full
        // sequence for that request.
        if (reqParams.getObjectType() == this.getResourceType() || reqParams.getObjectType() == SyncObjectType.ALL || this
                .requestedTypes.contains(reqParams.getObjectType())) {
            this.performSync(account, reqParams.getRequestType());
        }
    }

    /**
     * The fetch always runs before the pushes, so server changes are applied first and the push
     * handlers work on models the subclass has already merged.
     */
    private final void performSync(Account account, RequestType requestType) {
        ModelChanges.Builder<T> updateBuilder = new ModelChanges.Builder<>();
        // The fetch always uses the incremental window; a FULL_SYNC request only adds the
        // onFullSync hook call below.
        this.fetchModels(account, RequestType.INCREMENTAL_SYNC, updateBuilder);
        this.applyAllChanges(account, updateBuilder);
        if (requestType == RequestType.FULL_SYNC) {
            this.onFullSync(account, updateBuilder);
        }

        // The builder is built only once, after every step and the full-sync hook have added to
        // it.
        this.onSyncComplete(account, updateBuilder.build());
    }

    /**
     * Builds the since parameters, fetches the first page, follows the pagination links, then
     * queries deletions. Only the changed models are returned; deleted models go into the builder
     * alone.
     */
    protected List<T> fetchModels(Account account, RequestType requestType, ModelChanges.Builder<T> updateBuilder) {
        Map<String, String> queryStringParams = (Map<String, String>) (new HashMap<String, String>());
        this.addSyncParams(account, queryStringParams, requestType);
        VtResponseBody fetchedModels = this.apiRequest.fetchAll(account, queryStringParams);
        List<T> models = this.fetchAllPages(account, fetchedModels, updateBuilder);
        this.applyDeletedSince(account, updateBuilder);
        return models;
    }

    /**
     * Follows the next links of the Link header until one is empty. Every page is applied and
     * metered before the next is requested, so an exception midway leaves the earlier pages
     * applied and their GET metric already advanced.
     */
    private final List<T> fetchAllPages(Account account, VtResponseBody response, ModelChanges.Builder<T> updateBuilder) {
        List<T> allModels = (List<T>) (new ArrayList<T>());
        List<T> responseBody = (List<T>) response.getBody();
        // A null body is treated as an empty page, so the first request still reaches the Link
        // header check.
        if (responseBody == null) {
            responseBody = CollectionsKt.emptyList();
        }

        allModels.addAll((Collection<T>) this.processFetched(account, responseBody, updateBuilder));
        LinkHeader links = new LinkHeader(response.getRawResponse().header("Link"));

        while (true) {
            // An empty next URL ends the loop; for three pages, the loop requests pages two and
            // three and stops when page three's header has no next link.
            String nextUrl = links.getNextUrl();
            boolean hasNext = nextUrl.length() > 0;
            if (!hasNext) {
                return allModels;
            }

            BaseApi<T> api = this.apiRequest;
            String pageUrl = links.getNextUrl();
            VtResponseBody moreResponse = api.fetchPage(account, pageUrl);
            List<T> moreBody = (List<T>) moreResponse.getBody();
            if (moreBody == null) {
                moreBody = CollectionsKt.emptyList();
            }

            Collection<T> moreModels = this.processFetched(account, moreBody, updateBuilder);
            allModels.addAll(moreModels);
            // The header is re-parsed from each new response; reusing the old one would request
            // the same page forever.
            links = new LinkHeader(moreResponse.getRawResponse().header("Link"));
        }
    }

    /**
     * Empty pages are skipped entirely, so no GET metric is written and the previous timestamp
     * stays in force.
     */
    private final List<T> processFetched(Account account, List<? extends T> fetchedModels, ModelChanges.Builder<T> updateBuilder) {
        if (!((Collection<? extends T>) fetchedModels).isEmpty()) {
            this.applyFetchedModels(account, fetchedModels, updateBuilder);
            this.recordSyncMetric(account, fetchedModels, HttpMethod.GET);
        }

        return (List<T>) fetchedModels;
    }

    /**
     * Unlike processFetched, this applies the models even when the list is empty and writes no
     * metric, so fetching by id does not move the incremental window.
     */
    public List<T> fetchByIds(Account account, List<Long> modelIds, ModelChanges.Builder<T> updateBuilder) {
        VtResponseBody fetchedModels = this.apiRequest.fetchByIds(account, null, modelIds);
        List<T> models = (List<T>) fetchedModels.getBody();
        if (models == null) {
            models = CollectionsKt.emptyList();
        }

        this.applyFetchedModels(account, models, updateBuilder);
        return models;
    }

    /**
     * Asks the server for models deleted since the last DELETE metric and passes each to
     * applyFetchedModel, leaving the subclass to treat them as deletions.
     */
    private final void applyDeletedSince(Account account, ModelChanges.Builder<T> updateBuilder) {
        HashMap<String, String> queryStringParams = new HashMap<>();
        if ((this.supportsV2 || this.supportsV3) && this.accountScoped) {
            long userId = this.accountGeneral.getUserId(account);
            queryStringParams.put(this.userIdParam, String.valueOf(userId));
        }

        // Older endpoints take deletedSince; v2 and v3 endpoints take from-deleted-at, matching
        // the split used for the change parameter.
        String sinceParam = !this.supportsV2 && !this.supportsV3 ? this.deletedSinceParam : "from-deleted-at";
        String lastRequestDate = DateTimeParser.ISO_DATE_TIME_MILLIS_LITERAL_Z.print(this.getLastRequestDate(account, HttpMethod.DELETE));
        Map<String, String> params = (Map<String, String>) queryStringParams;
        params.put(sinceParam, lastRequestDate);
        VtResponseBody response = this.apiRequest.fetchWithQuery(account, params);
        // A null response or body is handled as no deletions, so no DELETE metric is written.
        List<T> deletedModels = response != null ? (List<T>) response.getBody() : null;
        if (deletedModels == null) {
            deletedModels = CollectionsKt.emptyList();
        }

        if (!((Collection<T>) deletedModels).isEmpty()) {
            for (T deletedModel : deletedModels) {
                this.applyFetchedModel(account, deletedModel, updateBuilder);
            }

            this.recordSyncMetric(account, deletedModels, HttpMethod.DELETE);
        }

    }

    /**
     * Order is updates, then deletions, then refreshes; each list is read from the subclass just
     * before its step, after the fetch has been applied.
     */
    private final void applyAllChanges(Account account, ModelChanges.Builder<T> updateBuilder) {
        this.applyUpdates(account, updateBuilder);
        this.deleteLocalModels(account, updateBuilder);
        this.refreshModels(account, updateBuilder);
    }

    /**
     * Sends each pending local model through createWithParams and applies the server copy. Errors
     * are handled per model, so one failure does not stop the loop; exception types not caught
     * here still propagate out of the whole sync.
     */
    protected void applyUpdates(Account account, ModelChanges.Builder<T> updateBuilder) {
        List<T> updatedLocalModels = this.getModelsToUpdate(account);
        if (!updatedLocalModels.isEmpty()) {
            // Only models the server returned successfully are collected here, and only they feed
            // the POST metric below.
            ArrayList<T> updatedServerModels = new ArrayList<>(updatedLocalModels.size());

            for (T localModel : updatedLocalModels) {
                try {
                    VtResponseBody response = this.apiRequest
                            .createWithParams(account, localModel, null);
                    // A null body is skipped without calling any handler, so that local model is
                    // neither updated nor reported missing.
                    T updatedModel = (T) response.getBody();
                    if (updatedModel != null) {
                        this.applyUpdate(account, localModel, updatedModel, updateBuilder);
                        updatedServerModels.add(updatedModel);
                    }
                } catch (ForeignKeyViolationException e) {
                    this.handleForeignKeyViolation(account, localModel, e, updateBuilder);
                } catch (ObjectNotFoundException e) {
                    this.handleObjectNotFound(account, localModel, e, updateBuilder);
                } catch (InvalidOperationException e) {
                    this.handleInvalidOperation(account, localModel, e, updateBuilder);
                } catch (InvalidPropertyException e) {
                    this.handleInvalidProperty(account, localModel, e, updateBuilder);
                } catch (UniqueConstraintViolationException e) {
                    this.handleUniqueViolation(account, localModel, e, updateBuilder);
                } catch (VtRequestExecutionException e) {
                    this.handleRequestFailure(account, localModel, e, updateBuilder);
                } catch (VtParseException e) {
                    this.handleParseError(account, localModel, e, updateBuilder);
                } catch (AccessDeniedException e) {
                    this.handleAccessDenied(account, localModel, e, updateBuilder);
                }
            }

            // Pushed results are recorded under POST, not GET: the next incremental fetch still
            // starts at the last fetch, so changes other clients made meanwhile are not skipped.
            this.recordSyncMetric(account, (List<T>) updatedServerModels, HttpMethod.POST);
        }
    }

    /**
     * Reports the denial, then tries to replace the local model with the server copy. If the model
     * has no server id, the refetch returns nothing, or it is denied again, the local model is
     * kept as a change through applyModelChanges.
     */
    private final void handleAccessDenied(Account account, T updatedModel, AccessDeniedException e, ModelChanges.Builder<T> updateBuilder) {
        this.logError((Throwable) (new VtReportErrorException(
                        "Access Denied. Account = " + account.name + ", User Id = " + this.accountGeneral.getUserId(account)
                                + ", Entity = " + this.getResourceType() + ", Model Id = " + updatedModel.getServerId(), (Throwable) e)),
                "Access denied exception", true);
        // A server id of 0 marks a model the server has never stored, so there is nothing to
        // refetch.
        if (updatedModel.getServerId() > 0L) {
            try {
                VtResponseBody response = this.apiRequest
                        .fetchByIds(account, null, CollectionsKt.listOf(Long.valueOf(updatedModel.getServerId())));
                List<T> updatedResult = (List<T>) response.getBody();
                if (updatedResult != null && !((Collection<T>) updatedResult).isEmpty()) {
                    // Only the first returned model is used, since exactly one id was requested.
                    this.applyUpdate(account, updatedModel, (T) updatedResult.get(0), updateBuilder);
                    return;
                }
            } catch (AccessDeniedException e2) {
                this.logError((Throwable) e2, "Could not replace model with id = " + updatedModel.getServerId()
                        + " from server after access denied exception", false);
            }
        }

        this.applyModelChanges(updatedModel, updateBuilder);
    }

    /**
     * Invalid property, foreign key, invalid operation and request failures all discard the local
     * edit and fall back to the server copy through saveModel.
     */
    private final void handleInvalidProperty(Account account, T updatedModel, InvalidPropertyException e, ModelChanges.Builder<T> updateBuilder) {
        this.logError(e, "Invalid property exception", false);
        this.saveModel(account, updatedModel, updateBuilder);
    }

    /**
     * A missing object and a parse error both end in handleMissingModel without a refetch.
     */
    private final void handleObjectNotFound(Account account, T model, ObjectNotFoundException e, ModelChanges.Builder<T> updateBuilder) {
        this.logError(e, "Object not found exception", false);
        this.handleMissingModel(account, model, updateBuilder);
    }

    private final void handleForeignKeyViolation(Account account, T model, ForeignKeyViolationException e, ModelChanges.Builder<T> updateBuilder) {
        this.logError(e, "Foreign key violation", false);
        this.saveModel(account, model, updateBuilder);
    }

    private final void handleInvalidOperation(Account account, T model, InvalidOperationException e, ModelChanges.Builder<T> updateBuilder) {
        this.logError(e, "Invalid operation", false);
        this.saveModel(account, model, updateBuilder);
    }

    /**
     * Logged and reported with the account, user id, entity type and model id, then resolved
     * through saveModel like the other rejected pushes.
     */
    private final void handleRequestFailure(Account account, T model, VtRequestExecutionException e, ModelChanges.Builder<T> updateBuilder) {
        this.logError((Throwable) (new VtReportErrorException(
                        "The following request could not be completed. Account = " + account.name + ", User Id = " + this.accountGeneral
                                .getUserId(account) + ", Entity = " + this.getResourceType() + ", Model Id = "
                                + model.getServerId(), (Throwable) e)), "Request execution exception", true);
        this.saveModel(account, model, updateBuilder);
    }

    /**
     * The parse failure is reported, and the model is then treated as missing rather than
     * refetched.
     */
    private final void handleParseError(Account account, T model, VtParseException e, ModelChanges.Builder<T> updateBuilder) {
        this.logError((Throwable) (new VtReportErrorException(
                        "Error parsing response. Account = " + account.name + ", User Id = " + this.accountGeneral.getUserId(account)
                                + ", Entity = " + this.getResourceType() + ", Model Id = " + model.getServerId(), (Throwable) e)),
                "Parse exception", true);
        this.handleMissingModel(account, model, updateBuilder);
    }

    /**
     * Replaces the local model with the server copy, or treats it as missing when it has no id or the server
     * returns nothing.
     */
    public final void saveModel(Account account, T model, ModelChanges.Builder<T> updateBuilder) {
        // Server id 0 means the model was never stored remotely, so it goes straight to the
        // missing path without a request.
        long id = model.getServerId();
        if (id == 0L) {
            this.handleMissingModel(account, model, updateBuilder);
        } else {
            VtResponseBody vtResponseBody = this.apiRequest.fetchByIds(account, null, CollectionsKt.listOf(Long.valueOf(id)));
            List<T> updatedModels = (List<T>) vtResponseBody.getBody();
            // An empty or null result means the server no longer has the model, which is handled
            // the same as having no id.
            if (updatedModels != null && !((Collection<T>) updatedModels).isEmpty()) {
                this.applyUpdate(account, model, (T) updatedModels.get(0), updateBuilder);
            } else {
                this.handleMissingModel(account, model, updateBuilder);
            }
        }
    }

    /**
     * Sends a delete for each local model with a server id and applies the server's response;
     * every other outcome ends in handleMissingModel.
     */
    private final void deleteLocalModels(Account account, ModelChanges.Builder<T> updateBuilder) {
        List<T> modelsToDelete = this.getModelsToDelete(account);

        for (T model : modelsToDelete) {
            T serverModel = null;
            // Models with server id 0 skip the request, so serverModel stays null and they fall
            // through to handleMissingModel.
            if (model.getServerId() != 0L) {
                try {
                    VtResponseBody response = this.apiRequest.delete(account, model);
                    serverModel = (T) response.getBody();
                } catch (ObjectNotFoundException e) {
                    // Not found on delete is logged at debug level only; the model then counts as
                    // missing, which is the result the deletion wanted.
                    Log.d(this.tag, this.getResourceType() + " not found during delete.", e);
                } catch (AccessDeniedException e) {
                    this.logError((Throwable) (new VtReportErrorException(
                                    "Deletion Access Denied. Account = " + account.name + ", User Id = " + this.accountGeneral
                                            .getUserId(account) + ", Entity = " + this.getResourceType() + ", Model Id = "
                                            + model.getServerId(), (Throwable) e)),
                            "Access denied exception", true);
                    // After access is denied, applyModelChanges runs here, and since serverModel
                    // is still null, handleMissingModel also runs below for the same model.
                    this.applyModelChanges(model, updateBuilder);
                }
            }

            if (serverModel != null) {
                this.applyFetchedModel(account, serverModel, updateBuilder);
            } else {
                this.handleMissingModel(account, model, updateBuilder);
            }
        }
    }

    /**
     * Like applyUpdates but uses create without extra parameters and writes no metric, so
     * refreshes never move any request window.
     */
    private final void refreshModels(Account account, ModelChanges.Builder<T> updateBuilder) {
        List<T> modelsToRefresh = this.getModelsToRefresh(account);
        if (!modelsToRefresh.isEmpty()) {
            for (T model : modelsToRefresh) {
                try {
                    VtResponseBody response = this.apiRequest.create(account, model);
                    T refreshedModel = (T) response.getBody();
                    if (refreshedModel != null) {
                        this.applyUpdate(account, model, refreshedModel, updateBuilder);
                    }
                } catch (ForeignKeyViolationException e) {
                    this.handleForeignKeyViolation(account, model, e, updateBuilder);
                } catch (ObjectNotFoundException e) {
                    this.handleObjectNotFound(account, model, e, updateBuilder);
                } catch (InvalidOperationException e) {
                    this.handleInvalidOperation(account, model, e, updateBuilder);
                } catch (InvalidPropertyException e) {
                    this.handleInvalidProperty(account, model, e, updateBuilder);
                } catch (UniqueConstraintViolationException e) {
                    this.handleUniqueViolation(account, model, e, updateBuilder);
                } catch (VtRequestExecutionException e) {
                    this.handleRequestFailure(account, model, e, updateBuilder);
                } catch (VtParseException e) {
                    this.handleParseError(account, model, e, updateBuilder);
                } catch (AccessDeniedException e) {
                    this.handleAccessDenied(account, model, e, updateBuilder);
                }
            }
        }
    }

    /**
     * The default lists are empty, so a subclass that overrides none of the three only fetches and
     * never pushes.
     */
    protected List<T> getModelsToUpdate(Account account) {
        return CollectionsKt.emptyList();
    }

    protected List<T> getModelsToRefresh(Account account) {
        return CollectionsKt.emptyList();
    }

    protected List<T> getModelsToDelete(Account account) {
        return CollectionsKt.emptyList();
    }

    /**
     * Adds the user-id filter when scoped on a v2 or v3 endpoint, and the since parameter.
     * Incremental requests start at the last GET metric; full syncs start at the retention date.
     */
    protected void addSyncParams(Account account, Map<String, String> queryStringParams, RequestType type) {
        if ((this.supportsV2 || this.supportsV3) && this.accountScoped) {
            long userId = this.accountGeneral.getUserId(account);
            queryStringParams.put(this.userIdParam, String.valueOf(userId));
        }

        // Older endpoints take changedSince; v2 and v3 endpoints take from-change-timestamp.
        String sinceParam = !this.supportsV2 && !this.supportsV3 ? this.changedSinceParam : this.fromChangeTimestampParam;
        String lastRequestDate;

        DateTime retentionDate;
        if (type != RequestType.FULL_SYNC) {
            lastRequestDate = DateTimeParser.ISO_DATE_TIME_MILLIS_LITERAL_Z.print(this.getLastRequestDate(account, HttpMethod.GET));
            queryStringParams.put(sinceParam, lastRequestDate);
        } else {
            retentionDate = this.getRetentionDate(account);
            lastRequestDate = DateTimeParser.ISO_DATE_TIME_MILLIS_LITERAL_Z.print(retentionDate);
            queryStringParams.put(sinceParam, lastRequestDate);
        }
    }

    /**
     * Counts back a whole number of days from the start of today, so the result is always at local
     * midnight and every call on the same day returns the same instant.
     */
    protected DateTime getRetentionDate(Account account) {
        Duration dataRetentionPeriod = Duration.standardDays((long) this.appContext.getResources()
                .getInteger(R.integer.app_data_retention_days));
        DateTime retentionDate = DateTime.now().withTimeAtStartOfDay().minus(dataRetentionPeriod);
        return retentionDate;
    }

    /**
     * Stores one millisecond past the newest change date, so the next window starts just after the
     * latest model seen. A newest date of 10:00:00.000 is stored as 10:00:00.001.
     */
    private final void recordSyncMetric(Account account, List<? extends T> models, HttpMethod method) {
        DateTime latestLastModDate = this.getLatestModifiedDate(models);
        if (latestLastModDate != null) {
            // The same -1 key is used in getLastRequestDate, so reads and writes stay paired when
            // the handler is not scoped to an account.
            long userId = this.accountScoped ? this.accountGeneral.getUserId(account) : -1L;
            DateTime nextRequestDate = latestLastModDate.plusMillis(1);
            RequestMetricMapper metricMapper = this.requestMetricDbHelper;
            SyncObjectType resourceType = this.getResourceType();
            metricMapper.replaceMetric(userId, resourceType, method, nextRequestDate);
        }

    }

    /**
     * Returns the maximum last-changed date, or null for an empty list so that no metric is
     * written. Comparing the first model with itself is harmless because only a strictly later
     * date replaces it.
     */
    private final DateTime getLatestModifiedDate(List<? extends T> models) {
        if (((Collection<? extends T>) models).isEmpty()) {
            return null;
        } else {
            DateTime latestDate = models.get(0).getLastChangedDate();

            for (T model : models) {
                if (model.getLastChangedDate().compareTo((ReadableInstant) latestDate) > 0) {
                    latestDate = model.getLastChangedDate();
                }
            }

            return latestDate;
        }
    }

    /**
     * Takes the later of the stored metric and the retention date. A metric from before the
     * retention date, or no metric at all, yields the retention date, so a window never reaches
     * back past the retention period.
     */
    private final DateTime getLastRequestDate(Account account, HttpMethod method) {
        long userId = this.accountScoped ? this.accountGeneral.getUserId(account) : -1L;
        RequestMetric requestMetric = this.requestMetricDbHelper.findLatest(userId, this.getResourceType(), method);
        DateTime retentionDate = this.getRetentionDate(account);
        return requestMetric != null && retentionDate.compareTo((ReadableInstant) requestMetric.getTimestamp()) <= 0 ?
                requestMetric.getTimestamp() : retentionDate;
    }

    /**
     * Returns false when the type was already enabled, as EnumSet.add does for a duplicate.
     */
    protected final boolean enableType(SyncObjectType type) {
        return this.requestedTypes.add(type);
    }

    /**
     * Every error is logged locally and sent to ErrorLogger; report adds a Crashlytics non-fatal
     * report as well.
     */
    protected final void logError(Throwable e, String message, boolean report) {
        if (report) {
            Crashlytics.logException(e);
        }

        Log.e(this.tag, message, e);
        ErrorLogger.INSTANCE.logException(e);
    }

    /**
     * Receives the local model and its server counterpart after a successful push, refresh or
     * refetch.
     */
    protected abstract void applyUpdate(Account account, T localModel, T serverModel, ModelChanges.Builder<T> updateBuilder);

    protected abstract void handleUniqueViolation(Account account, T model, UniqueConstraintViolationException e, ModelChanges.Builder<T> updateBuilder);

    /**
     * Hook for full syncs, called after all pushes and before the changes are built; does nothing
     * by default.
     */
    protected void onFullSync(Account account, ModelChanges.Builder<T> updateBuilder) {
    }

    protected void onSyncComplete(Account account, ModelChanges<T> changes) {
    }

    /**
     * Used when the server copy cannot be fetched after a denial, so the local model itself is
     * recorded as the change.
     */
    protected abstract void applyModelChanges(T model, ModelChanges.Builder<T> updateBuilder);

    /**
     * Receives single models from the deletion query and from successful delete responses.
     */
    protected abstract void applyFetchedModel(Account account, T model, ModelChanges.Builder<T> updateBuilder);

    protected abstract void applyFetchedModels(Account account, List<? extends T> models, ModelChanges.Builder<T> updateBuilder);

    /**
     * Called for models the server lacks or rejects: no server id, not found, parse failure or an
     * empty refetch.
     */
    protected abstract void handleMissingModel(Account account, T model, ModelChanges.Builder<T> updateBuilder);

    public final static class Companion {
        private Companion() {
        }
    }
}
