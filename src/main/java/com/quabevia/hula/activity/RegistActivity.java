/*
 * Collects a phone number, password and verification code, asks the server for a code through
 * RegCodeProtocol and registers through RegUidProtocol. The phone field is prefilled from the
 * saved account or the device number, and MyWatcher reformats it on every edit. MyWatcher also
 * keeps the space-free number in the phone field, which both requests send. After a code request
 * succeeds, the timer runnable locks the code button for a countdown on a Handler that onDestroy
 * stops. A successful registration stores the account, adds a SIP account and opens
 * MainTabActivity.
 */
package com.quabevia.hula.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.network.http.NewPostEntityProvider;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.SipManager;
import com.quabevia.hula.app.UEManager;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.hula.protocol.RegCodeProtocol;
import com.quabevia.hula.protocol.RegUidProtocol;
import com.quabevia.hula.protocol.pojo.BasePojo;
import com.quabevia.hula.protocol.pojo.RegUidPojo;
import com.quabevia.hula.util.PhoneUtil;
import com.quabevia.hula.util.SystemUtil;
import com.quabevia.zxt.R;

public class RegistActivity extends BaseActivity {

	private EditText			phoneEditText;
	private EditText			pwdEditText;
	private EditText			codeEditText;
	private TextView			btRegivr;
	private TextView			btRegist;
	private View				cbAgree;

	/**
	 * Last text written by MyWatcher; it starts as a value unlike a phone number, so the first
	 * change is formatted.
	 */
	private String				temp	= "non";
	/**
	 * Phone number without spaces; this, not the field text, is what both requests send.
	 */
	private String				phone;

	private Animation			shakeAnim;
	private Handler				handler;

	/**
	 * Seconds left in the code-button countdown; it is reset to 24 when it reaches zero.
	 */
	private int					time	= 24;									// 获取验证码倒时

	/**
	 * Runs once a second while counting. Starting from 24, the label shows (24) down to (1),
	 * decrementing after each repost. The run that finds 0, about 24 s after the first post,
	 * resets the count, re-enables the button and stops reposting.
	 */
	private Runnable			timer	= new Runnable() {
											@Override
											public void run() {
												if (time == 0) {
													time = 24;
													btRegivr.setEnabled(true);
													btRegivr.setText("获取验证码");
													handler.removeCallbacks(this);
												} else {
													btRegivr.setEnabled(false);
													btRegivr.setText("获取验证码" + "(" + time
															+ ")");
													handler.postDelayed(this,
															1000);
													time--;
												}
											}
										};



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		setTitle(R.string.regist_title, R.drawable.ic_back, 0, this);

