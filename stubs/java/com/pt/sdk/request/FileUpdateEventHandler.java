// Stand-in for the Pacific Track SDK's FileUpdateEventHandler (com.pt.sdk.request, SDK core missing from the tree):
// reads the file update status ("fus") of the tracker's file-transfer-end request.
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

public class FileUpdateEventHandler {
    public enum FUP_STATUS { FILE_OK, FILE_ERROR }

    private final FUP_STATUS mStatus;

    public FileUpdateEventHandler(BaseRequest request) {
        mStatus = "0".equals(request.getValue(BaseRequest.Key.fus)) ? FUP_STATUS.FILE_OK : FUP_STATUS.FILE_ERROR;
    }

    public FUP_STATUS getUpdateStatus() {
        return mStatus;
    }
}
