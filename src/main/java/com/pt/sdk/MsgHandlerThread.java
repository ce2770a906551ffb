/*
 * Runs one looper thread that orders all control-frame traffic with the tracker over the UART
 * link. Inbound requests and statuses are posted here by onRxRequest and onRxStatus, and outbound
 * ones go through _sendRequest and _sendStatus, which either post a TX message or park the tuple
 * in mPendingXmitQueue while mBusy is set. A request stays in mXmitQueue until a status of its
 * expected type arrives (StatusHandler.onRecv), or until its timeout, a drop or spent retries end
 * it (onError). Each dispatch holds the instance monitor, the same lock the synchronized send and
 * cancel methods take. It also reads the device information characteristics one at a time and then
 * enables notifications.
 */
package com.pt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.pt.TLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class MsgHandlerThread extends HandlerThread {
    public static final String TAG = "PT";
    /**
     * Counts retries after the first failed write, so a frame gets up to 11 writes: retryCnt goes
     * 0 to 10 with 10 reposts spaced FRAME_RETRY_TIMEOUT apart, about 800 ms of delay in all.
     */
    public static final int FRAME_RETRY_MAXCNT = 10;
    public static final int FRAME_RETRY_TIMEOUT = 80;
    public static final int MSG_RX_REQ = 1;
    public static final int MSG_RX_STATUS = 2;
    public static final int MSG_TX_REQ = 3;
    public static final int MSG_TX_STATUS = 4;
    public static final int MSG_READ_DIS = 5;
    public static final int MSG_RX_DIS = 6;
    public static final int MSG_ENABLE_NOTI = 7;
    public static final int MSG_DISABLE_NOTI = 8;
    /**
     * Posted with the ReqTuple as obj, so removeMessages(MSG_XMIT_REQ_TIMEOUT, tuple) cancels one
     * request's timer without touching the others.
     */
    public static final int MSG_XMIT_REQ_TIMEOUT = 10;
    public static final int MSG_XMIT_STATUS_TIMEOUT = 11;
    public static final int MSG_RESET = 12;

    /**
     * Stored by sendStatus as the timeout of outbound status tuples; the MSG_TX_STATUS branch arms
     * no timer from it.
     */
    public static final int STATUS_TIME_OUT = 20;

    final Context mContext;
    Handler mHandler;
    /**
     * Set around each UART write in the TX branches; while it reads true, _sendRequest and
     * _sendStatus park new tuples in mPendingXmitQueue instead of posting them.
     */
    AtomicBoolean mBusy;

    /**
     * Read in list order, one characteristic per MSG_READ_DIS, indexed by dis_pos.
     */
    protected static ArrayList<UUID> sDIS_CHARS = new ArrayList<>();
    /**
     * Index of the next entry of sDIS_CHARS to read; MSG_RX_DIS advances it, and it returns to 0
     * after the last entry or on a disconnect.
     */
    int dis_pos = 0;

    /**
     * Static counter that hands each ReqTuple its handle; the constructor sets it back to 0, so
     * handles restart with every new instance.
     */
    static int sHANDLES = 0;


    static {
        sDIS_CHARS.add(Uart.MAUNF_NAME_CHAR_UUID);
        sDIS_CHARS.add(Uart.MODEL_CHAR_UUID);
        sDIS_CHARS.add(Uart.FW_REV_CHAR_UUID);
    }

    /**
     * Latest inbound EVENT request, stored before the connection check, so it is kept even when
     * the event itself is ignored.
     */
    protected BaseRequest mLastEvent;
    /**
     * Keyed by request type string; setReqHandler fills it and MSG_RX_REQ looks the incoming type
     * up.
     */
    protected HashMap<String, RequestHandler> mInboundRequests;
    protected HashMap<String, StatusHandler> mPendingOutboundRequests;
    /**
     * Requests posted for writing that still wait for their status; an entry leaves on a matching
     * status, a timeout, a drop, giving up after retries, or cancelAllRequests.
     */
    ArrayList<ReqTuple> mXmitQueue; //XmtReqQ
    /**
     * FIFO of requests and statuses parked while busy; each TX branch removes index 0 and sends it
     * through _sendNext, so one parked tuple moves per finished write.
     */
    ArrayList<ReqTuple> mPendingXmitQueue; //XmtPendingQ

    public MsgHandlerThread(Context context, TrackerService service) {
        super("MsgHandlerThread");
        mHandler = null;
        sHANDLES = 0;
        mBusy = new AtomicBoolean();
        mInboundRequests = new HashMap<>();
        mXmitQueue = new ArrayList<>(); //XmtReqQ
        mPendingXmitQueue = new ArrayList<>(); //XmtPendingQ
        mLastEvent = null;
        mPendingOutboundRequests = new HashMap<>();
        mContext = context;
        mBusy.set(false);
        // The thread must be started before getLooper(), which waits for the looper to be ready;
        // the Handler below is then bound to this thread.
        start();
        mHandler = new Handler(this.getLooper()) {
            @Override
            public void dispatchMessage(Message msg) {
                // Holding the outer monitor for each dispatch keeps handler work and the
                // synchronized _sendRequest, _sendStatus and cancelAllRequests from touching the
                // queues at the same time.
                synchronized (MsgHandlerThread.this) {
                    super.dispatchMessage(msg);
                }
            }

            @Override
            public void handleMessage(Message msg) {
                TLog.i(TAG, "MH: Msg:" + msg.what + (mBusy.get() ? ", BUSY" : ", IDLE"));
                switch (msg.what) {
                    case MSG_RX_REQ: {
                        BaseRequest rr = (BaseRequest) msg.obj;
                        // Types without a registered handler get no callback, but EVENT requests
                        // still go through the steps below.
                        RequestHandler h = mInboundRequests.get(rr.mType);
                        if (h != null) {
                            h.onRecv(mContext, rr);
                        }

                        if (rr.mType.equals(BaseRequest.Type.EVENT.value())) {
                            mLastEvent = rr;
                            if (!TrackerService.getInstance().isConnected()) {
                                TLog.w(TAG, "MH: Ignore event, Tracker is disconnected!");
                                break;
                            }

                            EventParam ep = EventParam.fromString(((BaseRequest) msg.obj).getValue(BaseRequest.Key.EVENT));
                            // For example, an EV_POWER_ON event that arrives while connected makes
                            // the UART resync; other events only update mLastEvent.
                            if (ep == EventParam.EV_POWER_ON || ep == EventParam.EV_BLE_ON) {
                                TrackerService.getInstance().mUart.sync();
                            }
                        }
                        break;
                    }
                    case MSG_RX_STATUS: {
                        BaseStatus bs = (BaseStatus) msg.obj;
                        ReqTuple found = null;
                        // Picks the first tuple whose expected status type equals the incoming
                        // type, so when several requests wait for the same status the earliest
                        // queued one is completed.
                        for (ReqTuple rt : mXmitQueue) {
                            if (rt.mStatus.equals(bs.mType)) {
                                found = rt;
                                break;
                            }
                        }
                        // No match means the request already timed out, was dropped, gave up or
                        // was cancelled; the status is discarded without any callback.
                        if (found == null) {
                            TLog.w(TAG, "MH: -?- Rx stale status:" + bs.mType);
                            break;
                        }
                        TLog.i(TAG, "MH: --- Rx status:" + bs.mType + ", " + (System.currentTimeMillis() - found.mTxTS) + "ms");

                        mXmitQueue.remove(found);
                        TLog.d(TAG, "MH: Remove RT w/handle " + found.handle);
                        // Cancelling this tuple's timer is needed: without it the later timeout
                        // would also call onError after onRecv.
                        mHandler.removeMessages(MSG_XMIT_REQ_TIMEOUT, found);
                        if (found.mStatusHandler != null) {
                            found.mStatusHandler.onRecv(mContext, bs);
                        }
                        break;
                    }
                    case MSG_TX_REQ: {
                        ReqTuple txrt = (ReqTuple) msg.obj;
                        String f_type = txrt.mFrame.mType;
                        if (TrackerService.getInstance().mUart.isConnected()) {
                            mBusy.set(true);
                            try {
                                // The tuple is already in mXmitQueue from _sendRequest, so a
                                // status that comes back right after this write can be matched.
                                if (TrackerService.getInstance().mUart.writeControlFrame(txrt.mFrame.toBytes())) {
                                    TLog.i(TAG, "MH: +++ " + f_type + " req xmitted.");
                                    // Write time, used for the elapsed milliseconds in the status
                                    // and timeout logs.
                                    txrt.mTxTS = System.currentTimeMillis();
                                    // The timer is armed only after a successful write, so retries
                                    // do not eat into it; with mTimeout 0 or less the request
                                    // waits in mXmitQueue until its status arrives or
                                    // cancelAllRequests runs.
                                    if (txrt.mTimeout > 0) {
                                        Message tm = mHandler.obtainMessage(MSG_XMIT_REQ_TIMEOUT, txrt);
                                        mHandler.sendMessageDelayed(tm, txrt.mTimeout);
                                    }
                                    TLog.d(TAG, "MH: after sending " + f_type + ", Q =" + mPendingXmitQueue.size());
                                    mBusy.set(false);
                                    if (mPendingXmitQueue.size() > 0) {
                                        _sendNext(mPendingXmitQueue.remove(0));
                                    }
                                } else { //Byte transmission failed
                                    // The same tuple is reposted after 80 ms and stays in
                                    // mXmitQueue meanwhile; when retryCnt has reached 10 it is
                                    // removed and its handler gets onError.
                                    if (txrt.retryCnt < FRAME_RETRY_MAXCNT) {
                                        txrt.retryCnt++;
                                        TLog.i(TAG, "MH: *** retrying REQ " + f_type);
                                        Message retryMsg = mHandler.obtainMessage(MSG_TX_REQ, txrt);
                                        mHandler.sendMessageDelayed(retryMsg, FRAME_RETRY_TIMEOUT);
                                    } else {
                                        TLog.w(TAG, "MH: Giving up on :" + f_type);
                                        mXmitQueue.remove(txrt);
                                        if (txrt.mStatusHandler != null) {
                                            txrt.mStatusHandler.onError(mContext);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                TLog.e(TAG, "Write failed:" + txrt.mFrame.toString(), e.fillInStackTrace());
                                mBusy.set(false);
                            }
                            mBusy.set(false);
                        } else {
                            // Without a link the write is skipped with no retry; the tuple stays
                            // in mXmitQueue until the timeout message below removes it.
                            TLog.i(TAG, "MH: *** " + f_type + " dropped!.");

                            TLog.d(TAG, "MH: after sending" + f_type + ", TX Q =" + mPendingXmitQueue.size());
                            if (mPendingXmitQueue.size() > 0) {
                                _sendNext(mPendingXmitQueue.remove(0));
                            }
                            // Report the dropped request through the timeout path
                            Message mm = mHandler.obtainMessage(MsgHandlerThread.MSG_XMIT_REQ_TIMEOUT, txrt);
                            mHandler.sendMessage(mm);
                        }
                        break;
                    }
                    case MSG_XMIT_REQ_TIMEOUT: {
                        ReqTuple rt = (ReqTuple) msg.obj;
                        // Runs mTimeout ms after a successful write, or at once for a request
                        // dropped without a link.
                        TLog.w(TAG, "MH: ??? Timeout for :" + rt.handle + "," + rt.mFrame.mType + ", " + (System.currentTimeMillis() - rt.mTxTS) + "ms");
                        mXmitQueue.remove(rt);
                        if (rt.mStatusHandler != null) {
                            rt.mStatusHandler.onError(mContext);
                        }
                        break;
                    }
                    case MSG_TX_STATUS: {
                        ReqTuple txstat = (ReqTuple) msg.obj;
                        String f_type = txstat.mFrame.mType;
                        if (TrackerService.getInstance().mUart.isConnected()) {
                            mBusy.set(true);
                            try {
                                // Status tuples are never in mXmitQueue and get no timer; only the
                                // write and its retries happen here.
                                if (TrackerService.getInstance().mUart.writeControlFrame(txstat.mFrame.toBytes())) {
                                    TLog.i(TAG, "MH: +++ " + f_type + " status xmitted.");
                                    mBusy.set(false);
                                    TLog.d(TAG, "MH: after sending" + f_type + ", TX Q =" + mPendingXmitQueue.size());
                                    if (mPendingXmitQueue.size() > 0) {
                                        _sendNext(mPendingXmitQueue.remove(0));
                                    }
                                } else { //Failed transmission
                                    if (txstat.retryCnt < FRAME_RETRY_MAXCNT) {
                                        txstat.retryCnt++;
                                        TLog.i(TAG, "MH: *** retrying STATUS " + f_type);
                                        Message retryMsg = mHandler.obtainMessage(MSG_TX_STATUS, txstat);
                                        mHandler.sendMessageDelayed(retryMsg, FRAME_RETRY_TIMEOUT);
                                    } else {
                                        TLog.w(TAG, "MH: Giving up on status :" + f_type);
                                        // sendStatus builds its tuples with a null handler, so
                                        // giving up on them is only logged.
                                        if (txstat.mStatusHandler != null) {
                                            txstat.mStatusHandler.onError(mContext);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                TLog.e(TAG, "Write failed:" + txstat.mFrame.toString(), e.fillInStackTrace());
                                mBusy.set(false);
                            }
                            mBusy.set(false);
                        } else {
                            // Without a link a status is dropped silently, and the next parked
                            // tuple is still sent.
                            TLog.i(TAG, "MH: *** " + f_type + " dropped!.");

                            TLog.d(TAG, "MH: after sending" + f_type + ", TX Q =" + mPendingXmitQueue.size());
                            if (mPendingXmitQueue.size() > 0) {
                                _sendNext(mPendingXmitQueue.remove(0));
                            }
                        }
                        break;
                    }
                    case MSG_READ_DIS: {
                        if (!TrackerService.getInstance().isConnected()) {
                            TLog.w(TAG, "MH: Ignore READ_DIS, Tracker is disconnected!");
                            dis_pos = 0;
                            break;
                        }

                        // With three entries, the third MSG_RX_DIS makes dis_pos 3, which takes
                        // the else branch and enables notifications.
                        if (dis_pos < sDIS_CHARS.size()) {
                            // The break here skips the reset below. Starting again requires
                            // dis_pos to be 0, which holds after a full pass or a disconnect.
                            TrackerService.getInstance().readCharacteristics(Uart.DIS_UUID, sDIS_CHARS.get(dis_pos));
                            break;
                        } else {
                            dis_pos = 0;
                            sendEmptyMessage(MsgHandlerThread.MSG_ENABLE_NOTI);
                        }
                        break;
                    }
                    case MSG_RX_DIS: {
                        // Each characteristic result reported through onRxChar moves the walk on
                        // by one and asks for the next read.
                        dis_pos++;
                        sendEmptyMessage(MsgHandlerThread.MSG_READ_DIS);
                        break;
                    }
                    case MSG_XMIT_STATUS_TIMEOUT:
                        break;
                    case MSG_ENABLE_NOTI:
                        // Acts only while the service reports a connection; otherwise the request
                        // is dropped, not retried.
                        if (TrackerService.getInstance().isConnected()) {
                            TrackerService.getInstance().mUart.setTXNotification(true);
                        }
                        break;
                    case MSG_DISABLE_NOTI:
                        if (TrackerService.getInstance().isConnected()) {
                            TrackerService.getInstance().mUart.setTXNotification(false);
                        }
                        break;
                    case MSG_RESET:
                        // Clears only mPendingOutboundRequests and the busy flag; mXmitQueue,
                        // mPendingXmitQueue and armed timers are left as they are.
                        mPendingOutboundRequests.clear();
                        mBusy.set(false);
                        TLog.i(TAG, "MH: Reseted.");
                        break;
                    case 99:
                        TLog.i(TAG, "MH: Test msg");
                        // Writes a fixed three-byte payload straight to the UART, outside the
                        // control-frame queues.
                        TrackerService.getInstance().mUart.writeBinaryData(new byte[]{1, 2, 3});
                        break;
                }
            }
        };
    }

    void reset() {
        // Posted, not run at once, so it takes effect after messages already in the queue.
        mHandler.sendEmptyMessage(MSG_RESET);
    }

    protected void onRxRequest(BaseRequest r) {
        TLog.d(TAG, "MH: Rx Request: " + r.mType);
        // Hands the request to the looper thread, so any RequestHandler.onRecv runs there under
        // the instance monitor.
        Message m = mHandler.obtainMessage(MSG_RX_REQ, r);
        mHandler.sendMessage(m);
    }

    private void _sendNext(ReqTuple sendable) {
        String stype = sendable.mFrame.mType;
        // Routes a parked tuple by the first letter of its frame type: "R" goes back through the
        // request path, "S" through the status path, and anything else is logged and discarded.
        if (stype.startsWith("R")) {
            _sendRequest(sendable);
        } else if (stype.startsWith("S")) {
            _sendStatus(sendable);
        } else {
            TLog.w(TAG, "MH: Unexpected control frame: " + stype);
        }
    }

    private synchronized void _sendRequest(ReqTuple sendable) {
        if (mBusy.get()) {
            TLog.e(TAG, "MH: Busy " + sendable.mFrame.mType);
            mPendingXmitQueue.add(sendable);
            return;
        }
        // Added before the TX message is posted, so the status reply can be matched as soon as the
        // write is done; parked requests enter mXmitQueue only once _sendNext sends them on.
        mXmitQueue.add(sendable);
        TLog.d(TAG, "MH: sendRequest:RT w/handle " + sendable.handle + ",from:" + Thread.currentThread().getName());
        Message m = mHandler.obtainMessage(MSG_TX_REQ, sendable);
        mHandler.sendMessage(m);
    }

    protected void sendRequest(BaseRequest r, StatusHandler sh, int t /*msec*/) {
        TLog.d(TAG, "MH: Tx Request: " + r.mType);

        // Each request type must map to the status type its reply will carry, which is what
        // MSG_RX_STATUS matches on.
        String expected_stus = RequestStatusMap.REQ_STATUS_MAP.get(r.mType);

        // A null or empty mapping throws IllegalArgumentException before any tuple is made or
        // handle used.
        if (TextUtils.isEmpty(expected_stus)) {
            throw new IllegalArgumentException("Request has no matching status defined!");
        }
        _sendRequest(new ReqTuple(r, expected_stus, sh, t));
    }

    protected void initDeviceModel() {
    }

    protected synchronized void cancelAllRequests() {
        // Waiting requests are removed without any callback; parked tuples and TX messages already
        // posted are not touched.
        mXmitQueue.clear();
        mHandler.removeMessages(MSG_XMIT_REQ_TIMEOUT);
    }

    protected void onRxStatus(BaseStatus r) {
        TLog.d(TAG, "MH: Rx Status:  " + r.mType + ",S=" + r.getValue(BaseStatus.Key.STATUS) + "," + r.getKV().size());
        // Matching against mXmitQueue is done on the looper thread in MSG_RX_STATUS.
        Message m = mHandler.obtainMessage(MSG_RX_STATUS, r);
        mHandler.sendMessage(m);
    }

    private synchronized void _sendStatus(ReqTuple sendable) {
        if (mBusy.get()) {
            TLog.w(TAG, "MH: Busy " + sendable.mFrame.mType);
            mPendingXmitQueue.add(sendable);
            return;
        }
        // Statuses are not added to mXmitQueue, since no reply is expected for them.
        Message m = mHandler.obtainMessage(MSG_TX_STATUS, sendable);
        mHandler.sendMessage(m);
    }

    protected void sendStatus(BaseStatus r) {
        TLog.d(TAG, "MH: Tx Status: " + r.mType);
        // The expected-status field is set to the status's own type, with no handler, so no
        // callback ever follows.
        _sendStatus(new ReqTuple(r, r.mType, null, STATUS_TIME_OUT));
    }

    protected void setReqHandler(String r, RequestHandler rh) {
        // One handler per type; registering the same type again replaces the earlier handler.
        mInboundRequests.put(r, rh);
    }

    protected void setNotification(boolean enable) {
        mHandler.sendEmptyMessage(enable ? MSG_ENABLE_NOTI : MSG_DISABLE_NOTI);
    }

    protected void onRxChar() {
        // Call once per device information read result to move on to the next characteristic.
        mHandler.sendEmptyMessage(MSG_RX_DIS);
    }

    protected void sendTest() {
        mHandler.sendEmptyMessage(99);
    }

    /**
     * One outbound frame with its expected status type, callback, timeout and retry count; the
     * same object is reposted on retries and is the obj of its timeout message.
     */
    class ReqTuple {
        public final Integer handle;
        public final String mStatus;
        public final ControlFrame mFrame;
        public final StatusHandler mStatusHandler;
        public final int mTimeout; // in msec;
        /**
         * Retries done so far; checked against FRAME_RETRY_MAXCNT before each repost.
         */
        public Integer retryCnt;
        public long mTxTS;

        ReqTuple(ControlFrame r, String s, StatusHandler sh, int t) {
            mStatus = s;
            mFrame = r;
            mStatusHandler = sh;
            mTimeout = t;
            // Post-increment, so the first tuple after construction gets handle 0, the next 1, and
            // so on.
            handle = sHANDLES++;
            retryCnt = 0;
        }

        @Override
        public boolean equals(Object o) {
            ReqTuple r = (ReqTuple) o;
            return this.handle.equals(r.handle);
        }
    }

}
