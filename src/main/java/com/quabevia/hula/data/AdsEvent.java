/*
 * Event object that carries only an integer eventCode on top of BaseEvent.
 */
package com.quabevia.hula.data;

import com.quabevia.hula.data.base.BaseEvent;

public class AdsEvent extends BaseEvent {
	// 事件属性
	public int eventCode;

}
