/*
 * Drives the outgoing-call wait screen of a CallWaitActivity. On create it shows the dialing
 * state, writes the number to the call log and sends a dial request to the server. A successful
 * reply stores the call id, subscribes to phone-state events, starts a 15-second timer that closes
 * the screen and may play a ring sound. The activity must forward onPause, onResume, onHangup and
 * onDestroy here, and onDestroy clears the activity reference so later network replies do nothing.
 */
package com.quabevia.hula.activity;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.network.http.NewPostEntityProvider;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.hula.app.CallLogManager;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.SystemConfApp;
import com.quabevia.hula.app.UEManager;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.hula.data.ClearDialPadNumEvent;
import com.quabevia.hula.data.PhoneStateEvent;
import com.quabevia.hula.protocol.DialProtocol;
import com.quabevia.hula.protocol.HangupProtocol;
import com.quabevia.hula.protocol.pojo.BasePojo;
import com.quabevia.hula.protocol.pojo.DialPojo;
import com.quabevia.hula.view.PhoneWidget;
import com.quabevia.zxt.R;

import java.io.IOException;

public class CallingControl implements Subscriber<PhoneStateEvent> {
	private static final String TAG = "CallingControl";
	private MediaPlayer mediaPlayer;

	private CallWaitActivity callWait;
	/**
	 * Server-side call id from a successful dial reply; onHangup sends a hangup request only when
	 * it is not empty.
	 */
	private String callId;

	private TextView tvState;

	/**
	 * Any message it gets closes the screen; the only message used is 101, posted 15 seconds after
	 * a successful dial.
	 */
	private Handler mHandler;

	/**
	 * Set at the first onPause and never reset, so it blocks the ring sound and makes any later
	 * onResume close the screen.
	 */
	private boolean isOnPause;

