// Stand-in for the Pacific Track web-service PtError (com.pt.ws, SDK core missing from the tree).
package com.pt.ws;

public class PtError {
    public String error;
    public int statusCode;
    public String cause;

    @Override
    public String toString() {
        return error + " (" + statusCode + "): " + cause;
    }
}
