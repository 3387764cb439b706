/*
 * SIP state event: eventCode marks a registration result (200) or a network state change (201),
 * and sipCode holds the code that goes with it.
 */
package com.quabevia.hula.data;

import com.quabevia.hula.data.base.BaseEvent;

/**
 * 事件类 Sip
 */
public class SipStateEvent extends BaseEvent {
    // 事件属性
    public int eventCode;
    public int sipCode;

    // 事件code
    public static final int EVENT_CODE_REGIST_RESULT = 200;
    public static final int EVENT_CODE_NETWORK_STATE = 201;

}
