/*
 * Shows a web page passed in the url extra inside a WebView, with a menu for opening it in a
 * browser, changing text size and copying the address. http links stay in the view and are
 * recorded in history. checkRedirect marks entries that arrive within 800 ms of the previous one
 * with no hit test result as redirects, and onBackPressed uses popHistory to skip them. Non-http
 * links and downloads go to other apps through ACTION_VIEW. When progress first hits 100 while the
 * loading layout is visible and a non-zero adid was passed, getAward asks the server for a reward
 * and shows its message in an overlay.
 */
package com.quabevia.hula.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.hula.protocol.AwardProtocol;
import com.quabevia.hula.protocol.pojo.BasePojo;
import com.quabevia.hula.util.SystemUtil;
import com.quabevia.zxt.R;

import java.util.LinkedList;

public class WebViewActivity extends BaseActivity {

	private TextView tvTitle,tvAward;
	private View mLlMore, vFontSize, loadingLayout,vAward;
	private WebView webView;
	/**
	 * Time the last new URL was added to history, used to spot quick redirects.
	 */
	private long redirectTime;
	/**
	 * url is the current page address, updated on link loads and page finish; adid is the int
	 * extra as text.
	 */
	private String url, adid;
	/**
	 * URLs in order of first visit; checkRedirect adds each at most once.
	 */
	private LinkedList<String> history = new LinkedList<String>();
	/**
	 * Entries of history judged to be redirects; back navigation skips them.
	 */
	private LinkedList<String> redirect = new LinkedList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		findView();
		init();
	}

	private void findView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		mLlMore = findViewById(R.id.ll_more);
		vFontSize = findViewById(R.id.ll_fontsize);
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		tvAward = (TextView) findViewById(R.id.tv_award);
		vAward = findViewById(R.id.v_award);
		vAward.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.webView1);
		setTitle("", R.drawable.ic_back, R.drawable.bt_key_more_n, this);
		int[] ids = { R.id.tv_openbr, R.id.tv_fontsize, R.id.tv_copyurl,
				R.id.tv_small, R.id.tv_normal, R.id.tv_large, R.id.tv_largest };
		for (int id : ids)
			findViewById(id).setOnClickListener(this);
		// Requires the launching Intent to carry extras; a title_bar of "n" hides the title bar.
		String title_bar = getIntent().getExtras().getString("title_bar");
		if ("n".equals(title_bar)) {
			findViewById(R.id.titl).setVisibility(View.GONE);
		} else {
			findViewById(R.id.titl).setVisibility(View.VISIBLE);
		}
	}

	private void init() {
		webView.setWebViewClient(wvc);
		webView.setWebChromeClient(wcc);
		webView.setDownloadListener(downlis);
		webView.setHorizontalScrollBarEnabled(true);
		url = getIntent().getExtras().getString("url");
		// A missing adid reads as 0 and becomes "0", which disables the award request.
		adid = getIntent().getExtras().getInt("adid") + "";
		webView.loadUrl(url);
		checkRedirect();
	}

	/**
	 * Only a URL not yet in history is recorded. For example, a page added at t=0 followed by a
	 * new URL at t=500 ms with no hit test result marks the second as a redirect; at t=900 ms it
	 * would count as a normal page. redirectTime moves forward for every new URL.
	 */
	private void checkRedirect() {
		if (!history.contains(url)) {
			history.add(url);
			if (webView.getHitTestResult() == null
					&& System.currentTimeMillis() - redirectTime < 800
					&& !redirect.contains(url))
				redirect.add(url);
			redirectTime = System.currentTimeMillis();
		}
	}

	/**
	 * Removes entries from the end until it removes one that is not a redirect and returns it. If
	 * the list empties first, removeLast throws NoSuchElementException, which onBackPressed
	 * catches.
	 */
	private String popHistory() {
		String url = history.removeLast();
		if (redirect.contains(url))
			url = popHistory();
		return url;
	}

	@Override
	public void onBackPressed() {
		// An open award overlay is closed before any navigation.
		if (vAward!=null&&vAward.getVisibility()==View.VISIBLE) {
			goneAward();
		} else if (webView.canGoBack()) {
			try {
				// Comparing sizes shows whether popHistory skipped redirects. With one removal it
				// is a plain step back, which leaves the activity when no history remains. With
				// more removals, one further entry is dropped and the WebView steps back once.
				int size = history.size();
				popHistory();
				if (history.size() == size - 1) {
					if (history.size() == 0)
						super.onBackPressed();
					else
						webView.goBack();
				} else {
					history.removeLast();
					webView.goBack();
				}
			} catch (Exception e) {
				super.onBackPressed();
				e.printStackTrace();
			}
		} else
			super.onBackPressed();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.v_award:
			goneAward();
			break;
		case R.id.tv_small:
			setFontSize(WebSettings.TextSize.SMALLER);
			break;
		case R.id.tv_normal:
			setFontSize(WebSettings.TextSize.NORMAL);
			break;
		case R.id.tv_large:
			setFontSize(WebSettings.TextSize.LARGER);
			break;
		case R.id.tv_largest:
			setFontSize(WebSettings.TextSize.LARGEST);
			break;
		// Opens the current address in another app; if none handles it the exception is logged and
		// the menu still closes.
		case R.id.tv_openbr:
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			dimissPop();
			break;
		case R.id.tv_fontsize:
			dimissPop();
			vFontSize.setVisibility(View.VISIBLE);
			vFontSize.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.scale_show_rightup_leftdown));
			break;
		case R.id.tv_copyurl:
			try {
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setText(url);
				showToast(R.string.copy_clipboard);
			} catch (Exception e) {
				e.printStackTrace();
			}
			dimissPop();
			break;
		case R.id.iv_title_right:
			// The more icon toggles the menu: it closes it when open, otherwise opens it.
			if (!dimissPop())
				showPop();
			break;
		case R.id.iv_title_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void goneAward() {
		vAward.startAnimation(AnimationUtils.loadAnimation(
				WebViewActivity.this, R.anim.alpha_hidden));
		vAward.setVisibility(View.GONE);
		tvAward.startAnimation(AnimationUtils.loadAnimation(
				WebViewActivity.this, R.anim.translucent_exit));
		tvAward.setVisibility(View.GONE);
	}

	private void getAward(){
		// Skipped once the activity is finishing; if the loading dialog cannot be shown, no
		// request is sent.
		if (!(WebViewActivity.this.isFinishing())) {
			loadingDialog = SystemUtil.createLoadingDialog(this,
					getString(R.string.get_money));
			try {
				loadingDialog.show();
			} catch (Exception e1) {
				e1.printStackTrace();
				return;
			}
			// The request uses the stored uid and password plus this page's adid.
			new AwardProtocol(UserConfApp.getUid(this),
					UserConfApp.getPwd(this), adid,
					new IProviderCallback<BasePojo>() {
						@Override
						public void onCancel() {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								loadingDialog.cancel();
							}
						}

						@Override
						public void onFailed(int code, String message,
								Object pojo) {
							if (loadingDialog != null
									&& loadingDialog.isShowing()) {
								loadingDialog.dismiss();
								loadingDialog.cancel();
							}
							if (TextUtils.isEmpty(message)) {
								showToast(getString(R.string.award_err));
							} else {
								showToast(message);
							}
						}

						@Override
						public void onSuccess(BasePojo pojo) {
							try {
								OtherConfApp.moneyPojo = null;
								if (loadingDialog != null
										&& loadingDialog.isShowing()) {
									loadingDialog.dismiss();
									loadingDialog.cancel();
								}
								String reason=null;
								if(pojo!=null){
									if (TextUtils.isEmpty(pojo.msg)) {
										reason =  null;
									} else {
										reason = pojo.msg;
									}
								}
								// A non-empty server message opens the award overlay; no message
								// shows the award error toast instead.
								if (!TextUtils.isEmpty(reason)) {
									vAward.setVisibility(View.VISIBLE);
									vAward.startAnimation(AnimationUtils
											.loadAnimation(WebViewActivity.this,
													R.anim.alpha_show));
									tvAward.setVisibility(View.VISIBLE);
									tvAward.startAnimation(AnimationUtils
											.loadAnimation(WebViewActivity.this,
													R.anim.award_enter));
									// Messages over 10 characters are split after the tenth: a
									// 14-character message becomes 10 characters, a newline and
									// the last 4.
									if (reason.length() > 10) {
										String temp = reason.substring(10);
										reason = reason.substring(0, 10) + "\n"
												+ temp;
									}
									tvAward.setText(reason);
								}else{
									showToast(R.string.award_err);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).send();
		}
		
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	WebViewClient wvc = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				if (url.toLowerCase().startsWith("http")) {
					WebViewActivity.this.url = url;
					checkRedirect();
					view.loadUrl(WebViewActivity.this.url);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					startActivity(intent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, WebViewActivity.this.url);
			WebViewActivity.this.url = url;
		}
	};
	WebChromeClient wcc = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Hiding the loading layout on the first completion also stops later completions from
			// requesting the award again.
			if (newProgress == 100
					&& loadingLayout.getVisibility() == View.VISIBLE) {
				loadingLayout.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(adid)&&!"0".equals(adid)) {
					getAward();
				}
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			tvTitle.setText(title);
		}
	};
	DownloadListener downlis = new DownloadListener() {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Standard browser application-id extra set to this package, so the browser can
				// associate the opened page with this app.
				intent.putExtra("com.android.browser.application_id", getPackageName());
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private boolean isShowing() {
		return mLlMore.getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns whether it closed the menu, which lets the more icon toggle it.
	 */
	private boolean dimissPop() {
		if (!isShowing())
			return false;
		mLlMore.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.scale_hidden_leftdown_rightup));
		mLlMore.setVisibility(View.GONE);
		return true;
	}

	private void showPop() {
		mLlMore.setVisibility(View.VISIBLE);
		mLlMore.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.scale_show_rightup_leftdown));
	}

	/**
	 * Applies the chosen text size to the WebView and closes the size panel.
	 */
	private void setFontSize(WebSettings.TextSize size) {
		WebViewActivity.this.webView.getSettings().setTextSize(size);
		vFontSize.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.scale_hidden_leftdown_rightup));
		vFontSize.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch down closes the size panel. An open menu is closed unless the touch lands on
		// the more icon, whose click handler then closes it itself; closing it here as well would
		// make that click reopen it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			if (vFontSize.getVisibility() == View.VISIBLE) {
				vFontSize.startAnimation(AnimationUtils.loadAnimation(this,
						R.anim.scale_hidden_leftdown_rightup));
				vFontSize.setVisibility(View.GONE);
			}
			if (isShowing()) {
				if (SystemUtil.inRangeOfView(
						findViewById(R.id.iv_title_right), ev)) {
					return super.dispatchTouchEvent(ev);
				}
				dimissPop();
			}
		}
		return super.dispatchTouchEvent(ev);
	}


}
