/*
 * Phone-state event for the dial pad; eventCode is ringing 200, idle 201 or off-hook 202.
 */
package com.quabevia.hula.data;

import com.quabevia.hula.data.base.BaseEvent;

/**
 * 拨号盘 通话状态 事件类
 */
public class PhoneStateEvent extends BaseEvent {
    // 事件属性
    public int eventCode;

    // 事件code
    public static final int EVENT_CODE_RINGING = 200;
    public static final int EVENT_CODE_IDLE = 201;
    public static final int EVENT_CODE_OFFHOOK = 202;

}