		shakeAnim = AnimationUtils
				.loadAnimation(this, R.anim.translate_shake_x);
		phoneEditText = (EditText) findViewById(R.id.et_reg_phone);
		pwdEditText = (EditText) findViewById(R.id.et_reg_pwd);
		codeEditText = (EditText) findViewById(R.id.et_reg_invite);
		// The watcher is attached before the setText below, so the prefilled number also passes
		// through the formatter.
		phoneEditText.addTextChangedListener(new MyWatcher());
		phone = UserConfApp.getPhone(this);
		// Falls back to the device number when no phone is saved.
		if (phone == null)
			phone = PhoneUtil.getDevicePhone();
		phoneEditText.setText(PhoneUtil.phoneSubsection(phone));
		phoneEditText.setSelection(phoneEditText.length());
		btRegivr = (TextView) findViewById(R.id.bt_regcode);
		btRegivr.setOnClickListener(this);
		btRegist = (TextView) findViewById(R.id.bt_reg);
		btRegist.setOnClickListener(this);
		cbAgree = findViewById(R.id.LicenceView);
		findViewById(R.id.tv_lincee).setOnClickListener(this);
		findViewById(R.id.tv_lince).setOnClickListener(this);
		// Agreement starts selected, so the phone field and register button begin enabled.
		cbAgree.setSelected(true);
		cbAgree.setOnClickListener(this);
		// Used by timer and the request callbacks; onDestroy sets it back to null.
		handler = new Handler();
	}

	class MyWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The setText below re-enters this method with the new text; the equality check stops
			// that second call from setting text again, which would recurse without end. Spaces
			// are stripped before formatting so already formatted input is not formatted on top of
			// itself.
			if (!temp.equals(s.toString())) {
				temp = PhoneUtil.phoneSubsection(s.toString().replaceAll(" ",
						""));
				phoneEditText.setText(temp);
			}
			// Moves the cursor to the end after every change, whether or not the text was
			// rewritten.
			phoneEditText.setSelection(temp.length());
			phone = temp.replaceAll(" ", "");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the queued tick before dropping the handler keeps timer from touching the
		// button after the screen is gone.
		handler.removeCallbacks(timer);
		handler = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Requesting a code needs a non-empty phone and password; an empty field is shaken and a
		// hint shown.
		case R.id.bt_regcode:
			if (phoneEditText.length() == 0) {
				showToast(R.string.hint_phone);
				phoneEditText.startAnimation(shakeAnim);
				return;
			}
			if (pwdEditText.length() == 0) {
				showToast(R.string.hint_pwd);
				pwdEditText.startAnimation(shakeAnim);
				return;
			}
			loadingDialog = SystemUtil.createLoadingDialog(this,
					getString(R.string.getvcode));
			loadingDialog.show();
			UEManager.onHttpEvent("registcode");
			// Each outcome closes the loading dialog first and reports the result to UEManager
			// under the same event name used when the request started.
			new RegCodeProtocol(phone, new IProviderCallback<BasePojo>() {
				@Override
				public void onSuccess(BasePojo obj) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						loadingDialog.cancel();
					}
					// onDestroy clears handler when the screen is left before the reply.
					if (handler != null)
						handler.post(timer);
					String reason=null;
					if(obj!=null){
						// An empty server message is treated as no message.
						if (TextUtils.isEmpty(obj.msg)) {
							reason =  null;
						} else {
							reason = obj.msg;
						}
						UEManager.onEventEnd("registcode",obj.code);
					}else{
						showToast(R.string.net_request_err);
						UEManager.onEventEnd("registcode","null");
					}
					showToast(reason);
				}

				@Override
				public void onFailed(int code, String message, Object data) {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						loadingDialog.cancel();
					}
					if (code==NewPostEntityProvider.ERROR_NETWORK) {
						showToast(R.string.net_error);
					} else {
						showToast(R.string.net_error);
					}
					UEManager.onEventEnd("registcode","fail");
				}

				@Override
				public void onCancel() {
					if (loadingDialog != null && loadingDialog.isShowing()) {
						loadingDialog.dismiss();
						loadingDialog.cancel();
					}
					UEManager.onEventEnd("registcode","cancel");
				}
			}).send();
			break;
		// Registration also requires the verification code.
		case R.id.bt_reg:
			if (phoneEditText.length() == 0) {
				showToast(R.string.hint_phone);
				phoneEditText.startAnimation(shakeAnim);
				return;
			}
			if (pwdEditText.length() == 0) {
				showToast(R.string.hint_pwd);
				pwdEditText.startAnimation(shakeAnim);
				return;
			}
			if (codeEditText.length() == 0) {
				showToast(R.string.hint_vfcode);
				codeEditText.startAnimation(shakeAnim);
				return;
			}
			loadingDialog = SystemUtil.createLoadingDialog(this,
					getString(R.string.logining));
			loadingDialog.show();
			UEManager.onHttpEvent("regist");
			new RegUidProtocol(phone, pwdEditText.getText().toString(),
					codeEditText.getText().toString(),
					new IProviderCallback<RegUidPojo>() {
						@Override
						public void onSuccess(RegUidPojo pojo) {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								loadingDialog.cancel();
							}
							try {
								if(pojo!=null){
									// Code 0 is success: the account is saved with the server uid
									// and the typed password, the fast flag cleared, the account
									// marked valid, a SIP account added and the main tab screen
									// opened. Any other code shows the server message.
									if (pojo.code==0) {
										UserConfApp.saveAccount(RegistActivity.this, phone, pojo.uid, pwdEditText.getText().toString());
										OtherConfApp.saveIsFast(RegistActivity.this, false);
										UserConfApp.setAccountValid(RegistActivity.this, true);
										SipManager.AddSipAccount(AppConfigure
												.getAppContext());
										SystemUtil.saveAccountCopy();
										gotoActivity(MainTabActivity.class);
										OtherConfApp.moneyPojo = null;
									}else{
										showToast(pojo.msg);
									}
									UEManager.onEventEnd("regist",pojo.code);
								}else{
									showToast(getString(R.string.net_request_err));
									UEManager.onEventEnd("regist","null");
								}
							} catch (Exception e) {
								showToast(getString(R.string.net_request_err));
							}
							
						}

						@Override
						public void onFailed(int code, String message,
								Object data) {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								loadingDialog.cancel();
							}
							// Network errors get a different message from other failures.
							if (code==NewPostEntityProvider.ERROR_NETWORK) {
								showToast(R.string.net_error);
							} else {
								showToast(R.string.net_request_err);
							}
							UEManager.onEventEnd("regist","fail");
						}

						@Override
						public void onCancel() {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								loadingDialog.cancel();
							}
							UEManager.onEventEnd("regist","cancel");
						}
					}).send();
			break;
		case R.id.LicenceView:
		case R.id.tv_lincee:
			// Each tap on the licence view or its label flips the agreement. The phone field and
			// register button follow it, and the button text is opaque white when agreed and grey
			// otherwise.
			cbAgree.setSelected(!cbAgree.isSelected());
			phoneEditText.setEnabled(cbAgree.isSelected());
			btRegist.setEnabled(cbAgree.isSelected());
			btRegist.setTextColor(cbAgree.isSelected() ? 0xffffffff :0xff888888);
			break;
		case R.id.tv_lince:
			// Opens the terms page inside WebViewActivity, which loads the address passed in the
			// url extra.
			Intent into = new Intent(this, WebViewActivity.class);
			into.putExtra("url", "http://terms.example/service.html");
			gotoActivity(into);
			break;
		// Back icon placed by setTitle in onCreate.
		case R.id.iv_title_left:
			finish();
			break;
		default:
			break;
		}
	}
}
