/*
 * Stand-in for the callback base class of the native SIP user-agent library (org.sytsip.sytsua),
 * which no reachable registry serves. It declares the eight callbacks that UAStateReceiver
 * overrides; the sytsua stand-in calls them from its own thread.
 */
package org.sytsip.sytsua;

public abstract class SytsuaAppCallback {

    public abstract void onSytUaRevRegStateCb(int iState, int iLinePos);

    public abstract void onSytUaNetWorkStateCb(int state);

    public abstract void onSytUaCallRecvCb(String callingNum);

    public abstract void onSytUaCallHangUp(int errorCode, String reason);

    public abstract void onSytUaCallSucceess();

    public abstract void onSytUaCallRing();

    public abstract void onSytUaRevSndMsgStateCb(int iIndex, int iRetCode);

    public abstract void onSytUaRecvImMsgCb(String callingNum, String context, int contextSize);
}
