/*
 * Event that names a tab to switch to by tabIndex, along with an eventCode.
 */
package com.quabevia.hula.data;

import com.quabevia.hula.data.base.BaseEvent;

public class TabSwitchEvent extends BaseEvent {

    public int eventCode;
    public int tabIndex;
}