	/**
	 * Must be called before the other methods, since they use the activity reference and the view
	 * bound here.
	 */
	public void onCreate(CallWaitActivity cw) {
		this.callWait = cw;

		tvState = (TextView) callWait.findViewById(R.id.tv_call_phone);

		tvState.setText(R.string.call_outing);
		outCallAction();
		insertSQL(callWait);

		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				callWait.finish();
			}
		};
	}

	/**
	 * Uses the contact's display phone and name when a contact was passed in; otherwise logs the
	 * raw number with an empty name.
	 */
	static void insertSQL(CallWaitActivity callWait) {
		if (callWait.mContactInfo != null) {
			CallLogManager.getInstance().insert(callWait.mContactInfo.displayPhone,
					callWait.mContactInfo.displayName);
		} else {
			CallLogManager.getInstance().insert(callWait.phone, "");
		}
	}

	private void outCallAction() {
		UEManager.onHttpEvent("recall");
		new DialProtocol(UserConfApp.getUid(callWait), UserConfApp.getPwd(callWait), callWait.phone,
				OtherConfApp.getIsDisplay(callWait), OtherConfApp.getIsFast(callWait),
				new IProviderCallback<DialPojo>() {

					@Override
					public void onSuccess(DialPojo obj) {
						// A reply that arrives after the screen is gone is dropped.
						if (callWait == null)
							return;
						// A null reply counts as a request error. The reported host is the HTTP
						// URL without its first seven characters and without everything from its
						// last dot on, followed by the location code.
						if (obj == null) {
							String host = SystemConfApp.getHttpUrl(AppConfigure.getAppContext());
							host = host.substring(7, host.lastIndexOf("."));
							host = host + OtherConfApp.getLocationCode(AppConfigure.getAppContext());
							UEManager.onClickEvent("host", host);
							callWait.onReCallFail(R.string.net_request_err);
						} else {
							UEManager.onEventEnd("recall", obj.code);
							tvState.setText(obj.msg);
							// Code 0 means the call was placed; any other code shows the server
							// message, or a generic server error when that message is empty.
							if (obj.code == 0) {
								callId = obj.callid;
								NotificationCenter.defaultCenter().subscriber(PhoneStateEvent.class,
										CallingControl.this);
								OtherConfApp.sCallStartTime = System.currentTimeMillis();
								NotificationCenter.defaultCenter()
										.publish(new ClearDialPadNumEvent());
								// After 15000 ms the handler closes the screen, unless onPause or
								// onDestroy removed the message first.
								mHandler.sendEmptyMessageDelayed(101, 15 * 1000);
								initMedia();
							} else {
								if (TextUtils.isEmpty(obj.msg))
									callWait.onReCallFail(R.string.server_error);
								else
									callWait.onReCallFail(obj.msg);
							}
						}
					}

					@Override
					public void onFailed(int code, String msg, Object obj) {
						if (callWait == null)
							return;
						// Network errors and other failures show different messages; both end the
						// recall event as fail and report the host string the same way as a null
						// reply.
						if (code == NewPostEntityProvider.ERROR_NETWORK) {
							callWait.onReCallFail(R.string.net_error);
						} else {
							callWait.onReCallFail(R.string.net_request_err);
						}
						UEManager.onEventEnd("recall", "fail");
						String host = SystemConfApp.getHttpUrl(AppConfigure.getAppContext());
						host = host.substring(7, host.lastIndexOf("."));
						host = host + OtherConfApp.getLocationCode(AppConfigure.getAppContext());
						UEManager.onClickEvent("host", host);
					}

					@Override
					public void onCancel() {
						if (callWait == null)
							return;
						callWait.onReCallFail(R.string.tip_httpcancel);
						UEManager.onEventEnd("recall", "cancel");
					}

				}).send();
	}

	public void onHangup() {
		UEManager.onHttpEvent("recallhu");
		// Without a call id there is nothing to hang up on the server, so the screen closes at
		// once.
		if (!TextUtils.isEmpty(callId)) {
			new HangupProtocol(callId, new IProviderCallback<BasePojo>() {

				@Override
				public void onSuccess(BasePojo obj) {
					// Success, failure and cancel all close the screen, so hangup never leaves it
					// open. A reply that arrives after the screen is gone is dropped.
					if (callWait == null)
						return;
					callWait.finish();
					if (obj == null)
						UEManager.onEventEnd("recallhu", "null");
					else
						UEManager.onEventEnd("recallhu", obj.code);
				}

				@Override
				public void onFailed(int code, String msg, Object obj) {
					if (callWait == null)
						return;
					if (code == NewPostEntityProvider.ERROR_NETWORK) {
						callWait.showToast(R.string.net_error);
					} else {
						callWait.showToast(R.string.net_request_err);
					}
					callWait.finish();
					UEManager.onEventEnd("recallhu", "fail");
				}

				@Override
				public void onCancel() {
					if (callWait == null)
						return;
					callWait.showToast(R.string.tip_httpcancel);
					callWait.finish();
					UEManager.onEventEnd("recallhu", "cancel");

				}
			}).send();
		} else {
			callWait.finish();
			UEManager.onEventEnd("recallhu", "nocallid");
		}
	}

	private void initMedia() {
		try {
			// Plays the ring sound once, only when the media setting is on and the screen has not
			// been paused. Any exception here is caught and ignored.
			if (OtherConfApp.getIsMedia(callWait) && !isOnPause) {
				mediaPlayer = MediaPlayer.create(callWait, R.raw.ring);
				mediaPlayer.setLooping(false);

				try {
					mediaPlayer.prepare();
				} catch (IllegalStateException e) {
				} catch (IOException e) {
					e.printStackTrace();
				}
				mediaPlayer.start();
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Clearing the field after release makes a second call find null and do nothing.
	 */
	private void stopMedia() {
		try {
			if (mediaPlayer != null) {
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer = null;
			}
		} catch (Exception e) {

		}
	}

	public void onPause() {
		NLog.d(TAG, "onPause");
		isOnPause = true;
		stopMedia();
		if (mHandler != null)
			mHandler.removeMessages(101);
	}

	/**
	 * Only a resume that follows a pause closes the screen; the first resume after creation does
	 * not, since isOnPause starts false.
	 */
	public void onResume() {
		NLog.d(TAG, "onResume");
		if (isOnPause) {
			callWait.finish();
		}
	}

	public void onDestroy() {
		NLog.d(TAG, "onDestroy");
		stopMedia();
		if (mHandler != null)
			mHandler.removeMessages(101);
		NotificationCenter.defaultCenter().unsubscribe(PhoneStateEvent.class, this);
		callWait = null;
	}

	@Override
	public void onEvent(PhoneStateEvent event) {
		NLog.d(TAG, "PhoneStateEvent ", event.eventCode);
		// Only the ringing event is handled. It shows the floating phone view with the contact
		// name or an empty name, and closes the screen if it still exists. It clears the cached
		// money reply even when the screen is gone.
		if (event.eventCode == PhoneStateEvent.EVENT_CODE_RINGING) {
			if (callWait != null) {
				try {
					PhoneWidget.createPhoneView(
							callWait.mContactInfo == null ? "" : callWait.mContactInfo.displayName,
							callWait.phone);
				} catch (Exception e) {
					e.printStackTrace();
				}
				callWait.finish();
			}
			UEManager.onClickEvent("ring");
			OtherConfApp.moneyPojo = null;
		}
	}
}
