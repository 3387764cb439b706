/*
 * Call event that carries only an integer eventCode on top of BaseEvent.
 */
package com.quabevia.hula.data;

import com.quabevia.hula.data.base.BaseEvent;

/**
 * 通话 事件类
 */
public class ConfEvent extends BaseEvent {

	public int eventCode;

}
