/*
 * Local conference-log event; eventCode is 200 when the log is first loaded and 201 when it is
 * updated.
 */
package com.quabevia.hula.data;

import com.quabevia.hula.data.base.BaseEvent;

/**
 * 本地会议记录 事件消息
 */
public class ConfrenceEvent extends BaseEvent {

    public int eventCode;

    public static final int EVENT_CODE_INIT_CONFRENCELOG_FINISHED = 200;
    public static final int EVENT_CODE_UPDATE_CONFRENCELOG_FINISHED = 201;
}
