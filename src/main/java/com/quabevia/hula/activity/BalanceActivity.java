/*
 * Shows the signed-in user's phone, account id and call balance details, and lets the user switch
 * account. On creation the three balance fields show a loading text. If OtherConfApp already holds
 * a MoneyPojo, the fields are filled at once; otherwise the inherited loadingDialog is shown and a
 * MoneyProtocol request is sent. Every callback of that request dismisses the dialog, then fills
 * the fields or shows an error toast. The activity is the click listener for both the title back
 * icon and the switch link, and onClick tells them apart by view id.
 */
package com.quabevia.hula.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.network.http.NewPostEntityProvider;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.hula.protocol.MoneyProtocol;
import com.quabevia.hula.protocol.pojo.MoneyPojo;
import com.quabevia.hula.util.SystemUtil;
import com.quabevia.zxt.R;

public class BalanceActivity extends BaseActivity {

	/**
	 * These three views are fields because the asynchronous callback and updateInfo write to them
	 * after onCreate has returned.
	 */
	private TextView balanceTextView, monthTextView, validayTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance);

		setTitle(R.string.balance_title, R.drawable.ic_back, 0, this);

		TextView phoneTextView = (TextView) findViewById(R.id.tv_phone);
		TextView accountTextView = (TextView) findViewById(R.id.tv_account);
		balanceTextView = (TextView) findViewById(R.id.tv_blance);
		monthTextView = (TextView) findViewById(R.id.tv_efftime);
		validayTextView = (TextView) findViewById(R.id.tv_validay);

		findViewById(R.id.tv_swithc).setOnClickListener(this);

		phoneTextView.setText(UserConfApp.getPhone(this));
		accountTextView.setText(UserConfApp.getUid(this));

		// The placeholder stays visible until updateInfo or the error branch replaces it.
		String tip = getString(R.string.net_loading);
		balanceTextView.setText(tip);
		monthTextView.setText(tip);
		validayTextView.setText(tip);

		if (OtherConfApp.moneyPojo != null) {
			updateInfo(OtherConfApp.moneyPojo);
		} else {
			loadingDialog = SystemUtil.createLoadingDialog(this,
					getString(R.string.net_loading));
			loadingDialog.show();

			new MoneyProtocol(UserConfApp.getUid(this),
					UserConfApp.getPwd(this),
					new IProviderCallback<MoneyPojo>() {

						@Override
						public void onSuccess(MoneyPojo obj) {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								loadingDialog.cancel();
							}

							// reason ends up as the toast text. A null reply gives the generic
							// request error, and a non-empty msg is kept only when code is not 0.
							// For example, code 3 with msg "x" sets the fields to the load-error
							// text and toasts "x", while code 3 with an empty msg shows no toast.
							String reason = null;
							try {
								if (obj == null) {
									reason = getString(R.string.net_request_err);
								} else {
									if (!TextUtils.isEmpty(obj.msg)) {
										reason = obj.msg;
									}
									if (obj.code == 0) {
										reason = null;
										updateInfo(obj);
									} else {
										String err_tip = getString(R.string.net_loading_err);
										balanceTextView.setText(err_tip);
										monthTextView.setText(err_tip);
										validayTextView.setText(err_tip);
									}
								}
							} catch (Exception e) {
								// Any exception while reading the reply or updating the views
								// falls back to the generic request-error toast.
								reason = getString(R.string.net_request_err);
								e.printStackTrace();
							}

							if (reason != null) {
								showToast(reason);
							}
						}

						@Override
						public void onFailed(int code, String msg, Object obj) {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								loadingDialog.cancel();
							}

							// -6: network unavailable
							if (code == NewPostEntityProvider.ERROR_NETWORK) {
								showToast(R.string.net_error);
							} else {
								showToast(R.string.net_request_err);
							}
						}

						@Override
						public void onCancel() {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								loadingDialog.cancel();
							}

							showToast(getString(R.string.net_request_cancel));
						}
					}).send();
		}

	}

	/**
	 * Fills the views from a reply. An empty exp_time shows the no-balance text instead. calltime
	 * is turned into text by string concatenation and followed by the minute suffix, so calltime
	 * 120 shows as "120" plus that suffix. valid_date is shown as received.
	 */
	void updateInfo(MoneyPojo obj) {
		String exptime = TextUtils.isEmpty(obj.exp_time) ? null : obj.exp_time;
		String calltime = TextUtils.isEmpty(obj.calltime + "") ? null : obj.calltime
				+ "";

		if (TextUtils.isEmpty(exptime)) {
			monthTextView.setText(R.string.balance_no);
		} else {
			monthTextView.setText(exptime);
		}

		balanceTextView.setText(calltime + getString(R.string.minute));
		validayTextView.setText(obj.valid_date);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;

		// Opens the login screen with isSwitch set to true, using the slide-in transition from
		// gotoActivity.
		case R.id.tv_swithc:
			Intent intp = new Intent(this, LoginActivity.class);
			intp.putExtra("isSwitch", true);
			gotoActivity(intp);

			break;
		}
	}

}
