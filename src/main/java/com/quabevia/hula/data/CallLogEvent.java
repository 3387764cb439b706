/*
 * Call-log event whose eventCode takes one of three constants: call-log init finished, update
 * finished, or location area init finished.
 */
package com.quabevia.hula.data;

import com.quabevia.hula.data.base.BaseEvent;

/**
 * 呼叫记录 事件类
 */
public class CallLogEvent extends BaseEvent {

    public int eventCode;

    public static final int EVENT_CODE_INIT_CALLLOG_FINISHED = 200;
    public static final int EVENT_CODE_UPDATE_CALLLOG_FINISHED = 201;
    public static final int EVENT_CODE_INIT_LOCATAREA_FINISHED = 202;
}
