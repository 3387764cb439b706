/*
 * Turns SIP stack callbacks into app events. The registration and network state callbacks both
 * store their code in SipManager.sipState and publish a SipStateEvent. Hang-up, call success and
 * ringing each publish a CallStateEvent through the default NotificationCenter. The incoming call,
 * send-state and instant message callbacks do nothing.
 */
package com.quabevia.hula.receiver;

import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.hula.app.SipManager;
import com.quabevia.hula.data.CallStateEvent;
import com.quabevia.hula.data.SipStateEvent;

import org.sytsip.sytsua.SytsuaAppCallback;

public class UAStateReceiver extends SytsuaAppCallback {

	private static final String THIS_FILE = "UAStateReceiver";

	@Override
	public void onSytUaRevRegStateCb(int iState, int iLinePos) {
		NLog.d(THIS_FILE, "registed state=%d", iState);
		// Both this callback and the network callback write sipState, so it holds whichever of the
		// two fired last.
		SipManager.sipState = iState;
		SipStateEvent event = new SipStateEvent();
		event.eventCode = SipStateEvent.EVENT_CODE_REGIST_RESULT;
		event.sipCode = iState;
		NotificationCenter.defaultCenter().publish(event);
	}

	@Override
	public void onSytUaNetWorkStateCb(int state) {
		NLog.d(THIS_FILE, "onSytUaNetWorkStateCb state=%d", state);
		// 替换SIP状态
		SipManager.sipState = state;
		SipStateEvent event = new SipStateEvent();
		event.eventCode = SipStateEvent.EVENT_CODE_NETWORK_STATE;
		event.sipCode = state;
		NotificationCenter.defaultCenter().publish(event);
	}

	@Override
	public void onSytUaCallRecvCb(String callingNum) {

	}

	@Override
	public void onSytUaCallHangUp(int errorCode, String reason) {
		NLog.d(THIS_FILE, "onSytUaCallHangUp iCode=%s", errorCode);
		CallStateEvent event = new CallStateEvent();
		event.eventCode = CallStateEvent.EVENT_CODE_CALL_HANGUP;
		// The hang-up error code travels in the event's result field; reason is not forwarded.
		event.result = errorCode;
		NotificationCenter.defaultCenter().publish(event);
	}

	@Override
	public void onSytUaCallSucceess() {
		NLog.d(THIS_FILE, "onSytUaCallSucceess");
		CallStateEvent event = new CallStateEvent();
		event.eventCode = CallStateEvent.EVENT_CODE_CALL_SUCCESS;
		// Success and ring events carry only their event code.
		NotificationCenter.defaultCenter().publish(event);
	}

	@Override
	public void onSytUaRevSndMsgStateCb(int iIndex, int iRetCode) {
	}

	@Override
	public void onSytUaRecvImMsgCb(String callingNum, String context, int contextSize) {
	}
	
	@Override
	public void onSytUaCallRing() {
		NLog.d(THIS_FILE, "onSytUaCallRing");
		CallStateEvent event = new CallStateEvent();
		event.eventCode = CallStateEvent.EVENT_CODE_CALL_RING;
		NotificationCenter.defaultCenter().publish(event);
	}

}
