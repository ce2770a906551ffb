// Stand-in for the Pacific Track SDK's AckEvent status (com.pt.sdk.status, SDK core missing from the tree): the app's
// acknowledgement of a tracker event, echoing its sequence number and date.
package com.pt.sdk.status;

import com.pt.sdk.BaseStatus;

public class AckEvent extends BaseStatus {
    public AckEvent(int status, String seq, String date) {
        super("SEV");
        put(Key.STATUS, status);
        put(Key.SEQ, seq);
        put(Key.DATE, date);
    }
}
