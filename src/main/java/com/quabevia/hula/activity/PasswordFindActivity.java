/*
 * Recovers a password by phone number in two steps that both go through FindProtocol. The
 * underlined button requests a verification code for the current phone with an empty code
 * argument. The title's right action sends the phone with the typed code and, on success, opens
 * FindResultActivity with the returned users. Each request is wrapped in a loading dialog and a
 * UEManager event, and the event's end records the reply code or "null", "fail" or "cancel". A
 * text watcher keeps the phone field formatted and copies its space-free digits into phone. A
 * handler-driven countdown disables the code button for about 24 seconds after a code request
 * reaches onSuccess.
 */
package com.quabevia.hula.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.network.http.NewPostEntityProvider;
import com.quabevia.hula.app.UEManager;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.hula.protocol.FindProtocol;
import com.quabevia.hula.protocol.pojo.FindPojo;
import com.quabevia.hula.protocol.pojo.UserInfo;
import com.quabevia.hula.util.PhoneUtil;
import com.quabevia.hula.util.SystemUtil;
import com.quabevia.zxt.R;

import java.util.ArrayList;

/**
 * 找回密码
 * 
 */
public class PasswordFindActivity extends BaseActivity {
	private Animation shakeAnim;
	private EditText phoneEditText, codeEditText;
	private TextView btRegivr;

	/**
	 * The last formatted text the watcher wrote. It starts as "non" so that the first user edit
	 * never matches it and is always reformatted.
	 */
	private String temp = "non";
	/**
	 * The phone number without spaces, used by both requests. It is loaded from UserConfApp in
	 * onCreate and updated by the watcher.
	 */
	private String phone;
	
