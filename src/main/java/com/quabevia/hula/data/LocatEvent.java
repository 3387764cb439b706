package com.quabevia.hula.data;

import com.quabevia.hula.data.base.BaseEvent;

/**
 * 归属地 事件
 */
public class LocatEvent extends BaseEvent {
    // 事件属性
    public int eventCode;
    //  归属地
    public String locatArea;
}
