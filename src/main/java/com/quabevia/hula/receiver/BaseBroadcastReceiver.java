/*
 * Abstract receiver whose default onReceive ignores every broadcast; subclasses override it.
 */
package com.quabevia.hula.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
