/*
 * Binds the shared REST operations to terminals, converting JSON lists of Terminal models with the
 * given Gson.
 */
package com.solnonia.vtlib.api;

import com.solnonia.vtlib.model.impl.Terminal;

/**
 * API implementation for terminals.
 */
public final class TerminalApi extends BaseApi<Terminal> {
    public TerminalApi(String apiPath, com.solnonia.vtlib.network.VtHttpClient okHttpHelper, com.google.gson.Gson gson) {
        super(okHttpHelper, apiPath, new ModelListConverter<>(Terminal.class, gson));
    }
}
