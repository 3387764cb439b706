package com.quabevia.hula.data;

import com.quabevia.hula.data.base.BaseEvent;

/**
 * 拨号盘 状态 事件类
 */
public class DialPadStateEvent extends BaseEvent {
    // 事件属性
    public int eventCode;

    // 拨号盘可见状态
    public boolean dialpadState;

}
