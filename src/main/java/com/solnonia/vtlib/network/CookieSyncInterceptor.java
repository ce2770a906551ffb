/*
 * Copies the cookies that each response sets into the AccountManager user data of the account
 * named by the request's vt-account header, so that later requests can send them back. The merged
 * cookie string is kept under GENERIC_COOKIES_TOKEN. An AWSELB cookie is also stored on its own
 * under LOAD_BALANCER_SESSION_TOKEN. The Cookie-header builders read these keys. The response is
 * returned untouched.
 */
package com.solnonia.vtlib.network;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.solnonia.vtlib.authentication.account.AccountHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import kotlin.collections.SetsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import okhttp3.Cookie;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * This Interceptor retrieves cookies from the response and syncs them with the account manager.
 * Replaces old cookies with new ones with the same name, if any, and adds any new ones.
 */
public final class CookieSyncInterceptor implements Interceptor {
    private final AccountHelper accountGeneral;

    public CookieSyncInterceptor(AccountHelper accountGeneral) {
        this.accountGeneral = accountGeneral;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Null when the header is absent; nothing is then stored.
        String accountName = request.header("vt-account");

        List<Cookie> cookies;
        Response response = chain.proceed(request);

        // response.request() is the last request after any redirects, so cookies are matched
        // against the URL that actually sent these headers.
        cookies = Cookie.parseAll(response.request().url(), response.headers());

        // The session cookie itself is not synced
        List<Cookie> nonSessionCookies = new ArrayList<>();
        for (Cookie cookie : cookies) {
            // Kept out of the stored string because buildCookieHeader already puts a JSESSIONID
            // built from the auth token at the front of every Cookie header.
            if (!Intrinsics.areEqual((Object) cookie.name(), (Object) "JSESSIONID")) {
                nonSessionCookies.add(cookie);
            }
        }
        cookies = nonSessionCookies;

        // Responses with no cookies left after filtering leave the stored data unchanged.
        if (accountName != null && !cookies.isEmpty()) {
            Account account = accountGeneral.getAccountByName(accountName);

            if (account != null) {
                syncCookies(account, cookies);
            }
        }

        return response;
    }

    /**
     * Incoming cookies replace stored ones of the same name and come first, and the surviving
     * stored entries follow. Example: stored "a=1; b=2" with incoming b=3 and c=4 gives "b=3; c=4;
     * a=1".
     */
    private void syncCookies(Account account, List<Cookie> cookies) {
        final AccountManager acctManager = accountGeneral.getAccountManager();
        List<String> cookieNames = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable) cookies, 10));
        for (Cookie cookie : cookies) {
            cookieNames.add(cookie.name());
        }

        //Create a new list of cookies and merge with the old ones
        String value = acctManager.getUserData(account, "GENERIC_COOKIES_TOKEN");
        if (value == null) {
            value = "";
        }

        List<String> updatedCookies = new ArrayList<>();
        for (String it : StringsKt.split((CharSequence) value, new String[]{"; "}, false, 0)) {
            // Only the text before the first '=' is compared, so stored values that contain '='
            // are kept whole.
            if (!cookieNames.contains(StringsKt.split((CharSequence) it, new String[]{"="}, false, 0).get(0))) {
                updatedCookies.add(it);
            }
        }

        List<String> newCookies = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable) cookies, 10));
        for (Cookie cookie : cookies) {
            newCookies.add(cookie.name() + "=" + cookie.value());
        }

        // toMutableSet and plus keep insertion order and drop exact duplicate entries; a limit of
        // -1 means the join is never truncated.
        String cookieStringToken = CollectionsKt.joinToString((Iterable) SetsKt.plus(CollectionsKt.toMutableSet((Iterable) newCookies), (Iterable) updatedCookies),
                (CharSequence) "; ", "", "", -1, "...", null);
        acctManager.setUserData(account, "GENERIC_COOKIES_TOKEN", cookieStringToken);

        Cookie lbSessionCookie = null;
        for (Cookie cookie : cookies) {
            // Only the first AWSELB cookie is mirrored; when none arrives, the stored load
            // balancer token is left as it was.
            if (Intrinsics.areEqual((Object) cookie.name(), (Object) "AWSELB")) {
                lbSessionCookie = cookie;
                break;
            }
        }
        if (lbSessionCookie != null) {
            acctManager.setUserData(account, "LOAD_BALANCER_SESSION_TOKEN", lbSessionCookie.value());
        }
    }
}
