/*
 * Runs the app's main screen: a FragmentTabHost with four fragment tabs, switched by four separate
 * bottom buttons from the layout. The dial button has two jobs. Tapping it from another tab opens
 * the dial tab and shows the dial pad, and tapping it again toggles the pad. Dial pad state and
 * tab requests travel through NotificationCenter as DialPadStateEvent and TabSwitchEvent. Intents
 * using the app's own scheme are parsed to switch tabs or open activities. When the network is up,
 * config, ads, service message and version requests run, and their callbacks can reveal the
 * new-tip marker or an update dialog.
 */
package com.quabevia.hula.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.hula.app.ADManager;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.UEManager;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.hula.data.AdsEvent;
import com.quabevia.hula.data.DialPadStateEvent;
import com.quabevia.hula.data.TabSwitchEvent;
import com.quabevia.hula.data.base.BaseEvent;
import com.quabevia.hula.protocol.AdsConfProtocol;
import com.quabevia.hula.protocol.ConfProtocol;
import com.quabevia.hula.protocol.ServiceMsgProtocol;
import com.quabevia.hula.protocol.UpdateProtocol;
import com.quabevia.hula.protocol.pojo.FindPojo;
import com.quabevia.hula.protocol.pojo.ServiceMsgPojo;
import com.quabevia.hula.protocol.pojo.SkipPojo;
import com.quabevia.hula.protocol.pojo.UpdatePojo;
import com.quabevia.hula.util.DownloadUtil;
import com.quabevia.hula.util.SystemUtil;
import com.quabevia.hula.view.CustomDialog;
import com.quabevia.hula.view.TabToast;
import com.quabevia.zxt.R;
import com.google.gson.Gson;

public class MainTabActivity extends BaseActivity implements Subscriber<BaseEvent>, TabHost.OnTabChangeListener {

	/**
	 * These indices follow the order of the fragments array, because addTab registers tabs in
	 * array order and tabButtons is indexed by the same constants.
	 */
	public static final int TAB_DIAL = 0;
	public static final int TAB_CONTACT = 1;
	public static final int TAB_FIND = 2;
	public static final int TAB_ACCOUNT = 3;
	private FragmentTabHost tabHost;
	private View[] tabButtons;

	private boolean mIsDialpadShow = true;
	/**
	 * Holds the view id of the selected button, not a tab index; it starts at tv_dial to match
	 * setCurrentTab(TAB_DIAL) in onCreate.
	 */
	private int mCurrentSelected = R.id.tv_dial;
	
	private View vNewTip;
	
