/*
 * Signs a user in against the server with HTTP Basic credentials and turns the login response's
 * cookies into session tokens. login first requests the EULA endpoint, then the login endpoint,
 * with the same credentials; authenticate simply delegates to login. requestSession parses the
 * response cookies, picks the JSESSIONID and AWSELB values, and joins every other non-JSESSIONID
 * cookie into one header-style string.
 */
package com.solnonia.vtlib.authentication.authenticator

import com.solnonia.vtlib.network.VtHttpClient
import com.solnonia.vtlib.util.AppUtils
import okhttp3.Cookie
import okhttp3.Credentials
import okhttp3.Request

/**
 * Responsible for making calls to the server to authenticate
 */
class ServerAuthenticator(
    private val appUtils: AppUtils,
    private val okHttpHelper: VtHttpClient,
    private val loginApi: String,
    private val eulaApi: String
) {

    /**
     * The EULA request runs first, and the session request is only sent once it has returned
     * without throwing.
     */
    @Throws(java.io.IOException::class)
    fun login(
        userServerId: String,
        password: String,
        includeDevice: Boolean
    ): SessionTokens {
        //reach out to the EULA call
        fetchEula(userServerId, password)

        //reach out to the login api
        return requestSession(userServerId, password, includeDevice)
    }

    /**
     * Checks the credentials against the server by signing in with them.
     */
    fun authenticate(userServerId: String, password: String, includeDevice: Boolean): SessionTokens =
        login(userServerId, password, includeDevice)

    private fun requestSession(userServerId: String, password: String, includeDevice: Boolean): SessionTokens {
        val queryParams = mutableMapOf<String, String>()

        // When includeDevice is false, buildUrl receives an empty map, so no device id is sent.
        if (includeDevice) {
            queryParams["device"] = appUtils.androidId
        }

        val request = Request.Builder()
            .url(okHttpHelper.buildUrl(loginApi, queryParams))
            .header("Authorization", Credentials.basic(userServerId, password))
            .addHeader("X-Client-Identifier", VtHttpClient.clientIdentifier)
            .build()

        // use closes the response once the tokens are built, even if cookie parsing throws.
        okHttpHelper.execute(request).use { response ->
            val cookies = Cookie.parseAll(request.url(), response.headers())

            // Names are upper-cased before comparing, so "jsessionid" also matches; with
            // duplicates the first wins, and with none the value is null.
            val jSessionId = cookies.firstOrNull {
                it.name().toUpperCase() == "JSESSIONID"
            }?.value()

            val awsElb = cookies.firstOrNull {
                it.name().toUpperCase() == "AWSELB"
            }?.value()

            // Example: cookies JSESSIONID=a, AWSELB=b, x=c give "AWSELB=b; x=c", so AWSELB appears
            // both here and as its own token.
            val cookieString: String = cookies
                .filter(NonSessionCookieFilter::isNotJSessionId)
                .map(CookieFormatter::formatCookie)
                .joinToString(separator = "; ")

            return SessionTokens(jSessionId, awsElb, cookieString)
        }
    }

    /**
     * Requests the EULA endpoint with the given credentials.
     *
     * @return the response body, or an empty string when there is none
     */
    private fun fetchEula(userServerId: String, password: String): String {
        val request = Request.Builder()
            .url(okHttpHelper.buildUrl(eulaApi, null))
            .header("Authorization", Credentials.basic(userServerId, password))
            .addHeader("X-Client-Identifier", VtHttpClient.clientIdentifier)
            .build()

        val response = okHttpHelper.execute(request)
        return response.body()?.string().orEmpty()
    }

    /**
     * Uses the same case-insensitive name test as the JSESSIONID lookup, so that cookie is never
     * repeated in the joined string.
     */
    private object NonSessionCookieFilter {
        fun isNotJSessionId(cookie: Cookie): Boolean {
            val cookieName = cookie.name().toUpperCase()
            return cookieName != "JSESSIONID"
        }
    }

    private object CookieFormatter {
        fun formatCookie(cookie: Cookie): String {
            // Positional arguments put the name before the value and drop attributes such as path
            // or expiry.
            return String.format("%1\$s=%2\$s", cookie.name(), cookie.value())
        }
    }
}
