/*
 * Lets the signed-in user change the password. onClick validates three masked fields, and
 * setAction sends the old and new password through ChangePwdProtocol. The shared loadingDialog is
 * created before the request and dismissed in whichever callback fires. On a zero result code the
 * new password is stored locally, the SIP account is added again and an account copy is saved.
 */
package com.quabevia.hula.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.network.http.NewPostEntityProvider;
import com.quabevia.hula.app.SipManager;
import com.quabevia.hula.app.UEManager;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.hula.protocol.ChangePwdProtocol;
import com.quabevia.hula.protocol.pojo.BasePojo;
import com.quabevia.hula.util.SystemUtil;
import com.quabevia.zxt.R;

/**
 * 密码设置页面
 */
public class PasswordSetActivity extends BaseActivity {

	private EditText opwdEditText;// 原密码
	private EditText npwdEditText;// 新密码
	private EditText spwdEditText;// 确定密码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_passwordset2);

		// Passing this as the listener routes both the back icon and the right-hand "complete"
		// text to onClick.
		setTitle(getString(R.string.pwdset_title), R.drawable.ic_back, getString(R.string.complete), this);

		opwdEditText = (EditText) findViewById(R.id.et_opwd);
		npwdEditText = (EditText) findViewById(R.id.et_npwd);
		spwdEditText = (EditText) findViewById(R.id.et_spwd);

		opwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		npwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		spwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.iv_title_left:
			finish();
			break;
		// 确定
		case R.id.tv_title_right:
			String opwd = opwdEditText.getText().toString();
			String spwd = spwdEditText.getText().toString();
			String npwd = npwdEditText.getText().toString();
			// Checks run in order and stop at the first failure, focusing the field to fix. Fewer
			// than 6 characters gets its own message before the pattern check.
			if (opwdEditText.length() == 0) {
				showToast(R.string.input_old_password);
				opwdEditText.requestFocus();
			} else if (npwdEditText.length() == 0) {
				showToast(R.string.input_new_password);
				npwdEditText.requestFocus();
			} else if (npwdEditText.length() < 6) {
				showToast(R.string.password_too_short);
				npwdEditText.requestFocus();
			} else if (!npwd.matches("^[a-zA-Z0-9]{6,15}")) {
				showToast(R.string.password_validate);
				npwdEditText.requestFocus();
			} else if (!spwd.equals(npwd)) {
				showToast(R.string.password_not_same);
				spwdEditText.requestFocus();
			} else {
				// The confirmation is sent as the new password; it equals npwd at this point.
				setAction(opwd, spwd);
			}
			break;
		default:
			break;
		}
	}

	private void setAction(String oldpwd, String newpwd) {
		loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.setpwding));
		loadingDialog.show();
		UEManager.onHttpEvent("pwdset");
		new ChangePwdProtocol(UserConfApp.getUid(this), oldpwd, newpwd, new IProviderCallback<BasePojo>() {
			@Override
			public void onSuccess(BasePojo obj) {
				// Each callback closes the loading dialog first so it does not stay up after the
				// request ends.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog.cancel();
				}
				if (obj != null) {
					if (obj.code == 0) {
						UserConfApp.savePwd(PasswordSetActivity.this, spwdEditText.getText().toString());
						showToast(R.string.password_modify_success);
						// finish() only requests closing, so the SIP and account-copy calls below
						// still run.
						finish();
						// 通知sip密码重置
						SipManager.AddSipAccount(AppConfigure.getAppContext());
						SystemUtil.saveAccountCopy();

					} else {
						showToast(obj.msg);
					}
					// Reports the server code for a returned body; null body, failure and cancel
					// are reported as "null", "fail" and "cancel".
					UEManager.onEventEnd("pwdset", obj.code);
				} else {
					showToast(R.string.net_request_err);
					UEManager.onEventEnd("pwdset", "null");
				}
			}

			@Override
			public void onFailed(int code, String msg, Object obj) {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog.cancel();
				}
				// Network errors get their own message; any other failure code gets the generic
				// set-password error.
				if (code == NewPostEntityProvider.ERROR_NETWORK) {
					showToast(R.string.net_error);
				} else {
					showToast(R.string.set_password_err);
				}

				UEManager.onEventEnd("pwdset", "fail");
			}

			@Override
			public void onCancel() {
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
					loadingDialog.cancel();
				}
				UEManager.onEventEnd("pwdset", "cancel");
			}
		}).send();
	}
}
