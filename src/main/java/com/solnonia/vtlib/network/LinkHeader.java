/*
 * Splits a Link header value into first, last, next and prev URLs, of which only next has a
 * getter. Each comma-separated entry must be exactly "<url>; rel=\"name\"". Malformed entries and
 * unknown rel names are logged and skipped, and URLs that never appear stay as empty strings.
 */
package com.solnonia.vtlib.network;

import android.text.TextUtils;
import android.util.Log;

/**
 * This class parses an HTTP Link header value.
 */

public class LinkHeader {
    private String firstUrl = "";
    private String lastUrl = "";
    private String nextUrl = "";
    private String prevUrl = "";

    private boolean hasLinks;

    public LinkHeader(String linkHeader) {
        if(!TextUtils.isEmpty(linkHeader)) {
            // Splits only on commas not followed by a '>' before the next '<', so commas inside a
            // URL stay put. Example: "<a?x=1,2>; rel=\"next\", <b>; rel=\"last\"" gives two
            // entries.
            String[] links = linkHeader.split(",(?![^<>]*>)");

            for(String link : links) {
                String[] linkSplit = link.split(";");

                // Any extra parameter, such as a title after rel, makes the entry fail this check.
                if(linkSplit.length != 2) {
                    Log.w(LinkHeader.class.getSimpleName(), "Invalid Link: " + link);
                    continue;
                }

                String urlText = linkSplit[0].trim();
                String relText = linkSplit[1].trim();

                if(urlText.length() < 2 || !relText.startsWith("rel=\"")) {
                    Log.w(LinkHeader.class.getSimpleName(), "Invalid Link: " + link);
                    continue;
                }

                urlText = urlText.substring(1, urlText.length() - 1); // Strip off the '<' & '>' characters
                // Example: rel="next" splits into "rel" and "\"next\"", and removing the quotes
                // leaves next.
                relText =  relText.split("=")[1].replace("\"",""); // Strip off the rel= and any quotes.

                switch (relText) {
                    case "first":
                        firstUrl = urlText;
                        break;
                    case "last":
                        lastUrl = urlText;
                        break;
                    case "next":
                        nextUrl = urlText;
                        break;
                    case "prev":
                        prevUrl = urlText;
                        break;
                    default:
                        Log.w(LinkHeader.class.getSimpleName(), String.format("Invalid Link: %s; rel = %s", link, relText));
                }
            }
            // Set only for non-empty input; it stays false otherwise.
            hasLinks = !firstUrl.isEmpty() || !nextUrl.isEmpty() || !lastUrl.isEmpty() || !prevUrl.isEmpty();
        }
    }

    public String getNextUrl() {
        // Empty string when the header had no usable next link.
        return nextUrl;
    }
}
