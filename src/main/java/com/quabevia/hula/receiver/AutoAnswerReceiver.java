/*
 * Reacts to phone state broadcasts. It records in OtherConfApp.sOffhook whether a call is off
 * hook. A ring that arrives within 15 seconds of OtherConfApp.sCallStartTime publishes a ringing
 * event, may start AutoAnswerIntentService, and stores the caller number in CallLogManager. An
 * idle state calls PhoneWidget.onDestroy.
 */
package com.quabevia.hula.receiver;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.hula.app.CallLogManager;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.data.PhoneStateEvent;
import com.quabevia.hula.service.AutoAnswerIntentService;
import com.quabevia.hula.view.PhoneWidget;

public class AutoAnswerReceiver extends BaseBroadcastReceiver {

	private static final String TAG = "AutoAnswerReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		String phone_state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
		NLog.d(TAG, "onReceive_phoneState=%s", phone_state);
		// 判断是否处于通话中
		OtherConfApp.sOffhook  = phone_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK);
		if (phone_state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
			long gapTime = System.currentTimeMillis() - OtherConfApp.sCallStartTime;
			NLog.d(TAG, "onReceive_gapTime=%s", gapTime);
			// Only rings soon after sCallStartTime count: a ring 9000 ms after it passes, while
			// one 20000 ms after it is ignored.
			if (gapTime <= 15000) {
				PhoneStateEvent event = new PhoneStateEvent();
				event.eventCode = PhoneStateEvent.EVENT_CODE_RINGING;
				NotificationCenter.defaultCenter().publish(event);
				// 是否自动接听

				if (OtherConfApp.getIsAutonRing(context)) {
					Intent AutoIntent = new Intent(context, AutoAnswerIntentService.class);
					context.startService(AutoIntent);
				}
				// 获取来电号码
				String incomingNum = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				NLog.d(TAG, "onReceive_incomingNum=%s", incomingNum);
				// A missing number is stored as "-2" instead of null.
				CallLogManager.getInstance().incomingNumber = incomingNum == null ? "-2" : incomingNum;

			}
		}

		else if (phone_state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
			PhoneWidget.onDestroy();
		}

		else if (phone_state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
		}
	}
}
