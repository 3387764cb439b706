/*
 * Common base for the app's screens. It removes the window title bar, adds sliding transitions for
 * starting and leaving activities, fills a custom title bar, and offers toast, dialog, visibility
 * and animation helpers. Subclasses call setTitle after setContentView, because it looks up
 * tv_title, iv_title_left and iv_title_right in their layout. They pass one listener that receives
 * every title-bar click. Subclasses create, show and dismiss the public loadingDialog field around
 * network calls.
 */
package com.quabevia.hula.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevia.hula.base.BaseTracedActivity;
import com.quabevia.hula.util.SwitchAnimationUtil;
import com.quabevia.hula.util.SwitchAnimationUtil.AnimationType;
import com.quabevia.hula.view.CustomDialog;
import com.quabevia.hula.view.CustomDialog.ActionListener;
import com.quabevia.hula.view.TabToast;
import com.quabevia.zxt.R;

public class BaseActivity extends BaseTracedActivity {
	/**
	 * Created and owned by subclasses; BaseActivity never creates or dismisses it.
	 */
	public Dialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature must be requested before any content view is set, and subclasses
		// set theirs only after super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

	}

	/**
	 * Every screen except LoginActivity leaves with the left-to-right slide-out animation, both
	 * here and in finish; LoginActivity keeps the default exit.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (!(this instanceof LoginActivity)) {
			overridePendingTransition(0, R.anim.fling_out_left2right);
		}
	}

	@Override
	public void finish() {
		super.finish();
		if (!(this instanceof LoginActivity)) {
			overridePendingTransition(0, R.anim.fling_out_left2right);
		}
	}

	/**
	 * Each gotoActivity overload starts the target first and then applies the right-to-left slide
	 * pair, so the transition belongs to the activity just started.
	 */
	protected void gotoActivity(Intent intent) {
		startActivity(intent);
		overridePendingTransition(R.anim.fling_in_right2left,
				R.anim.fling_out_right2left);
	}

	protected void gotoActivity(Class<?> clazz) {
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
		overridePendingTransition(R.anim.fling_in_right2left,
				R.anim.fling_out_right2left);
	}

	protected void gotoActivity(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.fling_in_right2left,
				R.anim.fling_out_right2left);
	}

	/**
	 * Resolves the string resource and delegates to the String overload.
	 */
	protected void setTitle(int title, int left, int right,
			OnClickListener listener) {
		this.setTitle(getResources().getString(title), left, right, listener);
	}

	/**
	 * A zero icon id hides that title button with INVISIBLE, which keeps its space so the title
	 * does not shift. A non-zero id sets the image and attaches the shared listener, so the
	 * listener must tell the buttons apart by view id.
	 */
	protected void setTitle(String msgTitle, int resIdLeft, int resIdRight,
			OnClickListener listener) {

		((TextView) this.findViewById(R.id.tv_title)).setText(msgTitle);

		if (resIdLeft != 0) {
			ImageView imageView = (ImageView) this.findViewById(R.id.iv_title_left);
			imageView.setImageResource(resIdLeft);
			imageView.setOnClickListener(listener);
		} else {
			this.findViewById(R.id.iv_title_left).setVisibility(View.INVISIBLE);
		}

		if (resIdRight != 0) {
			ImageView imageView = (ImageView) this.findViewById(R.id.iv_title_right);
			imageView.setImageResource(resIdRight);
			imageView.setOnClickListener(listener);

		} else {
			this.findViewById(R.id.iv_title_right).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Variant with a text button on the right. The right icon is always hidden, and tv_title_right
	 * is shown with textRight and the shared listener, so the layout needs both views.
	 */
	public void setTitle(String msgTitle, int resIdLeft, String textRight,
			OnClickListener listener) {

		((TextView) this.findViewById(R.id.tv_title)).setText(msgTitle);

		if (resIdLeft != 0) {
			ImageView imageView = (ImageView) this.findViewById(R.id.iv_title_left);
			imageView.setImageResource(resIdLeft);
			imageView.setOnClickListener(listener);
		} else {
			this.findViewById(R.id.iv_title_left).setVisibility(View.INVISIBLE);
		}
		
		this.findViewById(R.id.iv_title_right).setVisibility(View.INVISIBLE);

		TextView tv_title_right = (TextView) this.findViewById(R.id.tv_title_right);
		tv_title_right.setText(textRight);
		tv_title_right.setVisibility(View.VISIBLE);
		tv_title_right.setOnClickListener(listener);
	}

	/**
	 * goneView, visibleView and inVisibleView ignore ids not found in the current layout instead
	 * of failing.
	 */
	public void goneView(int id) {
		View view = findViewById(id);
		if (view != null) {
			view.setVisibility(View.GONE);
		}
	}

	public void visibleView(int id) {

		View view = findViewById(id);
		if (view != null) {
			view.setVisibility(View.VISIBLE);
		}

	}

	public void inVisibleView(int id) {
		View view = findViewById(id);
		if (view != null) {
			view.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Only ids above 10000 produce a toast; any id at or below that, including 0, is dropped
	 * silently.
	 */
	public void showToast(int msgId) {
		if (msgId > 10000) {
			TabToast.makeText(this, msgId);
		}

	}

	/**
	 * Null or empty text is skipped, so callers can pass a possibly absent message straight
	 * through; showToastLong does the same.
	 */
	public void showToast(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			TabToast.makeText(this, msg);
		}
	}

	public void showToastLong(String msg) {
		if (!TextUtils.isEmpty(msg)) {
			TabToast.makeTextLong(this, msg);
		}
	}

	/**
	 * Skipped once the activity is finishing, so no dialog opens for a window that is closing.
	 */
	protected void showDialog(String title, String msg) {
		if (!isFinishing()) {
			CustomDialog dialog1 = new CustomDialog(this);
			dialog1.setTitle(title);
			dialog1.setMessage(msg);
			dialog1.setOtherButtons(new int[] { R.string.com_ok });
			dialog1.show();
		}
	}

	/**
	 * Shows a network-error dialog that cannot be cancelled, with a cancel button and a settings
	 * button. When finish is true, either button closes this activity first. Button 1 then also
	 * opens the system Settings screen.
	 */
	protected void showNetworkException(final boolean finish) {
		CustomDialog dialog = new CustomDialog(BaseActivity.this);
		dialog.setCancelable(false);
		dialog.setTitle(R.string.wxts);
		dialog.setMessage(R.string.net_error);
		dialog.setCancelButton(R.string.com_cancel);
		dialog.setOtherButtons(new int[] { R.string.net_set });

		dialog.setListener(new ActionListener() {

			@Override
			public void onClick(CustomDialog dialog, int which) {
				if (finish) {
					BaseActivity.this.finish();
				}

				if (which == 1) {
					Intent intent = new Intent(Settings.ACTION_SETTINGS);
					BaseActivity.this.startActivity(intent);
				}
			}

		});

		dialog.show();
	}

	public void setVisibility(int visibility, View... views) {
		for (int i = 0; i < views.length; i++) {
			views[i].setVisibility(visibility);
		}
	}

	/**
	 * Below Honeycomb no animation runs. Otherwise each view gets its own SwitchAnimationUtil, and
	 * the overload below also sets the duration before starting.
	 */
	public void setAnim(AnimationType type, View... views) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			for (int i = 0; i < views.length; i++) {
				SwitchAnimationUtil animationUtil = new SwitchAnimationUtil();
				animationUtil.startAnimation(views[i], type);
			}
		}
	}

	public void setAnim(int duration, AnimationType type, View... views) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			for (int i = 0; i < views.length; i++) {
				SwitchAnimationUtil animationUtil = new SwitchAnimationUtil();
				animationUtil.setDuration(duration);
				animationUtil.startAnimation(views[i], type);
			}
		}
	}
}
