/*
 * Contact-book event; eventCode takes one of four constants, 200 to 203, for contact init, phone
 * init, contact update and location area init finishing.
 */
package com.quabevia.hula.data;

import com.quabevia.hula.data.base.BaseEvent;

/**
 * 通讯录 事件类
 */
public class ContactEvent extends BaseEvent {

    public int eventCode;

    // 事件code
    public static final int EVENT_CODE_INIT_CONTACT_FINISHED = 200;
    public static final int EVENT_CODE_INIT_PHONE_FINISHED = 201;
    public static final int EVENT_CODE_UPDATE_CONTACT_FINISHED = 202;
    public static final int EVENT_CODE_INIT_LOCATAREA_FINISHED = 203;
}
