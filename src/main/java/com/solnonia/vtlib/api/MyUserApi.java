/*
 * Client for the current user's endpoint, whose reply is one JSON user object rather than an
 * array. It supplies an anonymous ModelListConverter whose parseList parses a single User and
 * wraps it in a one-element list. This way BaseApi's list-based parsing and parseModel still
 * apply.
 */
package com.solnonia.vtlib.api;

import com.google.gson.JsonSyntaxException;
import com.solnonia.vtlib.exceptions.VtParseException;
import com.solnonia.vtlib.model.impl.User;

import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * API implementation for the current user.
 */
public final class MyUserApi extends BaseApi<User> {

    public MyUserApi(String apiPath, com.solnonia.vtlib.network.VtHttpClient okHttpHelper, com.google.gson.Gson gson) {
        super(okHttpHelper, apiPath, new ModelListConverter<User>(User.class, gson) {

            @Override
            public List<User> fromResponse(Response response) {
                return this.parseList(response);
            }

            /**
             * Throws the given exception without declaring it.
             */
            @SuppressWarnings("unchecked")
            private <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
                throw (E) thrown;
            }

            // The server returns a single user object, not a list.
            @Override
            public List<User> parseList(Response response) {
                try {
                    com.google.gson.Gson userGson = gson;
                    ResponseBody d = response.body();
                    // A JSON null reply gives a list holding one null element, which parseModel
                    // returns as a null body value.
                    User parsed = userGson.fromJson(d != null ? d.charStream() : null, User.class);
                    User user = parsed;
                    User[] users = new User[] {user};
                    return kotlin.collections.CollectionsKt.mutableListOf(users);
                } catch (JsonSyntaxException e) {
                    throw rethrow(new VtParseException("Error parsing MyUser JSON.", e));
                } finally {
                    // Closed on success and on parse failure alike, as in the base parseList.
                    response.close();
                }
            }
        });
    }

}
