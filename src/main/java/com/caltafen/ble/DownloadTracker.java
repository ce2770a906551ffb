/*
 * Starts an Android DownloadManager download and watches for it to finish. When that download ends
 * successfully, its local URI, prefixed with "file:", is put on the owning EldBleManager's
 * response queue. startDownload must run first: it stores the service and manager, registers the
 * completion receiver on the service's context, and records the single active id that the receiver
 * accepts. getStatus polls a download by id and turns its status and reason codes into text
 * through describeStatus.
 */
package com.caltafen.ble;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

class DownloadTracker {

    private DownloadManager downloadManager;
    /**
     * Id of the download the receiver acts on. It is -1 until startDownload enqueues one, and each
     * later call replaces it.
     */
    private long activeDownloadId = -1;
    EldBleManager service;

    long startDownload(Uri packetUri, EldBleManager service) {

        this.service = service;

        IntentFilter filter = new IntentFilter((DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The receiver is registered before enqueueing, so it is already in place when the
        // completion broadcast can arrive.
        this.service.context.registerReceiver(receiver, filter);

        downloadManager = (DownloadManager) this.service.context.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(packetUri);
        request.setTitle("Data Download");
        request.setDescription("Android Data download using DownloadManager.");
        // The id from enqueue becomes the active id and is also returned, so the caller can pass
        // it to getStatus.
        long downloadReference = downloadManager.enqueue(request);
        activeDownloadId = downloadReference;

        return downloadReference;
    }

    /**
     * Builds "<status> <detail>" from the cursor's current row. The detail is the reason name for
     * a failed or paused download, "Filename:" plus the local URI for a successful one, and empty
     * otherwise. A running download therefore gives "STATUS_RUNNING " with a trailing space, and
     * an unrecognised status gives a single space.
     */
    private String describeStatus(Cursor c, long downloadId) {

        String statusMsg = "";
        String extraDetailsMsg = "";

        // The cursor must already sit on a row; getStatus ensures this with moveToFirst before
        // calling.
        int status = c.getInt(
                c.getColumnIndex(DownloadManager.COLUMN_STATUS));
        int reason = c.getInt(
                c.getColumnIndex(DownloadManager.COLUMN_REASON));
        String path = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));

        switch (status) {
            case DownloadManager.STATUS_FAILED:
                statusMsg = "STATUS_FAILED";
                switch (reason) {
                    case DownloadManager.ERROR_CANNOT_RESUME:
                        extraDetailsMsg = "ERROR_CANNOT_RESUME";
                        break;
                    case DownloadManager.ERROR_DEVICE_NOT_FOUND:
                        extraDetailsMsg = "ERROR_DEVICE_NOT_FOUND";
                        break;
                    case DownloadManager.ERROR_FILE_ALREADY_EXISTS:
                        extraDetailsMsg = "ERROR_FILE_ALREADY_EXISTS";
                        break;
                    case DownloadManager.ERROR_FILE_ERROR:
                        extraDetailsMsg = "ERROR_FILE_ERROR";
                        break;
                    case DownloadManager.ERROR_HTTP_DATA_ERROR:
                        extraDetailsMsg = "ERROR_HTTP_DATA_ERROR";
                        break;
                    case DownloadManager.ERROR_INSUFFICIENT_SPACE:
                        extraDetailsMsg = "ERROR_INSUFFICIENT_SPACE";
                        break;
                    case DownloadManager.ERROR_TOO_MANY_REDIRECTS:
                        extraDetailsMsg = "ERROR_TOO_MANY_REDIRECTS";
                        break;
                    case DownloadManager.ERROR_UNHANDLED_HTTP_CODE:
                        extraDetailsMsg = "ERROR_UNHANDLED_HTTP_CODE";
                        break;
                    case DownloadManager.ERROR_UNKNOWN:
                        extraDetailsMsg = "ERROR_UNKNOWN";
                        break;
                    default:
                        break;
                }
                break;
            case DownloadManager.STATUS_PAUSED:
                statusMsg = "STATUS_PAUSED";
                switch (reason) {
                    case DownloadManager.PAUSED_QUEUED_FOR_WIFI:
                        extraDetailsMsg = "PAUSED_QUEUED_FOR_WIFI";
                        break;
                    case DownloadManager.PAUSED_UNKNOWN:
                        extraDetailsMsg = "PAUSED_UNKNOWN";
                        break;
                    case DownloadManager.PAUSED_WAITING_FOR_NETWORK:
                        extraDetailsMsg = "PAUSED_WAITING_FOR_NETWORK";
                        break;
                    case DownloadManager.PAUSED_WAITING_TO_RETRY:
                        extraDetailsMsg = "PAUSED_WAITING_TO_RETRY";
                        break;
                    default:
                        break;
                }
                break;
            case DownloadManager.STATUS_PENDING:
                statusMsg = "STATUS_PENDING";
                break;
            case DownloadManager.STATUS_RUNNING:
                statusMsg = "STATUS_RUNNING";
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
                statusMsg = "STATUS_SUCCESSFUL";
                extraDetailsMsg = "Filename:" + path;
                break;
            default:
                break;
        }
        statusMsg = statusMsg + " " + extraDetailsMsg;
        return statusMsg;
    }


    /**
     * Queries DownloadManager for this id and describes the first matching row. It depends on
     * downloadManager having been set by startDownload, and returns "Status not available" plus CR
     * LF when no row matches.
     */
    String getStatus(long downloadID) {

        String status = "Status not available\r\n";
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadID);
        Cursor c = downloadManager.query(query);
        if (c.moveToFirst()) {
            status = describeStatus(c, downloadID);
        }
        return status;
    }

    /**
     * Handles completion broadcasts. It ignores other download ids and any download whose status
     * is not successful; otherwise it forwards the local URI to the service's response queue.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            Long referenceId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            String myDownloadPath = new String();

            final String downloadCompleteIntentName = DownloadManager.ACTION_DOWNLOAD_COMPLETE;
            String action = intent.getAction();

            // The case constant is compared with the action's hashCode, and equals then checks the
            // exact action text, because different strings can share a hash code.
            switch (action.hashCode()) {
                case 1248865515: //download complete
                    if (action.equals(downloadCompleteIntentName)) {

                    long downloadID = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                    // Completions of any id other than the active one leave the switch here,
                    // before any query.
                    if (downloadID != activeDownloadId) {
                        break;
                    }

                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadID);
                    // Only the id is read from the broadcast, so the status and the file location
                    // come from this query.
                    Cursor c = downloadManager.query(query);
                    if (c.moveToFirst()) {
                        int columnIndex = c
                                .getColumnIndex(DownloadManager.COLUMN_STATUS);

                        int status = c.getInt(columnIndex);
                        // Failed or otherwise unsuccessful downloads stop here, and nothing is
                        // queued for them.
                        if (status != DownloadManager.STATUS_SUCCESSFUL) {
                            break;
                        }

                        columnIndex = c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);

                        // The URI is forwarded only for a successful download.
                        myDownloadPath = c.getString(columnIndex);
                        Log.i("ELD_FW", myDownloadPath);
                        try {
                            // The URI goes on the queue with a "file:" prefix. Any exception from
                            // put is caught and its message logged under the ELD_FW tag.
                            service.responseQueue.put("file:" + myDownloadPath);
                        } catch (Exception e) {
                            Log.i("ELD_FW", e.getMessage());
                        }
                    }
                }
                    break;
                default:
                    break;
            }
        }
            };
        }