	/**
	 * Handles no messages of its own and is used only to post and remove the timer runnable.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passwordfind);
		
		setTitle(getString(R.string.find_title), R.drawable.ic_back, getString(R.string.complete), this);

		shakeAnim = AnimationUtils.loadAnimation(this, R.anim.translate_shake_x);

		phoneEditText = (EditText) findViewById(R.id.et_reg_phone);
		codeEditText = (EditText) findViewById(R.id.et_reg_invite);

		phone = UserConfApp.getPhone(this);
		// The text is set before the watcher is attached, so this first formatting does not pass
		// through MyWatcher.
		phoneEditText.setText(PhoneUtil.phoneSubsection(phone));
		phoneEditText.addTextChangedListener(new MyWatcher(R.id.et_reg_phone));
		codeEditText.addTextChangedListener(new MyWatcher(R.id.et_reg_invite));

		btRegivr = (TextView) findViewById(R.id.bt_regcode);
		btRegivr.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		btRegivr.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_regcode:
			// A null result from getMobile means the number is invalid: the field shakes and no
			// request is sent.
			if (PhoneUtil.getMobile(phone) == null) {
				showToast(R.string.login_phone_pro);
				phoneEditText.startAnimation(shakeAnim);
			} else {
				loadingDialog = SystemUtil.createLoadingDialog(this,getString(R.string.getvcode));
				loadingDialog.show();
				
				UEManager.onHttpEvent("pwdcode");
				FindProtocol proFindProtocol = new FindProtocol(phone,"",new IProviderCallback<FindPojo>(){
					String reason="";
					@Override
					public void onSuccess(FindPojo obj) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}

						// Starts the countdown on every reply that reaches onSuccess, whatever its
						// code.
						handler.post(timer);
						
						if(obj!=null){
							if(obj.code==0){
								try {
									reason = TextUtils.isEmpty(obj.msg)?null:obj.msg;
									showToast(reason);
								} catch (Exception e) {
									showToast(R.string.net_request_err);
								}
							}else{
								showToast(obj.msg);
							}
							UEManager.onEventEnd("pwdcode", obj.code);
						}else{
							showToast(R.string.net_request_err);
							UEManager.onEventEnd("pwdcode", "null");
						}
					}

					@Override
					public void onFailed(int code, String msg, Object obj) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
						showToast(R.string.net_request_err);
						UEManager.onEventEnd("pwdcode", "fail");
					}

					@Override
					public void onCancel() {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
						UEManager.onEventEnd("pwdcode", "cancel");
					}
				});
				proFindProtocol.send();
			}
			break;
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.tv_title_right:
			if (PhoneUtil.getMobile(phone) == null) {
				showToast(R.string.login_phone_pro);
				phoneEditText.startAnimation(shakeAnim);
			} else {
				// An empty code field blocks submission with a shake before any dialog is shown.
				if(codeEditText.length()==0){
					showToast(R.string.input_verification_code);
					codeEditText.startAnimation(shakeAnim);
					return;
				}
				
				loadingDialog = SystemUtil.createLoadingDialog(this,getString(R.string.findpwding));
				loadingDialog.show();
				
				UEManager.onHttpEvent("pwdfind");
				FindProtocol proFindProtocol = new FindProtocol(phone,codeEditText.getText().toString(),new IProviderCallback<FindPojo>(){
					@Override
					public void onSuccess(FindPojo obj) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
						
						try {
							if(obj!=null){
								if(obj.code==0){
									ArrayList<UserInfo> users = obj.users;
									
									Intent intent = new Intent(PasswordFindActivity.this, FindResultActivity.class);
									// The returned users list is passed to FindResultActivity as
									// the "data" extra.
									intent.putExtra("data", users);
									gotoActivity(intent);
								}else{
									showToast(obj.msg);
								}
								UEManager.onEventEnd("pwdfind", obj.code);
							}else{
								showToast(R.string.net_request_err);
								UEManager.onEventEnd("pwdfind", "null");
							}
						} catch (Exception e) {
							e.printStackTrace();
							showToast(obj.msg);
						}
					}

					@Override
					public void onFailed(int code, String msg, Object obj) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
						// Network errors get their own message, and every other failure code shows
						// the generic password-recovery error.
						if(code==NewPostEntityProvider.ERROR_NETWORK){
							showToast(R.string.net_error);
						}else{
							showToast(R.string.find_password_err);
						}
						
						UEManager.onEventEnd("pwdfind", "fail");
					}

					@Override
					public void onCancel() {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}

						UEManager.onEventEnd("pwdfind", "cancel");
					}
				});
				proFindProtocol.send();
			}
			break;
		}
	}

	/**
	 * Seconds left in the countdown. The value is set back to 24 whenever it reaches zero.
	 */
	private int time = 24;
	private Runnable timer = new Runnable() {
		public void run() {
			// Each run shows the current value, reposts itself after 1000 ms and then decrements,
			// so the label reads (24) down to (1). The next run finds 0, restores the plain label,
			// re-enables the button and resets time.
			if (time == 0) {
				time = 24;						
				btRegivr.setEnabled(true);
				btRegivr.setText(getString(R.string.get_verification_code));
				handler.removeCallbacks(timer);
			} else {
				btRegivr.setEnabled(false);
				btRegivr.setText(getString(R.string.get_verification_code) + "(" + time + ")");
				handler.postDelayed(timer, 1000);
				time--;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending countdown run so that it cannot touch the button after the activity is
		// destroyed.
		handler.removeCallbacks(timer);
	}

	class MyWatcher implements TextWatcher {
		private int viewId;

		public MyWatcher(int id) {
			viewId = id;
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		/**
		 * Only the phone field is handled, so the code field's watcher has no effect.
		 */
		public void afterTextChanged(Editable s) {
			switch (viewId) {

			case R.id.et_reg_phone:
				// The setText call below re-enters this method. The new text then equals temp, so
				// the second pass skips reformatting and only moves the cursor to the end and
				// updates phone.
				if (!temp.equals(s.toString())) {
					temp = PhoneUtil.phoneSubsection(s.toString().replaceAll(" ", ""));
					phoneEditText.setText(temp);
				}
				phoneEditText.setSelection(temp.length());
				phone = temp.replaceAll(" ", "");
				break;
			}
		}
	}
	

}
