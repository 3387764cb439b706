/*
 * Collects a card number and password and pays with one of two request types, chosen by cardType.
 * Without a "cardType" extra, the amount label and spinner are hidden, so account and goodsid stay
 * null and money stays 0. With the extra, the spinner selects a card value by position, and moneys
 * holds the value for each position. After a successful payment, a card worth less than money
 * brings up a dialog showing the remainder; otherwise the screen closes. A shared TextWatcher
 * groups input into 4-character blocks and toggles each field's clear button.
 */
package com.quabevia.hula.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.network.http.NewPostEntityProvider;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.UEManager;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.hula.protocol.CardPayProtocol;
import com.quabevia.hula.protocol.YXPayProtocol;
import com.quabevia.hula.protocol.pojo.PayPojo;
import com.quabevia.hula.util.Constant;
import com.quabevia.hula.util.SystemUtil;
import com.quabevia.zxt.R;

/**
 * 充值卡交费界面
 */
public class RechargeCardActivity extends BaseActivity {
	private Spinner spinner;
	/**
	 * Defaults to CARD_DEYX, so payCard is used unless the intent supplies another type.
	 */
	private String cardType = Constant.CARD_DEYX;
	private String account;
	private String goodsid;
	private double money;
	/**
	 * Indexed by spinner position: position 0 is worth 0 and is refused in onClick, and position 2
	 * is worth 50.
	 */
	private double[] moneys = new double[] { 0, 100, 50, 30, 20, 10 };
	/**
	 * Only sets the analytics event name and the isFlow argument of CardPayProtocol; nothing shown
	 * changes it.
	 */
	private boolean isFlow = false;
	private EditText cardnumEditText;
	private EditText cardpwdEditText;
	private View cardnumdel;
	private View cardpwddel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge_card);
		Intent it = getIntent();
		setTitle(it.getIntExtra("cardname", R.string.card_deyx), R.drawable.ic_back, 0, this);
		TextView tv = (TextView) findViewById(R.id.tv_jine);
		spinner = (Spinner) findViewById(R.id.spinner1);
		if (it.hasExtra("cardType")) {
			account = it.getStringExtra("account");
			cardType = it.getStringExtra("cardType");
			goodsid = it.getStringExtra("goodsid");
			money = it.getDoubleExtra("money", 100.0);
			tv.setText(Html.fromHtml("充值金额　" + "<font color='#1A9C78'>" + money + "元</font>"));
			spinner.setAdapter(new ArrayAdapter<String>(this, R.layout.widget_spinner, getResources()
					.getStringArray(R.array.card_money)));
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					// Warns when the chosen card is worth less than the order. With money 100 and
					// position 3 (30), 100 − 30 > 0, so the tip appears. Position 0 is skipped.
					if (money - moneys[position] > 0 && position != 0) {
						showDialog(getString(R.string.wxts), getString(R.string.rechange_tip3));
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		} else {
			tv.setVisibility(View.GONE);
			spinner.setVisibility(View.GONE);
		}
		// Both inputs come from the same included layout, so each one is looked up inside its own
		// container by the shared ids et_clear and et_del.
		cardnumEditText = (EditText) findViewById(R.id.et_carnum).findViewById(R.id.et_clear);
		cardnumdel = findViewById(R.id.et_carnum).findViewById(R.id.et_del);
		cardpwdEditText = (EditText) findViewById(R.id.et_cardpwd).findViewById(R.id.et_clear);
		cardpwddel = findViewById(R.id.et_cardpwd).findViewById(R.id.et_del);
		cardnumEditText.setHint(R.string.charge_cardinput);
		cardpwdEditText.setHint(R.string.charge_pwdinput);
		cardnumEditText.requestFocus();
		cardnumEditText.addTextChangedListener(new MyTextWatcher(cardnumEditText));
		cardpwdEditText.addTextChangedListener(new MyTextWatcher(cardpwdEditText));
		cardnumdel.setOnClickListener(delClickListener);
		cardpwddel.setOnClickListener(delClickListener);
		findViewById(R.id.bt_charge).setOnClickListener(this);
	}

	// 删除号码点击事件
	View.OnClickListener delClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tells the two clear buttons apart by reference, not by id, because both share
			// et_del.
			if (v == cardnumdel) {
				cardnumEditText.setText("");
			} else if (v == cardpwddel) {
				cardpwdEditText.setText("");
			}
		}
	};

	/**
	 * 
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_charge:
			// The position check applies only while the spinner is visible, which happens when a
			// cardType extra was supplied.
			if (spinner.getVisibility() == View.VISIBLE && spinner.getSelectedItemPosition() == 0) {
				showToast(R.string.check_card_type);
				return;
			}
			// Strips the spaces added by MyTextWatcher, so "1234 5678" is validated and sent as
			// "12345678".
			String cardnum = cardnumEditText.getText().toString().replaceAll(" ", "");
			String cardpwd = cardpwdEditText.getText().toString().replaceAll(" ", "");
			// The empty checks use the raw field length, and the minimum-length checks use the
			// stripped strings.
			if (cardnumEditText.length() == 0) {
				showToast(R.string.cardnum_null);
			} else if (cardnum.length() < 3) {
				showToast(R.string.cardnum_too_short);
			} else if (cardpwdEditText.length() == 0) {
				showToast(R.string.password_null);
			} else if (cardpwd.length() < 3) {
				showToast(R.string.password_too_short);
			} else if (Constant.CARD_DEYX.equals(cardType)) {
				payCard(cardnum, cardpwd);
			} else {
				payCMCC_UNICOM(cardnum, cardpwd);
			}
			break;
		case R.id.iv_title_left:
			finish();
			break;
		}
	}

	/**
	 * 联通移动充值
	 */
	private void payCMCC_UNICOM(String cardnum, String cardpwd) {
		loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.paying));
		loadingDialog.show();
		// The event name is "flow" or "recharge" by isFlow, and the label joins cardType and
		// money, such as CARD_DEYX-like type plus "_100.0".
		UEManager.onHttpEvent(isFlow ? "flow" : "recharge", cardType + "_" + money);// UE
		CardPayProtocol payProtocol = new CardPayProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this), cardType,
				goodsid, cardnum, cardpwd, account, isFlow, new IProviderCallback<PayPojo>() {
					@Override
					public void onSuccess(PayPojo obj) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
						// Starts as the server msg, replaced by pay_res when code is 0, and shown
						// as a toast at the end of this callback.
						String str = null;
						try {
							if (obj != null) {
								if (!TextUtils.isEmpty(obj.msg)) {
									str = obj.msg;
								}
								if (obj.code == 0) {
									str = obj.pay_res;
									cardnumEditText.setText("");
									cardpwdEditText.setText("");
									if (spinner.getVisibility() == View.VISIBLE) {
										// The remainder still unpaid: money 100 with a 30 card
										// gives 70.0, shown between the two tip strings. A
										// remainder of 0 or less closes the screen.
										double t = money - moneys[spinner.getSelectedItemPosition()];
										if (t > 0) {
											showDialog(getString(R.string.wxts), getString(R.string.rechange_tip) + t
													+ getString(R.string.rechange_tip2));
										} else {
											finish();
										}
									} else {
										finish();
									}
								}
								UEManager.onEventEnd(isFlow ? "flow" : "recharge", obj.code);// UE
							} else {
								UEManager.onEventEnd(isFlow ? "flow" : "recharge", "null");// UE
								showToast(R.string.pay_err);
							}
						} catch (Exception e) {
							showToast(R.string.net_request_err);
							e.printStackTrace();
						}
						showToast(str);
					}

					@Override
					public void onFailed(int code, String msg, Object obj) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
						if (code == NewPostEntityProvider.ERROR_NETWORK) {
							showToast(R.string.net_error);
						} else {
							showToast(R.string.net_request_err);
						}
						UEManager.onEventEnd(isFlow ? "flow" : "recharge", "fail");// UE
					}

					@Override
					public void onCancel() {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
						UEManager.onEventEnd(isFlow ? "flow" : "recharge", "cancel");
					}
				});
		payProtocol.send();
	}

	/**
	 * 充值卡充值
	 */
	private void payCard(String cardnum, String cardpwd) {
		// Unlike payCMCC_UNICOM, this sends no cardType, goodsid or account, and passes an empty
		// string and false instead.
		loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.paying));
		loadingDialog.show();
		UEManager.onHttpEvent("recharge", "98");// UE
		YXPayProtocol payProtocol = new YXPayProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this), cardnum,
				cardpwd, "",false, new IProviderCallback<PayPojo>() {

					@Override
					public void onSuccess(PayPojo obj) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
						String str = null;
						// Delays finish() until after the toast, so the message appears before the
						// screen closes.
						boolean need = false;// 是否需要刷新并关闭
						try {
							if (obj != null) {
								if (!TextUtils.isEmpty(obj.msg)) {
									str = obj.msg;
								}
								if (obj.code == 0) {
									str = obj.pay_res;
									cardnumEditText.setText("");
									cardpwdEditText.setText("");
									if (spinner.getVisibility() == View.VISIBLE) {
										double t = money - moneys[spinner.getSelectedItemPosition()];
										if (t > 0) {
											showDialog(getString(R.string.wxts), getString(R.string.rechange_tip) + t
													+ getString(R.string.rechange_tip2));
										} else {
											need = true;
										}
									} else {
										need = true;
									}
								}
								UEManager.onEventEnd("recharge", obj.code);// UE
							} else {
								UEManager.onEventEnd("recharge", "null");// UE
								// A null result sets the toast text to pay_err instead of toasting
								// straight away, so the single showToast below shows it.
								str = getString(R.string.pay_err);
							}
						} catch (Exception e) {
							str = getString(R.string.net_request_err);
							e.printStackTrace();
						}
						showToast(str);
						if (need) {
							// Cleared before closing, only on a successful payment that needs no
							// further top-up.
							OtherConfApp.moneyPojo = null;
							finish();
						}
					}

					@Override
					public void onFailed(int code, String msg, Object obj) {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
						if (code == NewPostEntityProvider.ERROR_NETWORK) {
							showToast(R.string.net_error);
						} else {
							showToast(R.string.net_request_err);
						}
						UEManager.onEventEnd("recharge", "fail");// UE
					}

					@Override
					public void onCancel() {
						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog.cancel();
						}
						UEManager.onEventEnd("recharge", "cancel");// UE
					}
				});
		payProtocol.send();
	}

	/**
	 * One instance per field. t holds the last formatted text, so the setText call made inside
	 * onTextChanged, which fires the watcher again, finds its text equal to t and does not rebuild
	 * again.
	 */
	class MyTextWatcher implements TextWatcher {
		String t = "";
		private EditText et;

		public MyTextWatcher(EditText et) {
			this.et = et;
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (et == cardnumEditText) {
				// The clear button is shown when the length becomes exactly 1 and hidden at 0, and
				// longer lengths leave it as it is.
				if (s.length() == 1) {
					cardnumdel.setVisibility(View.VISIBLE);
				} else if (s.length() == 0) {
					cardnumdel.setVisibility(View.GONE);
				}
			} else {
				if (s.length() == 1) {
					cardpwddel.setVisibility(View.VISIBLE);
				} else if (s.length() == 0) {
					cardpwddel.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// 每四位插入一个空格
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			String p = s.toString();
			// Rebuilds only when the text differs from the last formatted result, which stops
			// endless re-entry after setText.
			if (!t.equals(p)) {
				t = "";
				p = p.replace(" ", "");
				int size = p.length();
				for (int i = 0; i < size; i += 4) {
					// The last group gets no trailing space: for "12345678" (size 8), i=0 adds
					// "1234 " and i=4 meets 4+4>=8, adding "5678". The result is "1234 5678".
					if (i + 4 >= size) {
						t += p.substring(i, size);
					} else {
						t += p.substring(i, i + 4) + " ";
					}
				}
				et.setText(t);
			}
			// Keeps the cursor at the end after any change, including after setText resets it.
			et.setSelection(et.length());
		}
	}
}
