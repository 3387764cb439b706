/*
 * Event for clearing the dial-pad number; it carries only an eventCode.
 */
package com.quabevia.hula.data;

import com.quabevia.hula.data.base.BaseEvent;

/**
 * 拨号盘 清空号码 事件类
 */
public class ClearDialPadNumEvent extends BaseEvent {

    public int eventCode;

}
