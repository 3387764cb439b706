/*
 * Splash screen that shows the "003" ad slot for two seconds, then opens LoginActivity or
 * MainTabActivity depending on the saved account-valid flag, and finishes itself.
 */
package com.quabevia.hula.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.quabevia.hula.app.UserConfApp;
import com.quabevia.hula.util.SystemUtil;
import com.quabevia.hula.view.AdsViewFliper;
import com.quabevia.zxt.R;

public class LoadingActivity extends BaseActivity {

	private AdsViewFliper adsview;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		// With no saved account, a backed-up copy is restored first, which happens before the
		// delayed task reads account validity.
		if(!UserConfApp.hasAccount(this)){
			SystemUtil.restoreAccountCopy();
		}
		adsview = (AdsViewFliper) findViewById(R.id.vf_ads_load);
		adsview.initad("003",this);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!UserConfApp.getAccountValid(LoadingActivity.this)) {
					gotoActivity(LoginActivity.class);
				} else {
					gotoActivity(MainTabActivity.class);
				}
				finish();
			}
		}, 2000);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed so the splash cannot be dismissed before the redirect runs.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		adsview.onDestroy();
	}
}
