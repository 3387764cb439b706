/*
 * Call-waiting screen. It resolves the number to dial from the launching intent, shows the
 * contact's details and ripple animations, and then hands the call to one of two controllers.
 * gotoCall makes the choice: when direct calling is enabled, the network fits and the SIP state is
 * in the 2xx range, a NetworkSpeedTest runs and its first report picks DirectCallControl or falls
 * back to CallingControl; otherwise CallingControl starts at once. The controllers receive this
 * activity's lifecycle, hang-up and back-key events. They report back through onDeCallState and
 * onReCallFail, which update tvState, while mHandler paces the staggered ripples and the delayed
 * close after a failure.
 */
package com.quabevia.hula.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.framework.log.NLog;
import com.quabevia.hula.app.ContactManager;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.SipManager;
import com.quabevia.hula.app.UEManager;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.hula.data.ContactInfo;
import com.quabevia.hula.protocol.NetworkSpeedTest;
import com.quabevia.hula.util.PhoneUtil;
import com.quabevia.hula.util.SwitchAnimationUtil;
import com.quabevia.hula.util.SystemUtil;
import com.quabevia.hula.view.AdsViewFliper;
import com.quabevia.hula.view.RoundedImageView;
import com.quabevia.zxt.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Random;

public class CallWaitActivity extends BaseActivity {
	/**
	 * One looping scale-and-fade set per ripple image, each started at a different time.
	 */
	private AnimationSet aniSet;
	private AnimationSet aniSet2;
	private AnimationSet aniSet3;
	/**
	 * Gap in milliseconds between ripple starts; each ripple cycle lasts three times this value.
	 */
	private static final int ANIMATION_EACH_OFFSET = 500;

	public ImageView wave1;
	public ImageView wave2;
	public ImageView wave3;

	public String phone = "";

	private ImageView ivBg;
	public ContactInfo mContactInfo;
	public RoundedImageView mIvIcon;
	public TextView tvName;
	public TextView tvPhone;
	public TextView tvState;

	private DirectCallControl deCallControl;
	private CallingControl reCallControl;
	private AdsViewFliper adsview;