	private Class<?>[] fragments = { DialFragment.class, // 拨号盘
			ContactFragment.class, // 通讯录
			FindFragment.class, // 找找
			AccountFragment.class };// 账户

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab_main);
		vNewTip = findViewById(R.id.iv_more_new);
		tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		for (int i = 0; i < fragments.length; i++) {
			// The tab tag is the index as text, and the indicator is an empty View because the
			// visible buttons are separate layout views.
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(i + "").setIndicator(new View(this));
			tabHost.addTab(tabSpec, fragments[i], null);
		}
		tabHost.setOnTabChangedListener(this);

		// Must stay in step with the fragments array and the TAB_ constants, since every later
		// lookup indexes tabButtons by those constants.
		tabButtons = new View[fragments.length];
		tabButtons[TAB_DIAL] = findViewById(R.id.tv_dial);
		tabButtons[TAB_CONTACT] = findViewById(R.id.tv_contact);
		tabButtons[TAB_FIND] = findViewById(R.id.tv_find);
		tabButtons[TAB_ACCOUNT] = findViewById(R.id.tv_account);

		tabHost.setCurrentTab(TAB_DIAL);
		for (View b : tabButtons) {
			b.setOnClickListener(tabClickListener);
			b.setSelected(b.getId() == R.id.tv_dial);
		}

		NotificationCenter.defaultCenter().subscriber(DialPadStateEvent.class, this);
		NotificationCenter.defaultCenter().subscriber(TabSwitchEvent.class, this);
		// Runs the launch intent through the same link handling as later intents; it must come
		// after tabButtons is filled because it calls performClick.
		onNewIntent(getIntent());
		
		if (SystemUtil.isNetworkAvailable()) {
			if (UserConfApp.hasAccount(this))
				new ConfProtocol(UserConfApp.getUid(this), null).send(); // 配置信息连账号
			
			queryAds();
			queryMsg();
			checkVersion();
		}
	}

	View.OnClickListener tabClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Tapping the selected button returns before the switch, so the tab is not reset; only
			// the dial button reacts, by toggling the pad.
			if (v.getId() == mCurrentSelected) {
				if (mCurrentSelected == R.id.tv_dial) {
					dailpadShow(!mIsDialpadShow);
				}
				return;
			} else
				mCurrentSelected = v.getId();

			switch (v.getId()) {
			case R.id.tv_dial:
				tabHost.setCurrentTab(TAB_DIAL);
				dailpadShow(true);
				break;
			case R.id.tv_contact:
				tabHost.setCurrentTab(TAB_CONTACT);
				break;
			case R.id.tv_find:
				tabHost.setCurrentTab(TAB_FIND);
				break;
			case R.id.tv_account:
				tabHost.setCurrentTab(TAB_ACCOUNT);
				break;
			}
			for (View b : tabButtons) {
				b.setSelected(b.getId() == v.getId());
			}
		}
	};

	/**
	 * Updates the dial button icon and publishes the new state so DialPadStateEvent subscribers
	 * can follow it.
	 */
	void dailpadShow(boolean isShow) {
		mIsDialpadShow = isShow;
		TextView tv = (TextView) tabButtons[TAB_DIAL];
		if (mIsDialpadShow) { // 显示面板
			tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sl_tab_dial_show, 0, 0);
		} else { // 隐藏面板
			tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sl_tab_dial_gone, 0, 0);
		}
		DialPadStateEvent event = new DialPadStateEvent();
		event.dialpadState = mIsDialpadShow;
		NotificationCenter.defaultCenter().publish(event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			String scheme = intent.getScheme();
			if ("deyxzx".equals(scheme)) { // 应用自身跳转
				String classname = intent.getDataString();
				if (classname != null) {
					// Example: "…data/skip?classname=FindFragment" becomes
					// "skip?classname=FindFragment", then "classname=FindFragment", then
					// "{classname=FindFragment}", which Gson parses leniently into SkipPojo;
					// several parameters joined by "&" become comma-separated fields.
					classname = classname.substring(classname.indexOf("data/") + 5);
					if (classname.startsWith("skip")) {
						try {
							classname = classname.substring(classname.indexOf("skip?") + 5).replaceAll("&", ",");
							classname = "{" + classname + "}";
							SkipPojo sd = new Gson().fromJson(classname, SkipPojo.class);
							if (TextUtils.isEmpty(sd.classname))
								return;

							// Fragment names go through performClick so selection state and dial
							// pad handling match a user tap.
							if (sd.classname.equals(DialFragment.class.getSimpleName()))
								tabButtons[TAB_DIAL].performClick();
							else if (sd.classname.equals(ContactFragment.class.getSimpleName()))
								tabButtons[TAB_CONTACT].performClick();
							else if (sd.classname.equals(FindFragment.class.getSimpleName()))
								tabButtons[TAB_FIND].performClick();
							else if (sd.classname.equals(AccountFragment.class.getSimpleName()))
								tabButtons[TAB_ACCOUNT].performClick();
							else {
								// "WallActivity" shows an ad instead of starting an activity.
								if (sd.classname.equals("WallActivity")) { // 漂浮广告
									ADManager.getInstance().showAD(this);
								} else {
									// Any other name is loaded as a class in this activity's
									// package; an unknown name throws ClassNotFoundException,
									// which is caught and printed.
									gotoActivity(Class.forName(MainTabActivity.class.getPackage().getName() + "." + sd.classname));
									if ("FlowActivity".equals(sd.classname)) {
										UEManager.onClickEvent("flow1");
									}
								}
							}

						} catch (ClassNotFoundException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	@Override
	public void onEvent(BaseEvent event) {
		// Repeats the icon logic of dailpadShow but does not publish, so receiving the event
		// cannot trigger another one.
		if (event instanceof DialPadStateEvent) {
			mIsDialpadShow = ((DialPadStateEvent) event).dialpadState;
			TextView tv = (TextView) tabButtons[TAB_DIAL];
			if (mIsDialpadShow) { // 显示面板
				tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sl_tab_dial_show, 0, 0);
			} else { // 隐藏面板
				tv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sl_tab_dial_gone, 0, 0);
			}
		} else if (event instanceof TabSwitchEvent) {
			// Indices outside 0 to 3 are ignored; asking for the dial tab while it is already
			// selected toggles the dial pad through the click handler.
			int tabIndex = ((TabSwitchEvent) event).tabIndex;
			switch (tabIndex) {
			case TAB_DIAL:
				tabButtons[TAB_DIAL].performClick();
				break;
			case TAB_CONTACT:
				tabButtons[TAB_CONTACT].performClick();
				break;
			case TAB_FIND:
				tabButtons[TAB_FIND].performClick();
				break;
			case TAB_ACCOUNT:
				tabButtons[TAB_ACCOUNT].performClick();
				break;
			}
		}
	}

	@Override
	public void onTabChanged(String tabId) {
		
	}

	/**
	 * Event time of the last back press that showed the exit hint; 0 until the first press.
	 */
	long time = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The account fragment gets the back press first and, if it consumes it, nothing else
			// happens.
			if (mCurrentSelected == R.id.tv_account && AccountFragment.onBack())
				return true;
			// Example: a hint shown at 10000 ms stores 10000; a press at 11500 ms is 1500 ms
			// later, under 2300, so the task moves to the background instead of finishing.
			if (event.getEventTime() - time < 2300) {
				TabToast.cancel();
				moveTaskToBack(true);
			} else {
				showToast(getString(R.string.exit_tip));
				time = event.getEventTime();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Drops both subscriptions so the center stops delivering events to a destroyed activity.
		NotificationCenter.defaultCenter().unsubscribe(DialPadStateEvent.class, this);
		NotificationCenter.defaultCenter().unsubscribe(TabSwitchEvent.class, this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recomputed on every resume, while the network callbacks below only ever make the marker
		// visible.
		vNewTip.setVisibility((OtherConfApp.haveNewNotice(this) || OtherConfApp.haveNewVersion()) ? View.VISIBLE : View.GONE);
	}

	private void queryMsg() { // 查询服务消息
		// Sends the locally stored last service message time along with the uid.
		new ServiceMsgProtocol(UserConfApp.getUid(this), OtherConfApp.getSMGLastTime(this), new IProviderCallback<ServiceMsgPojo>() {

			@Override
			public void onSuccess(ServiceMsgPojo pojo) {
				if (pojo != null && pojo.code == 0 && pojo.service_msg != null && pojo.service_msg.size() > 0)
					vNewTip.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailed(int arg0, String arg1, Object arg2) {
			}

			@Override
			public void onCancel() {
			}
		}).send();
	}

	/** 展示新版本信息 */
	private void showNewVersion(final String newVersion, String description, final String downurl, final String isForced) {
		OtherConfApp.newVersion = new String[] { newVersion, description, downurl, isForced };
		CustomDialog dialog = new CustomDialog(MainTabActivity.this);
		dialog.setTitle(getString(R.string.new_version) + newVersion);
		dialog.setMessage(TextUtils.isEmpty(description) ? getString(R.string.has_new) : description);

		// A forced_flag of "y" removes the cancel button and blocks dismissal; any other value,
		// null included, keeps a cancel button.
		if (!"y".equals(isForced)) { // 非强制升级
			dialog.setCancelButton(R.string.com_cancel);
		} else {
			dialog.setCancelable(false);
		}

		dialog.setOtherButtons(new String[] { getString(R.string.install) });
		dialog.setListener(new CustomDialog.ActionListener() {
			@Override
			public void onClick(CustomDialog dialog, int buttonIndex) {
				// Only button index 1 starts the download; DownloadedActivity receives the value
				// returned by startDownload under the "result" extra.
				if (buttonIndex == 1) {
					int result = DownloadUtil.getInstace().startDownload(downurl, "zx_" + newVersion);
					Intent intent = new Intent(MainTabActivity.this, DownloadedActivity.class);
					intent.putExtra("result", result);
					startActivity(intent);
				}
			}
		});
		dialog.show();
	}

	/** 版本升级 */
	private void checkVersion() {
		new UpdateProtocol(UserConfApp.getUid(this), new IProviderCallback<UpdatePojo>() {

			@Override
			public void onSuccess(final UpdatePojo obj) {
				try {
					if (obj != null && obj.code == 0 && obj.data != null) {
						UpdatePojo.Data data = obj.data;
						// A download URL of at most 10 characters counts as no update, so no
						// dialog is shown.
						if (data == null || data.down_url == null || data.down_url.length() <= 10)
							return;
						showNewVersion(data.version, data.tips, data.down_url, data.forced_flag);
						vNewTip.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(int code, String msg, Object obj) {
			}

			@Override
			public void onCancel() {
			}
		}).send();
	}

	private void queryAds() {
		new AdsConfProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this),  new IProviderCallback<FindPojo>() {
			
			@Override
			public void onSuccess(FindPojo pojo) {
				// Any non-null response publishes AdsEvent, whatever its code; failures and
				// cancels do nothing.
				if (pojo != null)
					NotificationCenter.defaultCenter().publish(new AdsEvent());
			}
			
			@Override
			public void onFailed(int arg0, String arg1, Object arg2) {
			}

			@Override
			public void onCancel() {
			}
		}).send();
	}
}
