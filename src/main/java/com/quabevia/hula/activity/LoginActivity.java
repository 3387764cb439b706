/*
 * Login form that prefills phone, account and password from UserConfApp, checks the input and
 * sends a LoginProtocol request whose callback picks the next screen. A TextWatcher keeps the
 * phone field formatted by PhoneUtil.phoneSubsection and stores the digits without spaces in
 * phone, which is the value sent and saved. A code-0 response with vcode "y" saves the account and
 * goes to RegistActivity; any other code-0 response saves it with the server's phone, marks it
 * valid, adds the SIP account and opens MainTabActivity.
 */
package com.quabevia.hula.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.network.http.NewPostEntityProvider;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.SipManager;
import com.quabevia.hula.app.UEManager;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.hula.protocol.LoginProtocol;
import com.quabevia.hula.protocol.pojo.LoginPojo;
import com.quabevia.hula.util.PhoneUtil;
import com.quabevia.hula.util.SystemUtil;
import com.quabevia.zxt.R;

public class LoginActivity extends BaseActivity {

	private String phone;
	/**
	 * Last formatted phone text; the watcher compares against it to tell its own setText apart
	 * from user edits, so the starting value only has to differ from the first text seen.
	 */
	private String temp = "non";
	private EditText phoneEditText;
	private EditText accountEditText;
	private EditText pwdEditText;
	public boolean isSwitch;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		isSwitch = getIntent().getBooleanExtra("isSwitch", false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		phoneEditText = (EditText) findViewById(R.id.et_login_phone);
		accountEditText = (EditText) findViewById(R.id.et_login_account);
		pwdEditText = (EditText) findViewById(R.id.et_login_pwd);

		phoneEditText.addTextChangedListener(new MyWatcher(R.id.et_login_phone));

		phone = UserConfApp.getPhone(this);
		// Without a stored phone, the device's own number is used.
		if (phone == null) {
			phone = PhoneUtil.getDevicePhone();
		}
		// The watcher is already attached, so this setText also refreshes phone from the field.
		phoneEditText.setText(PhoneUtil.phoneSubsection(phone));
		phoneEditText.setSelection(phoneEditText.length());
		accountEditText.setText(UserConfApp.getUid(this));
		pwdEditText.setText(UserConfApp.getPwd(this));

		findViewById(R.id.bt_login).setOnClickListener(this);
		findViewById(R.id.tv_find).setOnClickListener(this);
		findViewById(R.id.tv_regist).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			// Checks run in order and stop at the first failure: empty account, empty password,
			// then a password under six characters; for example, "abc12" shows login_pwd_pro1 and
			// moves focus back to the password.
			if (accountEditText.length() == 0) {
				showToast(R.string.hint_account);
				accountEditText.requestFocus();
			} else if (pwdEditText.length() == 0) {
				showToast(R.string.hint_pwd);
				pwdEditText.requestFocus();
			} else if (pwdEditText.length() < 6) {
				showToast(R.string.login_pwd_pro1);
				pwdEditText.requestFocus();
			} else {
				loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.logining));
				loadingDialog.show();
				// Every callback below closes the dialog; the "login" event ends with cancel,
				// fail, the response code or null.
				UEManager.onHttpEvent("login");
				new LoginProtocol(phone, accountEditText.getText().toString(), pwdEditText.getText().toString(), "", new IProviderCallback<LoginPojo>() {
					@Override
					public void onCancel() {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
						UEManager.onEventEnd("login", "cancel");
					}

					@Override
					public void onFailed(int errcode, String errmsg, Object reserved) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
						// A network error gets the network message; otherwise the server's message
						// is shown, or login_err when that is empty.
						if(errcode == NewPostEntityProvider.ERROR_NETWORK) showToast(R.string.net_error);
						else if(!TextUtils.isEmpty(errmsg)) showToast(errmsg);
						else showToast(R.string.login_err);
						UEManager.onEventEnd("login", "fail");
					}

					@Override
					public void onSuccess(LoginPojo data) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
						try {
							if (data != null) {
								if (data.code == 0) {
									String isRegist ="";
									if(!TextUtils.isEmpty(data.vcode))
										isRegist = data.vcode;
									String account = accountEditText.getText().toString();
									// vcode "y" goes to registration: the account is saved with
									// the locally entered phone and not marked valid, and this
									// screen is not finished.
									if ("y".equals(isRegist)) {
										UserConfApp.saveAccount(LoginActivity.this, phone, account, pwdEditText.getText().toString());
										SystemUtil.saveAccountCopy();
										gotoActivity(RegistActivity.class);
									} else {
										UserConfApp.saveAccount(LoginActivity.this, data.phone, account, pwdEditText.getText().toString());
										UserConfApp.setAccountValid(LoginActivity.this, true);
										SipManager.AddSipAccount(AppConfigure.getAppContext());
										SystemUtil.saveAccountCopy();
										gotoActivity(MainTabActivity.class);
										finish();
										OtherConfApp.moneyPojo = null;
									}
								} else {
									showToast(data.msg);
								}
								UEManager.onEventEnd("login", data.code);
							} else {
								showToast(getString(R.string.login_err));
								UEManager.onEventEnd("login", "null");
							}
						} catch (Exception e) {
							// Any exception while handling the response, including from saving or
							// navigation, ends in this toast.
							showToast(getString(R.string.login_exception));
						}
					}
				}).send();
			}
			break;
		case R.id.tv_find:
			gotoActivity(PasswordFindActivity.class);
			break;
		case R.id.tv_regist:
			gotoActivity(RegistActivity.class);
			break;
		case R.id.iv_title_left:
			finish();
			break;
		}
	}

	class MyWatcher implements TextWatcher {
		public MyWatcher(int id) {
			viewId = id;
		}

		private int viewId;

		@Override
		public void afterTextChanged(Editable s) {
			switch (viewId) {
			case R.id.et_login_phone:
				// setText below re-enters this method; on that pass the text equals temp, so the
				// branch is skipped and the recursion stops.
				if (!temp.equals(s.toString())) {
					temp = PhoneUtil.phoneSubsection(s.toString().replaceAll(" ", ""));
					phoneEditText.setText(temp);
				}
				// The caret is moved to the end after every change, including edits made in the
				// middle of the number.
				phoneEditText.setSelection(temp.length());
				phone = temp.replaceAll(" ", "");
				break;
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	}

}
