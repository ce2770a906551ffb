/*
 * Immutable sync request assembled through its Builder: the builder starts at INCREMENTAL_SYNC,
 * SYNC_NORMAL priority and ALL object type, setters change fields one at a time, and build copies
 * them into final fields. An account is required; reading it unset throws
 * UninitializedPropertyAccessException, so build fails until setAccount, the public field or the
 * two-argument constructor supplies one. Equality and hashing use only the account and object
 * type, so requests differing only in request type, priority, server object type or expedited flag
 * count as the same request.
 */
package com.solnonia.vtlib.sync.syncadapter;

import android.accounts.Account;

import com.solnonia.vtlib.sync.model.RequestType;
import com.solnonia.vtlib.sync.model.SyncObjectType;

import kotlin.jvm.internal.Intrinsics;

public final class SyncRequest {

    public static final class Builder {

        private RequestType requestType;
        private SyncHelper.SyncMode priority;
        private SyncObjectType objectType;

        private SyncObjectType serverObjectType;
        /**
         * Public, so it can be assigned directly as well as through setAccount; null here makes
         * getAccount and build throw.
         */
        public Account account;
        private boolean expedited;

        public final RequestType getRequestType() {
            return requestType;
        }

        public final SyncHelper.SyncMode getPriority() {
            return priority;
        }

        public final SyncObjectType getObjectType() {
            return objectType;
        }

        public final SyncObjectType getServerObjectType() {
            return serverObjectType;
        }

        public final Account getAccount() {
            Account account = this.account;
            // Works like a Kotlin lateinit check: an unset account throws instead of returning
            // null.
            if (account == null) {
                Intrinsics.throwUninitializedPropertyAccessException("account");
            }

            return account;
        }

        public final boolean isExpedited() {
            return this.expedited;
        }

        public Builder() {
            requestType = RequestType.INCREMENTAL_SYNC;
            priority = SyncHelper.SyncMode.SYNC_NORMAL;
            objectType = SyncObjectType.ALL;
        }

        /**
         * The serverObjectType argument becomes objectType, replacing the ALL default, while the
         * serverObjectType field stays null until setServerObjectType is called.
         */
        public Builder(Account account, SyncObjectType serverObjectType) {
            Intrinsics.checkParameterIsNotNull(account, "account");
            Intrinsics.checkParameterIsNotNull(serverObjectType, "serverObjectType");
            requestType = RequestType.INCREMENTAL_SYNC;
            priority = SyncHelper.SyncMode.SYNC_NORMAL;
            objectType = SyncObjectType.ALL;
            this.account = account;
            this.objectType = serverObjectType;
        }

        public final SyncRequest.Builder setRequestType(RequestType requestType) {
            Intrinsics.checkParameterIsNotNull(requestType, "requestType");
            Builder builder = this;
            this.requestType = requestType;
            return builder;
        }

        public final SyncRequest.Builder setAccount(Account a) {
            Intrinsics.checkParameterIsNotNull(a, "a");
            Builder builder = this;
            account = a;
            return builder;
        }

        public final SyncRequest.Builder setObjectType(SyncObjectType objectType) {
            Intrinsics.checkParameterIsNotNull(objectType, "objectType");
            this.objectType = objectType;
            return this;
        }

        public final SyncRequest.Builder setPriority(SyncHelper.SyncMode priority) {
            Intrinsics.checkParameterIsNotNull(priority, "priority");
            this.priority = priority;
            return this;
        }

        /**
         * Unlike the other setters this accepts null, and null is also the default.
         */
        public final SyncRequest.Builder setServerObjectType(SyncObjectType serverObjectType) {
            this.serverObjectType = serverObjectType;
            return this;
        }

        /**
         * Defaults to false when never called.
         */
        public final SyncRequest.Builder setExpedited(boolean expedited) {
            this.expedited = expedited;
            return this;
        }

        public final SyncRequest build() {
            SyncRequest request = new SyncRequest(this);
            return request;
        }
    }

    private SyncRequest(Builder builder) {
        this.requestType = builder.getRequestType();
        this.priority = builder.getPriority();
        this.objectType = builder.getObjectType();
        this.serverObjectType = builder.getServerObjectType();
        // Throws here if the builder has no account, so every built request has a non-null
        // account.
        this.account = builder.getAccount();
        this.expedited = builder.isExpedited();
    }

    private final RequestType requestType;
    private final SyncHelper.SyncMode priority;
    private final SyncObjectType objectType;
    private final SyncObjectType serverObjectType;
    private final Account account;
    private final boolean expedited;

    public final RequestType getRequestType() {
        return this.requestType;
    }

    public final SyncObjectType getObjectType() {
        return this.objectType;
    }

    public final SyncObjectType getServerObjectType() {
        return this.serverObjectType;
    }

    public final Account getAccount() {
        return this.account;
    }

    public final boolean isExpedited() {
        return this.expedited;
    }

    // Requests are equal when they target the same account and object type.
    public boolean equals(Object other) {
        if(other instanceof SyncRequest) {
            if(other == this) {
                return true;
            }

            // Intrinsics.areEqual compares the accounts null-safely with equals; object types are
            // compared by reference.
            if(Intrinsics.areEqual(this.account, ((SyncRequest)other).account) && this.objectType == ((SyncRequest)other).objectType) {
                return true;
            }
        }

        return false;
    }

    public int hashCode() {
        // Same fields as equals; with 17 * 31 = 527, the result is 31 * (527 + account hash) +
        // object type hash, and the account is never null after build.
        return 31 * (17 * 31 + this.account.hashCode()) + this.objectType.hashCode();
    }


}
