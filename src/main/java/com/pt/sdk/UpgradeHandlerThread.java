/*
 * Runs a firmware upgrade of the connected tracker as a state machine on its own looper thread.
 * init() registers the FT_END completion handler and posts EV_START; the handler then requests
 * device status, posts telemetry, asks a web service for the firmware list, downloads each file
 * into memory and streams it to the device over the UART. Frames are 20 bytes, one per
 * EV_FILE_PUSH message. After the last frame the device must answer with a file update event
 * within RFE_WAIT_TO ms, which moves on to the next file or to EV_EOU. Handler cases, request
 * callbacks and mFileCompletionHandler all share mState, mFileList, mFilePos, mFileContent and the
 * frame counters. Every end path quits the looper, resets to ST_IDLE, drops the file list and
 * reports through local broadcasts and the status-bar notification.
 */
package com.pt.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.pt.TLog;
import com.solnonia.vtlib.R;
import com.pt.sdk.request.FileTransferStart;
import com.pt.sdk.request.FileUpdateEventHandler;
import com.pt.sdk.request.GetDeviceStatus;
import com.pt.ws.AwsClient;
import com.pt.ws.CHFirmwareMgt;
import com.pt.ws.DeviceInfo;
import com.pt.ws.Firmware;
import com.pt.ws.FirmwareMgt;
import com.pt.ws.FtpClient;
import com.pt.ws.PtError;
import com.pt.ws.TelemeteryMgt;
import com.pt.ws.VersionInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UpgradeHandlerThread extends HandlerThread {
    public static final String TAG = "PT";
    public static final int NOTI_ID = 1;
    /**
     * Milliseconds to wait for the device's file update event after the last frame; EV_TIMEOUT is
     * posted with this delay.
     */
    private static final long RFE_WAIT_TO = 15000;

    /**
     * States only move forward from IDLE to DS_RX, FW_RX, then alternate between FILE_RX and
     * FILE_PUSH per file; every end path sets ST_IDLE again.
     */
    public static final int ST_IDLE  		    = 100;
    public static final int ST_DS_RX   		    = 101;
    public static final int ST_FW_RX            = 102;
    public static final int ST_FILE_RX          = 103;
    public static final int ST_FILE_PUSH        = 104;

    /**
     * Message what codes for mHandler. The value of EV_CANCEL (6) is also passed as the error code
     * in many failed() calls.
     */
    public static final int EV_START            = 0;
    public static final int EV_DS_RCVD          = 1;
    public static final int EV_FW_RCVD          = 2;
    public static final int EV_FILE_RCVD        = 3;
    public static final int EV_FILE_PUSH        = 4;
    public static final int EV_FILE_PUSHED      = 5;
    public static final int EV_CANCEL           = 6;
    public static final int EV_EOU              = 7;


    public static final int EV_TIMEOUT          = 10;
    public static final int EV_UPGRADE_NOT_REQUIRED = 11;
    public static final int EV_ERROR            = 12;

    public Handler mHandler = null;
    public int mProgress = 0;


    protected int mState = ST_IDLE;
    VersionInfo mMainVI  = null;
    VersionInfo mBLEVI  = null;
    /**
     * Files to push in list order; mFilePos is the index of the one being downloaded or pushed.
     */
    ArrayList<Firmware> mFileList = new ArrayList<>();
    int mFilePos = 0;
    /**
     * Whole content of the current file, set by download() or by init(String, Long, byte[]) and
     * read by the EV_FILE_RCVD and EV_FILE_PUSH cases.
     */
    byte[] mFileContent = null;
    /**
     * mIsCanceled is set by cancel() and mIsAborted by a rejected completion event; either one
     * stops pushContent from sending or reposting.
     */
    boolean mIsCanceled = false;
    boolean mIsAborted = false;
    BaseStatus mLastStatus = null;
    /**
     * Pause in milliseconds applied once every four frames; 0 means no pause.
     */
    Integer mThrottleValue = 0;

    /**
     * Receives the device's FT_END request while it is registered. A FILE_OK status posts
     * EV_FILE_PUSHED. Any other status, or an exception while parsing, fails the upgrade with code
     * 6 and sets mIsAborted so no further frames go out.
     */
    RequestHandler mFileCompletionHandler = new RequestHandler () {

        @Override
        public void onRecv(Context ctx, BaseRequest cf) {
            try {
                FileUpdateEventHandler fueh = new FileUpdateEventHandler(cf);
                FileUpdateEventHandler.FUP_STATUS stat =  fueh.getUpdateStatus();
                TLog.i(TAG, "UHT: $RFE, status=" + cf.getValue(BaseRequest.Key.fus));
                // Cancels the armed RFE_WAIT_TO timer, so an acknowledged file cannot also fail
                // with "No file ack".
                mHandler.removeMessages(EV_TIMEOUT);
                if (stat == FileUpdateEventHandler.FUP_STATUS.FILE_OK) {
                    mHandler.sendEmptyMessage(EV_FILE_PUSHED);
                } else {
                    failed(EV_CANCEL, "Device upgrade status: " + stat);
                    mIsAborted = true;
                }
            } catch (Exception e) {
                TLog.e(TAG, "Bad file completion, cf:" + cf.toString(), e.fillInStackTrace());
                failed(EV_CANCEL, "Device upgrade status: 12");
                mIsAborted = true;
            }
        }
    };

    /**
     * Frame counters. mIndex is the offset of the next payload byte in mFileContent, mSendleft the
     * payload length of the current frame, mSeq the two-bit header sequence and mNseq a frame
     * count used to space out progress updates. init() resets all four.
     */
    int mSendleft = 0;
    int mIndex = 0;
    int mSeq = 0;
    int mNseq = 0;

    NotificationManager mNotifyManager;
    android.app.Notification.Builder mBuilder;

    /**
     * Instantiates a new UpgradeHandlerThread.
     *
     */
    UpgradeHandlerThread(TrackerService ps) {
        super("UpgradeHandlerThread", android.os.Process.THREAD_PRIORITY_FOREGROUND);
        // Start the thread so its looper is available to the handler
        start();
        TLog.i(TAG, "UHT: Starting ..." );

        // The notification manager and builder are shared by every stage to show one status-bar
        // entry under NOTI_ID.
        mNotifyManager = (android.app.NotificationManager) TrackerService.getInstance().mUartService.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Before Android O a builder needs no channel; from O on a channel is created first and
        // its id is passed to the builder.
        if (TrackerService.isPreO()) {
            mBuilder = TrackerService.PreO_Notification.getBuilder(TrackerService.getInstance().mUartService);
        } else {
            String channelId = TrackerService.O_Notification.channelCreate(TrackerService.getInstance().mUartService, "Upgrade");
            mBuilder = TrackerService.O_Notification.getBuilder(TrackerService.getInstance().mUartService, channelId);
        }
        mProgress = 0;

        // Runs on this thread's looper, so transitions happen one at a time. Most events are
        // checked against mState, and an event in the wrong state fails with code -8.
        // EV_FILE_PUSH, EV_CANCEL and EV_TIMEOUT skip that check.
        mHandler = new Handler(getLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case EV_START :
                        if (mState == ST_IDLE) {
                            getDeviceStatus();
                        } else {
                            failed(-8, "Unhandled: State: " + mState + ", Event: " + msg.what);
                        }
                        break;

                    case EV_DS_RCVD :
                        if (mState == ST_DS_RX) {

                            // Telemetry is posted even when the status request failed, in which
                            // case mLastStatus is null.
                            TelemeteryMgt.post(TrackerService.getInstance().mUart.mBluetoothDeviceAddress, mLastStatus,
                                    TrackerService.getInstance().mModel.mDevInfo);


                            getFirmware();
                        } else {
                            failed(-8, "Unhandled: State: " + mState + ", Event: " + msg.what);
                        }
                        break;

                    case EV_FW_RCVD :
                        if (mState == ST_FW_RX) {
                            mState = ST_FILE_RX;
                            // getFirmware only posts EV_FW_RCVD with a non-empty list, so this
                            // starts with the first file.
                            if (mFilePos < mFileList.size()) {
                                Firmware fi = mFileList.get(mFilePos);
                                download(fi);
                            }
                        } else {
                            TLog.w(TAG, "UHT: Unhandled: State: " + mState + ", Event: " + msg.what);
                            failed(-8, "Unhandled: State: " + mState + ", Event: " + msg.what);
                        }
                        break;

                    case EV_FILE_RCVD :
                        if (mState == ST_FILE_RX) {
                            mState = ST_FILE_PUSH;
                            Firmware fi = mFileList.get(mFilePos);
                            push(fi, mFileContent);
                        } else {
                            TLog.w(TAG, "UHT: Unhandled: State: " + mState + ", Event: " + msg.what);
                            failed(-8, "Unhandled: State: " + mState + ", Event: " + msg.what);
                        }
                        break;

                    case EV_FILE_PUSH :
                        // No state check here; pushContent itself stops once mIsCanceled or
                        // mIsAborted is set.
                        pushContent(mFileContent);
                        break;

                    case EV_FILE_PUSHED :
                        if (mState == ST_FILE_PUSH) {
                            // An acknowledged file advances mFilePos. If more files remain, the
                            // state goes back to ST_FILE_RX and EV_FILE_PUSHED is posted again,
                            // which the branch below treats as a self-transition that downloads
                            // the next file. Example with two files: the first ack gives mFilePos
                            // 1 < 2, so the second file is downloaded; the second ack gives 2, so
                            // EV_EOU follows.
                            mFilePos++;
                            if (mFilePos < mFileList.size()) {
                                mState = ST_FILE_RX;
                                // Next file starts from its first byte
                                mIndex = 0;
                                mHandler.sendEmptyMessage(EV_FILE_PUSHED);
                            } else {
                                mHandler.sendEmptyMessage(EV_EOU);
                            }
                        } else if (mState == ST_FILE_RX) {
                            //self transition
                            if (mFilePos < mFileList.size()) {
                                Firmware fi = mFileList.get(mFilePos);
                                download(fi);
                            }
                        } else {
                            TLog.w(TAG, "UHT: Unhandled: State: " + mState + ", Event: " + msg.what);
                            failed(-8, "Unhandled: State: " + mState + ", Event: " + msg.what);
                        }
                        break;

                    case EV_EOU :
                        if (mState == ST_FILE_PUSH) {
                            TLog.i(TAG, "UHT: EOU");
                            complete();
                        } else {
                            TLog.w(TAG, "UHT: Unhandled: State: " + mState + ", Event: " + msg.what);
                            failed(-8, "Unhandled: State: " + mState + ", Event: " + msg.what);
                        }
                        break;

                    case EV_CANCEL :
                        TLog.i(TAG, "UHT: Cancel, State:" + mState);
                        // When posted by cancel(), mIsCanceled is already true, so complete()
                        // sends no completed broadcast.
                        complete();
                        break;

                    case EV_UPGRADE_NOT_REQUIRED :
                        if (mState == ST_FW_RX) {
                            notRequired();
                        } else {
                            TLog.w(TAG, "UHT: Unhandled: State: " + mState + ", Event: " + msg.what);
                            failed(-8, "Unhandled: State: " + mState + ", Event: " + msg.what);
                        }
                        break;

                    case EV_TIMEOUT :
                        // A timeout is ignored once the ack has moved the state on or the run has
                        // ended.
                        if (mState == ST_FILE_PUSH) {
                            failed(8, "No file ack from device");
                        }
                        break;

                    default:
                        TLog.w(TAG, "UHT: Unhandled: State: " + mState + ", Event: " + msg.what);
                        break;
                }
            }

        };
    }

    /**
     * Sends GetDeviceStatus with a 500 ms timeout. Both the reply and the error post EV_DS_RCVD,
     * so a status failure does not stop the upgrade; it only leaves mLastStatus null.
     */
    void getDeviceStatus() {

        TLog.i(TAG, "UHT: Get Device Status " );
        mState = ST_DS_RX;
        StatusHandler rHandler = new StatusHandler() {
            public void onRecv(Context ctx, BaseStatus bs) {
                mLastStatus = bs;
                mHandler.sendEmptyMessage(EV_DS_RCVD);
            }

            public void onError(Context ctx) {
                mLastStatus = null;
                mHandler.sendEmptyMessage(EV_DS_RCVD);
            }
        };
        TrackerService.getInstance().sendRequest(new GetDeviceStatus(), rHandler, 500);
    }

    /**
     * Runs synchronously on the handler thread, including the web service call. Each missing
     * device info field ends the run with error code 3 before any lookup is made.
     */
    void getFirmware() {
        TLog.i(TAG, "UHT: Get Firmware " );
        mState = ST_FW_RX;

        if (TrackerService.getInstance().getDeviceInfo() == null) {
            failed(3, "Device information is not available.");
            return;
        }

        if (TrackerService.getInstance().getDeviceInfo().product == null) {
            failed(3, "Device information: missing product name");
            return;
        }

        if (TrackerService.getInstance().getDeviceInfo().SN == null) {
            failed(3, "Device information: missing serial");
            return;
        }

        if (TrackerService.getInstance().getDeviceInfo().mvi == null) {
            failed(3, "Device information: missing mvi");
            return;
        }

        if (TrackerService.getInstance().getDeviceInfo().bvi == null) {
            failed(3, "Device information: missing bvi");
            return;
        }

        mMainVI = TrackerService.getInstance().getDeviceInfo().mvi;
        mBLEVI = TrackerService.getInstance().getDeviceInfo().bvi;

        TLog.i(TAG, "Main Version Info:" + mMainVI.text + "," + mMainVI.level);
        TLog.i(TAG, "BLE Version Info:" + mBLEVI.text + "," + mBLEVI.level);

        List<Firmware> fwl = null;
        PtError wserr = new PtError();

        // A device name starting with "HOS" selects CHFirmwareMgt; any other device uses
        // FirmwareMgt keyed by its Bluetooth address.
        if (TrackerService.getInstance().getDevice().getName().startsWith("HOS")) {
            fwl = CHFirmwareMgt.get(TrackerService.getInstance().getDeviceInfo(), wserr);
        } else {
            fwl = FirmwareMgt.get(TrackerService.getInstance().mUart.mBluetoothDeviceAddress, TrackerService.getInstance().getDeviceInfo(), wserr);
        }

        // A null list means a service error described in wserr. An empty list means no upgrade is
        // needed. Otherwise the files are appended in service order.
        if (fwl == null) {
            failed(EV_CANCEL, wserr.toString());
            TLog.w(TAG, "PT WS Error: " + wserr.toString());
        } else if (fwl.isEmpty()) {
            mHandler.sendEmptyMessage(EV_UPGRADE_NOT_REQUIRED);
        } else {
            for (Firmware fw: fwl) {
                TLog.d(TAG, "Model:" + fw.model + "," + fw.versionLabel + "," + fw.versionLevel + ","  + fw.url);
                mFileList.add(fw);
            }
            mHandler.sendEmptyMessage(EV_FW_RCVD);
        }
    }

    /**
     * Download the firmware file content into memory.
     */
    void download(Firmware fi) {
        TLog.i(TAG, "UHT: download: " + fi.url);
        PtError werr = new PtError();
        String fileName;

        if (fi.url.startsWith("ftp")) {
            fileName = Uri.parse(fi.url).getLastPathSegment();
            mFileContent = new FtpClient().getFile(fi.url, werr);
        } else {
            Uri uri = Uri.parse("http://" + fi.url);
            if (!uri.isAbsolute()) {
                failed(EV_CANCEL, "Firmware downloaded failed:" + "malformed url");
                return;
            }
            fileName = uri.getLastPathSegment();
            mFileContent = new AwsClient().getFile(fi.url, werr);
        }

        if (mFileContent != null && mFileContent.length > 0) {
            // failed() or complete() may already have quit the looper, so nothing is posted to a
            // dead thread.
            if (isAlive()) {
                mHandler.sendEmptyMessage(EV_FILE_RCVD);
            }
        } else {
            failed(EV_CANCEL, "Downloaded failed:" + werr.toString());
        }

        // Shows the name of the file being fetched in the status-bar entry.
        mBuilder.setContentTitle("Update")
                .setContentText("Download " + fileName + "...")
                .setSmallIcon(R.mipmap.ic_push);

        mNotifyManager.notify(NOTI_ID, mBuilder.build());
    }

    /* push(): Push data to the remote device.
    */
    public void push(final Firmware fi, final byte[] data) {

        // Announces the transfer with FileTransferStart (type, file name, length) and waits up to
        // 2000 ms. A reply with code 0 sends the first frame; any other code fails with 6, and no
        // reply fails with 8.
        TLog.i(TAG, "UHT: push: " + fi.url + " of size: " + data.length);
        TLog.d(TAG, "UHT: push: Thread:" + Thread.currentThread().getName());

        // The file name is derived the same way as in download(), so "/name" from the second
        // init() also yields "name".
        String fileName = Uri.parse("http://" + fi.url).getLastPathSegment();

        mBuilder.setContentTitle("Update")
                .setContentText("Copying " + fileName + "...")
                .setSmallIcon(R.mipmap.ic_push);

        mNotifyManager.notify(NOTI_ID, mBuilder.build());

        StatusHandler rHandler = new StatusHandler() {
            public void onRecv(Context ctx, BaseStatus bs) {
                TLog.d(TAG, "UHT: onRecv: SFS");
                if (bs.getCode() == 0)
                    pushContent(data);
                else
                    failed(EV_CANCEL, "SFS status:" + bs.getCode());
            }

            public void onError(Context ctx) {
                failed(8, "SFS timeout!");
            }
        };

        FileTransferStart ftstrt = new FileTransferStart(Long.toString(fi.type), fileName, data.length);
        TrackerService.getInstance().sendRequest(ftstrt, rHandler, 2000);

    }

    /**
     * Sends at most one frame per call, then reposts EV_FILE_PUSH so the next frame is sent by a
     * later message. This lets EV_CANCEL and other messages run between frames. Once mIndex
     * reaches the end, it posts final progress and arms the ack timeout instead.
     */
    void pushContent(byte[] data) {

        int size = data.length;

        if ( (mIndex < size) && !mIsCanceled && !mIsAborted ) {

            if (isInterrupted()) {
                TLog.w(TAG, "UHT: interupted");
                return;
            }

            //
            // Determine the amount of payload (mSendleft) to send to the remote device ...
            //
            mSendleft = size - mIndex;

            boolean isLast = false;
            // A frame carries a 1-byte header and up to 19 payload bytes. Exactly 19 remaining
            // bytes also counts as last. Example: a 45-byte file goes out as 19, 19 and 7 bytes,
            // with the third frame flagged last.
            if (mSendleft > 19 ) {
                mSendleft = 19;
            } else {
                isLast = true;
            }

            // Keeps the header sequence within 0–3 and the progress counter within 0–9 across
            // frames and files.
            mSeq %= 4;   // Reset to "zero" value ...
            mNseq %= 10; // Reset to "zero" value ...

            //
            // Copy header and data in a new array ...
            //
            byte[] outData = new byte[20];
            // mSeq is post-incremented, so the header carries the value before the increment. A
            // short last frame leaves the unused tail of outData as zeros.
            outData[0] = (byte) getFrameHdr(isLast, mSeq++, mSendleft);
            System.arraycopy(Arrays.copyOfRange(data, mIndex, (mIndex + mSendleft)), 0, outData, 1, mSendleft);

            //
            // Send data to the remote device ...
            //
            if (!TrackerService.getInstance().mUart.writeBinaryData(outData)) {
                // A failed UART write ends the run with code 6, and no further EV_FILE_PUSH is
                // posted.
                failed(EV_CANCEL, "Write error");
                return;
            }

            //
            // Display progress information ... every 10 frames
            //
            if (mNseq == 0) {
                // Runs every tenth frame. The percentage uses mIndex before this frame is counted;
                // for example, size 1900 and mIndex 190 gives 10.
                mBuilder.setProgress(size, mIndex, false);
                mNotifyManager.notify(NOTI_ID, mBuilder.build());
                emitProgressNotifications((int) ((mIndex * 100.0f) / size));
            }
            ++mNseq;

            // After mSeq++ a value of 1 means frame 0 of a group of four was just sent, so the
            // sleep happens once per four frames.
            if (mThrottleValue > 0) {
                try {
                    //
                    // Pause mThrottleValue ms once every 4 frames
                    //
                    if (mSeq == 1) {
                        Thread.sleep(mThrottleValue);
                    }
                } catch (InterruptedException e) {
                }
            }

            // Advances by a full 19 even after a short last frame, so mIndex >= size selects the
            // end branch on the next call.
            mIndex +=19;

            if (!mIsCanceled && !mIsAborted) {
                mHandler.sendEmptyMessage(EV_FILE_PUSH);
            }

        } else if ((mIndex >= size) && !mIsCanceled && !mIsAborted ) {  // EOU ...
            //
            // Update download progress
            //
            mBuilder.setProgress(size, size, false);
            mNotifyManager.notify(NOTI_ID, mBuilder.build());
            emitProgressNotifications(100);
            TLog.i(TAG, "UHT: File pushed. wait for acknowledgement ..." );
            TrackerService.getInstance().mUart.invalidate();
            // If no file update event arrives in time, EV_TIMEOUT fails the run with code 8.
            mHandler.sendEmptyMessageDelayed(EV_TIMEOUT, RFE_WAIT_TO);
        } else {
            TLog.e(TAG, "UHT: >>>>>>");
        }
    }

    /* pull(): Not implemented, always returns null.
    */
    public byte[] pull(int type) {

        return null;
    }

    /**
     * Start an upgrade: query the device status, fetch and push the firmware files.
     *
     */
    public void init(){
        // Clears flags and frame counters that may hold values from an earlier run before any
        // event is posted.
        mIsAborted = false;
        mIsCanceled = false;
        mProgress = 0;

        mSendleft = 0;
        mIndex = 0;
        mSeq = 0;
        mNseq = 0;

        // Registered before EV_START so that the device's end-of-file event reaches
        // mFileCompletionHandler.
        TrackerService.getInstance().setReqHandler(BaseRequest.Type.FT_END, mFileCompletionHandler);

        mHandler.sendEmptyMessage(EV_START);
        mBuilder.setContentTitle("Update")
                .setContentText("Download in progress ...")
                .setSmallIcon(R.mipmap.ic_push);

        mNotifyManager.notify(NOTI_ID, mBuilder.build());

        emitNotifications("com.pt.FUP.ACTION_UPLOAD_PROGRESS");
        initThrottle();
    }

    /**
     * Pushes a file the caller already has, skipping the status and firmware lookup. It wraps the
     * content in a one-entry Firmware list with url "/" + fileName, jumps straight to ST_FILE_RX
     * and posts EV_FILE_RCVD.
     */
    public void init(String fileName, Long fileType, byte[] fileContent) {

        mIsAborted = false;
        mIsCanceled = false;
        mProgress = 0;

        mSendleft = 0;
        mIndex = 0;
        mSeq = 0;
        mNseq = 0;

        TrackerService.getInstance().setReqHandler(BaseRequest.Type.FT_END, mFileCompletionHandler);

        mFileContent = fileContent;
        Firmware fi = new Firmware();
        fi.type = fileType;
        fi.url = "/" + fileName;
        mFileList.add(fi);
        mState = ST_FILE_RX;
        mHandler.sendEmptyMessage(EV_FILE_RCVD);

        mBuilder.setContentTitle("Update")
                .setContentText("Receieved " + fileName + ".")
                .setSmallIcon(R.mipmap.ic_push);

        mNotifyManager.notify(NOTI_ID, mBuilder.build());
        initThrottle();
    }

    /**
     * Cancel an ongoing file transfer.
     *
     */
    public void cancel() {

        // Unregisters the FT_END handler first so a late completion event cannot post more work.
        // The flag stops the frame loop, and EV_CANCEL is posted only while the thread is alive.
        TrackerService.getInstance().setReqHandler(BaseRequest.Type.FT_END, null);
        mIsCanceled = true;
        if (isAlive()) {
            mHandler.sendEmptyMessage(EV_CANCEL);
        }
        TLog.d(TAG, "UHT: canceled.");
    }

    /**
     * Common failure teardown. Codes used here are -8 for an event in the wrong state, 3 for
     * missing device info, 6 for service, download, write or device status failures, and 8 for
     * timeouts. quit() stops the looper, so pending messages such as EV_FILE_PUSH or EV_TIMEOUT
     * are not handled.
     */
    void failed(Integer errCode, String errCause) {
        TrackerService.getInstance().setReqHandler(BaseRequest.Type.FT_END, null);
        emitErrorNotification(errCode, errCause);
        mNotifyManager.cancel(NOTI_ID);
        quit();
        mState = ST_IDLE;
        mFileList.clear();
        mFileContent = null;
        TLog.w(TAG, "UHT: Failed, Error:" + errCode + ", cause:" + errCause);
    }

    /**
     * Normal or cancelled end. The completed broadcast is sent only when the run was not
     * cancelled.
     */
    void complete() {
        TrackerService.getInstance().setReqHandler(BaseRequest.Type.FT_END, null);
        if (!mIsCanceled)
            emitNotifications("com.pt.FUP.ACTION_UPLOAD_COMPLETED");
        mNotifyManager.cancel(NOTI_ID);
        quit();
        mState = ST_IDLE;
        mFileList.clear();
        mFileContent = null;
        TLog.i(TAG, "UHT: completed.");
    }

    /**
     * Ends the run when the service returned an empty firmware list.
     */
    void notRequired() {
        if (!mIsCanceled)
            emitNotifications("com.pt.FUP.ACTION_UPGRADE_NOT_REQUIRED");
        mNotifyManager.cancel(NOTI_ID);
        quit();
        mState = ST_IDLE;
        mFileList.clear();
        mFileContent = null;
        TLog.i(TAG, "UHT: Update not required.");
    }

    private void emitNotifications(String aMsg) {
        Intent notification = new Intent(aMsg);
        LocalBroadcastManager.getInstance(TrackerService.getInstance().mUartService.getApplicationContext()).sendBroadcast(notification);
    }

    /**
     * The progress extra is a percentage from 0 to 100.
     */
    private void emitProgressNotifications(Integer progress) {
        Intent notification = new Intent("com.pt.FUP.ACTION_UPLOAD_PROGRESS");
        notification.putExtra("progress", progress);
        LocalBroadcastManager.getInstance(TrackerService.getInstance().mUartService.getApplicationContext()).sendBroadcast(notification);
    }

    private void emitErrorNotification(Integer errCode, String errCause) {
        Intent notification = new Intent("com.pt.FUP.ACTION_UPLOAD_FAILED");
        notification.putExtra("errorCode", errCode);
        notification.putExtra("errorCause", errCause);
        LocalBroadcastManager.getInstance(TrackerService.getInstance().mUartService.getApplicationContext()).sendBroadcast(notification);
    }

    /**
     * Reads a per-version throttle from Configuration for KitKat and earlier and for Lollipop 5.0
     * and 5.1; later versions keep the current value.
     */
    void initThrottle() {
        if (Build.VERSION.SDK_INT <=  Build.VERSION_CODES.KITKAT) {
            mThrottleValue = Configuration.mIntProps.get("uart.kk.throttle");
        } else if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) ||
                   (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)) {
            mThrottleValue = Configuration.mIntProps.get("uart.lp.throttle");
        }
        TLog.i(TAG, "UHT: Throttle set for:" + mThrottleValue);
    }

    /**
     * Bit 7 is the last-frame flag, bits 5–6 hold the sequence and bits 0–4 the payload length,
     * which is at most 19. Example: last, seq 2, len 7 gives 0x80 | 0x40 | 0x07 = 0xC7.
     */
    byte getFrameHdr(boolean last, int seq, int len) {
        byte hdr = (byte) (last ? 0x80 : 0x00);
        hdr |= ((seq << 5) | len);
        return hdr;
    }

}
