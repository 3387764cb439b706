/*
 * Dial-pad call-state event: eventCode names what happened (hangup, success, ring) or which method
 * ran (hangup, answer, outcall), and result holds an outcome code.
 */
package com.quabevia.hula.data;

import com.quabevia.hula.data.base.BaseEvent;

/**
 * 拨号盘 拨号状态 事件类
 */
public class CallStateEvent extends BaseEvent {

    public int eventCode;

    /**
     * Holds 404 until set; the two RESULT_CODE constants, 100 and 101, cover a missing service and
     * a remote exception.
     */
    public int result = 404;

    public static final int EVENT_CODE_CALL_HANGUP = 200;
    public static final int EVENT_CODE_CALL_SUCCESS = 201;
    public static final int EVENT_CODE_CALL_RING = 202;
    public static final int EVENT_CODE_METHOD_HANGUP = 203;
    public static final int EVENT_CODE_METHOD_ANSWER = 204;
    public static final int EVENT_CODE_METHOD_OUTCALL = 205;

    public static final int RESULT_CODE_NULL_SERVICE = 100;
    public static final int RESULT_CODE_REMOTE_EXCEPTION = 101;
}
