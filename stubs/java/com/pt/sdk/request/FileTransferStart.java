// Stand-in for the Pacific Track SDK's FileTransferStart request (com.pt.sdk.request, SDK core missing from the tree).
package com.pt.sdk.request;

import com.pt.sdk.BaseRequest;

public class FileTransferStart extends BaseRequest {
    public FileTransferStart(String fileType, String fileName, int size) {
        super(Type.FT_START);
        put(Key.FILE_TYPE, fileType);
        put(Key.FILE_NAME, fileName);
        put(Key.FILE_SIZE, size);
    }
}
