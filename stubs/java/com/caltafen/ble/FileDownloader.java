// Stand-in for the IOSiX ELD library's FileDownloader (com.caltafen.ble, missing from the tree copy). It downloads
// nothing: every download reports an error, so a firmware update through it stops with "Error downloading".
package com.caltafen.ble;

import android.net.Uri;

public class FileDownloader {
    public long startDownload(Uri uri, EldBleManager manager) {
        return 1L;
    }

    public String getDownloadStatus(long downloadId) {
        return "STATUS_FAILED ERROR no download in the stand-in";
    }
}