	/**
	 * Message 546 starts the second ripple, 819 starts the third, and 101 closes the screen.
	 * initAnimation posts the first two, and onReCallFail posts the last.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 546) {
				wave2.startAnimation(aniSet2);
			} else if (msg.what == 819) {
				wave3.startAnimation(aniSet3);
			} else if (msg.what == 101) {
				finish();
			}
		}
	};
	private NetworkSpeedTest speedTest;
	/**
	 * The first report (counter 1) decides the route: a good network starts the direct call, and a
	 * bad one switches to the callback call. Later reports only update the status text: ringing or
	 * connected while the network is fine, and the speed tip when it is not.
	 */
	private NetworkSpeedTest.OnNetworkSpeetTestCallback callback = new NetworkSpeedTest.OnNetworkSpeetTestCallback() {

		@Override
		public void onCallback(int counter, boolean isNetworkOK) {
			NLog.d("test", "---------counter=%1$s; isOK=%2$s", counter, isNetworkOK);

			if (counter == 1) {
				if (isNetworkOK) {
					gotoDeCall();
				} else {
					autoGotoReCall();
					UEManager.onClickEvent("decallc");
				}
			} else {
				tvState.setText(isNetworkOK ? (deCallControl.isRing() ? R.string.call_ring : R.string.call_success)
						: R.string.tip_speed);
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_wait2);

		// initView must run before initData, because initData writes into the views that initView
		// looks up.
		initBg();
		initView();
		initData();
	}

	private void initBg() {
	}

	/**
	 * Also called by autoGotoReCall, so it restarts every ripple and reveal animation from the
	 * beginning. The first ripple starts now, the second after 500 ms and the third after 1000 ms
	 * through mHandler, which keeps their 1500 ms cycles evenly offset.
	 */
	private void initAnimation() {
		aniSet = getNewAnimationSet(ANIMATION_EACH_OFFSET);
		aniSet2 = getNewAnimationSet(ANIMATION_EACH_OFFSET);
		aniSet3 = getNewAnimationSet(ANIMATION_EACH_OFFSET);
		wave1 = (ImageView) findViewById(R.id.wave1);
		wave2 = (ImageView) findViewById(R.id.wave2);
		wave3 = (ImageView) findViewById(R.id.wave3);
		wave1.startAnimation(aniSet);
		mHandler.sendEmptyMessageDelayed(546, ANIMATION_EACH_OFFSET);
		mHandler.sendEmptyMessageDelayed(819, ANIMATION_EACH_OFFSET * 2l);

		setAnim(1000, SwitchAnimationUtil.AnimationType.HORIZION_LEFT, findViewById(R.id.tv_call_speaker));
		setAnim(1000, SwitchAnimationUtil.AnimationType.HORIZION_RIGHT, findViewById(R.id.tv_call_mute));
		setAnim(800, SwitchAnimationUtil.AnimationType.SCALE, findViewById(R.id.tv_call_keypad));

		mIvIcon.setVisibility(View.VISIBLE);
		// bounce
		setAnim(2000, SwitchAnimationUtil.AnimationType.SCALE, mIvIcon);

		// ripple
		setAnim(2000, SwitchAnimationUtil.AnimationType.SCALE, wave1);

		tvState.setVisibility(View.VISIBLE);
		setAnim(2500, SwitchAnimationUtil.AnimationType.ALPHA, tvState);

		tvPhone.setVisibility(View.VISIBLE);
		setAnim(2500, SwitchAnimationUtil.AnimationType.ALPHA, tvPhone);

		findViewById(R.id.tv_call_hangup).setVisibility(View.VISIBLE);
	}

	/**
	 * Builds a looping ripple: a scale from 1.0 to 1.8 around the view's centre, combined with a
	 * fade from full opacity to 0.1. The set's duration of time * 3, which is 1500 ms for 500, is
	 * applied to both children.
	 */
	public static AnimationSet getNewAnimationSet(int time) {
		// scale
		AnimationSet as = new AnimationSet(true);
		ScaleAnimation sa = new ScaleAnimation(1.0f, 1.8f, 1.0f, 1.8f, Animation.RELATIVE_TO_SELF, .5f,
				Animation.RELATIVE_TO_SELF, .5f);// 以自身中心为缩放中心
		sa.setDuration(time * 3);
		sa.setRepeatCount(Animation.INFINITE);
		// alpha
		AlphaAnimation aniAlp = new AlphaAnimation(1, 0.1f);
		aniAlp.setRepeatCount(Animation.INFINITE);

		as.setDuration(time * 3);
		as.addAnimation(sa);
		as.addAnimation(aniAlp);
		return as;
	}

	/**
	 * Used once the direct call reports success. The ripples are stopped and removed from the
	 * layout with GONE.
	 */
	private void stopAnim() {
		wave1.clearAnimation();
		wave2.clearAnimation();
		wave3.clearAnimation();
		wave1.setVisibility(View.GONE);
		wave2.setVisibility(View.GONE);
		wave3.setVisibility(View.GONE);
	}

	/**
	 * The hang-up button is routed through onClick. initAnimation runs only after the four views
	 * above are found, because it makes them visible and animates them.
	 */
	private void initView() {
		tvName = (TextView) findViewById(R.id.tv_call_name);
		tvPhone = (TextView) findViewById(R.id.tv_call_phone);
		tvState = (TextView) findViewById(R.id.tv_call_status);
		mIvIcon = (RoundedImageView) findViewById(R.id.iv_usericon);

		findViewById(R.id.tv_call_hangup).setOnClickListener(this);

		initAnimation();

		View adParent = findViewById(R.id.ad_callwait);
		adsview = (AdsViewFliper) adParent.findViewById(R.id.vf_ads);
		RelativeLayout.LayoutParams adsParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		adsview.setLayoutParams(adsParams);
		adsview.initad("002", CallWaitActivity.this, adParent);
	}

	/**
	 * Resolves phone in priority order: a ContactInfo extra under "conatct", then a plain "phone"
	 * extra, then the intent's data filtered down to a number. A filtered number of 3 to 12 digits
	 * is looked up in the contacts; any other value except "10089" toasts and finishes. Every path
	 * must then pass PhoneUtil.checkPhone.
	 */
	private void initData() {
		Intent intent = getIntent();

		if (intent != null) {
			if (intent.hasExtra("conatct")) {
				mContactInfo = (ContactInfo) intent.getSerializableExtra("conatct");
				phone = mContactInfo.displayPhone.replaceAll(" ", "");
			} else if (intent.hasExtra("phone")) {
				phone = intent.getStringExtra("phone");
			} else {
				phone = PhoneUtil.filterNumber(String.valueOf(intent.getData()));

				if (phone != null && phone.matches("^\\d{3,12}")) {// 查看关联名字
					mContactInfo = ContactManager.getInstance().getContactByPhone(phone);
				} else if (!"10089".equals(phone)) {
					showToast(R.string.tip_errorphone);
					finish();
					return;
				}
			}

			if (!PhoneUtil.checkPhone(phone)) {
				showToast(R.string.tip_errorphone);
				finish();
				return;
			}

			initUIData();

			// 判断是不是本地号码，本地号码加区号
			if (phone.length() == 8 || phone.length() == 7) {
				// A 7- or 8-digit number gets the stored location code prepended before dialling.
				// initUIData has already shown the number without that code. If no code is stored,
				// the screen toasts and closes.
				if (TextUtils.isEmpty(OtherConfApp.getLocationCode(this))) {
					showToast(R.string.tip_localcode);
					this.finish();
					return;
				}

				phone = OtherConfApp.getLocationCode(this) + phone;
			}

			// Calling needs both a stored uid and a stored password; without them the screen asks
			// the user to log in and closes.
			if (!TextUtils.isEmpty(UserConfApp.getUid(this)) && !TextUtils.isEmpty(UserConfApp.getPwd(this))) {
				gotoCall();
			} else {
				showToast(R.string.tip_login);
				finish();
				return;
			}
		}
	}

	/**
	 * A contact with a photo shows its name and photo. A contact without a photo shows the number,
	 * a random default head out of seven, and the last two characters of the name: "Alice" gives
	 * "ce", and a one-character name is shown whole. Unknown numbers get the direct-call picture.
	 */
	private void initUIData() {
		if (mContactInfo != null) {
			if (mContactInfo.photoId > 0) {
				tvPhone.setText(mContactInfo.displayName);
				ImageLoader.getInstance().displayImage("yx_photo://" + mContactInfo.photoId, mIvIcon);
			} else {
				tvPhone.setText(phone);
				// 显示默认头像
				int index = new Random().nextInt(7);

				mIvIcon.setImageResource(ContactManager.getInstance().getDefaultHead(index));

				((TextView) findViewById(R.id.tv_name_short)).setText(mContactInfo.displayName.substring(
						mContactInfo.displayName.length() < 2 ? 0 : mContactInfo.displayName.length() - 2));

				tvName.setText(mContactInfo.displayName);
			}
		} else {
			tvPhone.setText(phone);
			mIvIcon.setImageResource(R.drawable.ic_direct_photo);
		}
	}

	/**
	 * The callback route is taken unless all of these hold: the Wi-Fi toggle and direct calling
	 * are on; the device is on Wi-Fi, or on 3G/4G with direct 3G/4G allowed; and sipState / 100
	 * equals 2. By integer division that last test means 200 to 299, so 250 passes and 300 gives 3
	 * and fails.
	 */
	private void gotoCall() {
		if (!OtherConfApp.getWifiToggleStates(this) || !OtherConfApp.isDirectOpen(this)
				|| !(SystemUtil.isWifi(this) || (SystemUtil.is34G(this) && OtherConfApp.isDirect34G(this)))
				|| SipManager.sipState / 100 != 2) {
			gotoReCall();
		} else {
			speedTest = new NetworkSpeedTest();
			speedTest.startTest(callback);
			UEManager.onClickEvent("decall1");
		}
	}

	private void gotoReCall() {
		reCallControl = new CallingControl();
		reCallControl.onCreate(this);
	}

	private void gotoDeCall() {
		deCallControl = new DirectCallControl();
		deCallControl.onCreate(this);
	}

	/**
	 * Called from the speed-test callback after a failed first report. The direct controller is
	 * dropped and the test stopped before the callback call starts, and then the animations are
	 * replayed.
	 */
	public void autoGotoReCall() {
		deCallControl = null;
		speedTest.stopTest();

		gotoReCall();
		initAnimation();
	}

	/**
	 * Lifecycle events are forwarded to whichever controllers have been created.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (reCallControl != null)
			reCallControl.onPause();
		if (deCallControl != null)
			deCallControl.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (reCallControl != null)
			reCallControl.onResume();
		if (deCallControl != null)
			deCallControl.onResume();
	}

	/**
	 * Both controllers are destroyed and cleared, and the speed test is stopped, before
	 * super.onDestroy runs.
	 */
	@Override
	public void onDestroy() {
		if (reCallControl != null) {
			reCallControl.onDestroy();
			reCallControl = null;
		}
		if (deCallControl != null) {
			deCallControl.onDestroy();
			deCallControl = null;
		}
		if (ivBg != null) {
			ivBg.setImageResource(0);
		}
		if (speedTest != null) {
			speedTest.stopTest();
		}
		super.onDestroy();
	}

	/**
	 * Shows the failure text and closes the screen 1.5 seconds later through message 101; the int
	 * overload does the same with a string resource.
	 */
	public void onReCallFail(String text) {
		tvState.setText(text);
		mHandler.sendEmptyMessageDelayed(101, 1500);
	}

	public void onReCallFail(int resId) {
		tvState.setText(resId);
		mHandler.sendEmptyMessageDelayed(101, 1500);
	}

	public void onDeCallState(String text) {
		tvState.setText(text);
	}

	/**
	 * The call_success state also stops and hides the ripples; any other state only changes the
	 * text.
	 */
	public void onDeCallState(int resId) {
		tvState.setText(resId);

		if (resId == R.string.call_success) {
			stopAnim();
		}
	}

	/**
	 * Hang-up is passed to every controller that exists.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_call_hangup) {
			if (deCallControl != null)
				deCallControl.onHangup();
			if (reCallControl != null)
				reCallControl.onHangup();
		}
	}

	/**
	 * A back press without key repeat goes to the direct controller when one exists, and its
	 * return value decides whether the event is consumed; otherwise default handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getRepeatCount() == 0) {
			if (keyCode == KeyEvent.KEYCODE_BACK && deCallControl != null) {
				return deCallControl.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
