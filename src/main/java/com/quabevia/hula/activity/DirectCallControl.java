package com.quabevia.hula.activity;

import android.view.KeyEvent;

import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.hula.app.SipManager;
import com.quabevia.hula.data.CallStateEvent;
import com.quabevia.zxt.R;

/**
 * Drives the direct SIP call for a CallWaitActivity: logs the call, places it, reports ringing
 * and answering on the screen, and closes the screen when the call ends or cannot be placed.
 */
public class DirectCallControl implements Subscriber<CallStateEvent> {
    private static final String TAG = "DirectCallControl";

    private CallWaitActivity callWait;

    /**
     * Set from the call-out until the call is hung up or fails, so onDestroy knows whether a call
     * is still up.
     */
    private boolean isCalling;

    private boolean isRing;

    public void onCreate(CallWaitActivity cw) {
        this.callWait = cw;

        CallingControl.insertSQL(callWait);

        // Subscribed before the call-out, because a failed call-out publishes 205 at once.
        NotificationCenter.defaultCenter().subscriber(CallStateEvent.class, this);
        isCalling = true;
        SipManager.sipCallOut(callWait.phone);
    }

    /**
     * True from the ring (202) until the call is answered or ends.
     */
    public boolean isRing() {
        return isRing;
    }

    public void onHangup() {
        isCalling = false;
        isRing = false;
        SipManager.sipCallHangUp();
        if (callWait != null) {
            callWait.finish();
        }
    }

    public void onPause() {
        NLog.d(TAG, "onPause");
    }

    public void onResume() {
        NLog.d(TAG, "onResume");
    }

    public void onDestroy() {
        NLog.d(TAG, "onDestroy");
        NotificationCenter.defaultCenter().unsubscribe(CallStateEvent.class, this);
        // The screen can also go away without the hang-up button, e.g. when the system ends it.
        if (isCalling) {
            isCalling = false;
            SipManager.sipCallHangUp();
        }
        callWait = null;
    }

    /**
     * BACK hangs up, as the hang-up button does.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onHangup();
            return true;
        }
        return false;
    }

    @Override
    public void onEvent(CallStateEvent event) {
        NLog.d(TAG, "CallStateEvent code=%1$s; result=%2$s", event.eventCode, event.result);
        if (callWait == null) {
            return;
        }
        switch (event.eventCode) {
        case CallStateEvent.EVENT_CODE_CALL_RING:
            isRing = true;
            callWait.onDeCallState(R.string.call_ring);
            break;
        case CallStateEvent.EVENT_CODE_CALL_SUCCESS:
            isRing = false;
            callWait.onDeCallState(R.string.call_success);
            break;
        case CallStateEvent.EVENT_CODE_CALL_HANGUP:
            isCalling = false;
            isRing = false;
            callWait.finish();
            break;
        case CallStateEvent.EVENT_CODE_METHOD_OUTCALL:
            isCalling = false;
            isRing = false;
            // Shows the failure, then closes the screen.
            callWait.onReCallFail(R.string.net_request_err);
            break;
        }
    }
}
