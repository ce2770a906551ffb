package com.solnonia.vtlib.api;

import com.solnonia.vtlib.model.impl.MessagingToken;

/**
 * API implementation for messaging tokens.
 */
public final class MessagingTokenApi extends BaseApi<MessagingToken> {
    /**
     * Reads messaging tokens as a JSON list of MessagingToken models.
     */
    public MessagingTokenApi(String apiMessagingTokenPath, com.solnonia.vtlib.network.VtHttpClient okHttpHelper, com.google.gson.Gson gson) {
        super(okHttpHelper, apiMessagingTokenPath, new ModelListConverter<>(MessagingToken.class, gson));
    }

    /**
     * Registers the device's push token for the account's user (a POST of the token model).
     */
    public VtResponseBody<MessagingToken> postToken(android.accounts.Account account, com.solnonia.hos.model.IModel token) {
        return create(account, (MessagingToken) token);
    }
}
