/*
 * Holds the content provider authority string as a single public constant.
 */
package com.solnonia.vtlib.provider;

public class VtProviderAuthority {

    public static final String CONTENT_AUTHORITY = "com.gpstrackit.eldfleetvis.provider.v1";
}
