package com.solnonia.vtlib.authentication.authenticator

/**
 * The cookies of a server login: the JSESSIONID value (the account's auth token), the AWSELB
 * load-balancer value, and every other cookie joined as "name=value; name=value".
 */
class SessionTokens(
    val sessionToken: String?,
    val loadBalancerSessionToken: String?,
    val genericCookiesToken: String
)
