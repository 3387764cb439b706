/*
 * Shows the call history for one phone number, passed in as a serialized CallLogData extra, with a
 * contact header, a list of call records, a call bar with a pinned copy and a pop-up menu.
 * Scrolling moves the header up to a fixed limit and shrinks the icon and names toward a hidden
 * target view. Once the header is fully collapsed, the title bar takes a head color and the name.
 * The screen subscribes to the contact and call-log managers in init and unsubscribes in
 * onDestroy. Their events reload the header and records, and the screen closes when the number has
 * no call-log data left.
 */
package com.quabevia.hula.activity;

import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.hula.adapter.CalllogDetailAdapter;
import com.quabevia.hula.app.CallLogManager;
import com.quabevia.hula.app.ContactManager;
import com.quabevia.hula.app.LocatHelper;
import com.quabevia.hula.data.CallLogData;
import com.quabevia.hula.data.CallLogEvent;
import com.quabevia.hula.data.ContactEvent;
import com.quabevia.hula.data.ContactInfo;
import com.quabevia.hula.data.base.BaseEvent;
import com.quabevia.hula.util.PhoneUtil;
import com.quabevia.hula.util.SystemUtil;
import com.quabevia.hula.view.AdsViewFliper;
import com.quabevia.hula.view.MyListView;
import com.quabevia.hula.view.MyScrollView;
import com.quabevia.hula.view.RoundedImageView;
import com.quabevia.zxt.R;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CalllogDetailActivity extends BaseActivity implements Subscriber<BaseEvent>,
		MyScrollView.OnScrollListener {
	private static final String TAG = "CalllogDetailActivity";
	/**
	 * Optional index that picks the default head image and color; it is 0 when absent.
	 */
	public static final String EXTRA_CALLLOG_NAME = "extra_calllog_name";
	public static final String EXTRA_CALLLOG_INDEX = "extra_calllog_index";

	private View headerView;
	private MyListView mLvCalls;
	private MyScrollView mScrollView;
	private AdsViewFliper adsview;
	/**
	 * Lowest header translation in pixels; onScroll never moves the header above it.
	 */
	private int mMinHeaderTranslation;
	private View mLlMore;
	private View mLlMoreBg;
	private TextView mTvAddContact;
	private TextView mTvDelContact;

	private TextView mTvFooterPhone;
	private TextView mTvFooterArea;

	private TextView mTvFooterPhone2;
	private TextView mTvFooterArea2;

	private TextView mTvSortName;
	private TextView mTvName;
	private RelativeLayout mCallLayout;
	private RelativeLayout mTopCallLayout;

	private RoundedImageView mIvIcon;
	private CallLogData mCallogData;
	private CalllogDetailAdapter mAdapter;
	private ContactInfo mContactInfo;
	private AccelerateDecelerateInterpolator mSmoothInterpolator;
	/**
	 * Reused by interpolate for the two view bounds, so no rect is allocated on each scroll.
	 */
	private RectF mRect1 = new RectF();
	private RectF mRect2 = new RectF();
	private int mHeaderHeight;
	private TextView titleTextView;
	private ImageView leftImageView;
	private ImageView rightImageView;
	private View titleView;
	private boolean flag;
	private int photoIndex;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// A missing intent or extra closes the screen before any layout is set, so init and
		// setView never run.
		if (intent == null || !intent.hasExtra(EXTRA_CALLLOG_NAME)) {
			finish();
		} else {
			try {
				// A failed read or cast leaves mCallogData null, and the next check turns that
				// into finish.
				mCallogData = (CallLogData) intent.getSerializableExtra(EXTRA_CALLLOG_NAME);
				photoIndex = intent.getIntExtra(EXTRA_CALLLOG_INDEX, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (mCallogData == null) {
				finish();
			} else {

				// A matching contact's name replaces the name stored in the call-log data.
				mContactInfo = ContactManager.getInstance().getContactByPhone(
						mCallogData.getFilterPhone());
				if (mContactInfo != null)
					mCallogData.setName(mContactInfo.displayName);

				setContentView(R.layout.activity_calllog_detail);
				init();
				setView();
			}
		}
	}

	private void init() {
		titleTextView = (TextView) findViewById(R.id.tv_title);
		leftImageView = (ImageView) findViewById(R.id.iv_title_left);
		rightImageView = (ImageView) findViewById(R.id.iv_title_right);
		titleView = findViewById(R.id.iv_title);
		mLlMoreBg = findViewById(R.id.rl_pop_more);
		mLlMore = findViewById(R.id.ll_more);
		mTvAddContact = (TextView) findViewById(R.id.tv_add_contact);
		mTvDelContact = (TextView) findViewById(R.id.tv_del_callog);
		mIvIcon = (RoundedImageView) findViewById(R.id.iv_header_icon);
		mTvName = (TextView) findViewById(R.id.tv_header_name);
		mTvSortName = (TextView) findViewById(R.id.tv_name_short);
		mTvFooterPhone = (TextView) findViewById(R.id.tv_phone);
		mTvFooterArea = (TextView) findViewById(R.id.tv_area);
		mScrollView = (MyScrollView) findViewById(R.id.scrollView);
		mCallLayout = (RelativeLayout) findViewById(R.id.rl_call);
		mTopCallLayout = (RelativeLayout) findViewById(R.id.rl_top_call);
		mTvFooterPhone2 = (TextView) mTopCallLayout.findViewById(R.id.tv_phone);
		mTvFooterArea2 = (TextView) mTopCallLayout.findViewById(R.id.tv_area);

		mLvCalls = (MyListView) findViewById(R.id.lv_calls);

		mAdapter = new CalllogDetailAdapter(this, mCallogData.getRecordList());
		adsview = (AdsViewFliper) findViewById(R.id.vf_ads_calllogdetail);
		adsview.initad("007", this);

		mTvAddContact.setOnClickListener(this);
		mTvDelContact.setOnClickListener(this);

		mCallLayout.setOnClickListener(this);

		mTopCallLayout.setOnClickListener(this);

		mCallLayout.setBackgroundResource(R.drawable.sl_bg_item1);

		mTopCallLayout.setBackgroundResource(R.drawable.sl_bg_item1);

		// Both subscriptions are undone in onDestroy; their events arrive in onEvent.
		ContactManager.getInstance().subscriber(this);
		CallLogManager.getInstance().subscriber(this);

		RelativeLayout view = (RelativeLayout) findViewById(R.id.rl_head_icon);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();

		headerView = findViewById(R.id.view_headview);
		mSmoothInterpolator = new AccelerateDecelerateInterpolator();
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.header_height);
		// This is negative. For example, a 300 px header and an 80 px title give -220. The title
		// is not laid out yet, so the value is taken again after each layout pass.
		mMinHeaderTranslation = -mHeaderHeight + findViewById(R.id.view_title).getHeight();

		mScrollView.setOnScrollListener(this);

		final View contentView = findViewById(R.id.parent_layout);
		// Each layout pass recomputes the limit and replays the current scroll, so the header
		// views are placed before the user scrolls.
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mMinHeaderTranslation = -mHeaderHeight + findViewById(R.id.view_title).getHeight();
						onScroll(mScrollView.getScrollY());
					}
				});
	}

	@Override
	public void onScroll(int t) {
		// keep the top call bar pinned once it scrolls out of view
		int mCallLayout2ParentTop = Math.max(t, mCallLayout.getTop());
		// For example, with the call bar at top 400, a scroll of 300 keeps the copy at 400, while
		// a scroll of 500 moves it to 500, the top of the visible area.
		mTopCallLayout.layout(0, mCallLayout2ParentTop, mTopCallLayout.getWidth(),
				mCallLayout2ParentTop + mTopCallLayout.getHeight());

		// The header follows the scroll down to the limit: with a limit of -220, a scroll of 100
		// gives -100 and a scroll of 300 stops at -220.
		float headerTranslation = Math.max(-t, mMinHeaderTranslation);
		ViewHelper.setTranslationY(headerView, headerTranslation);

		// This gives the collapse fraction from 0 to 1. For example, -100 / -220 gives about 0.45
		// and the limit itself gives 1. The interpolator eases this fraction before the header
		// views move.
		float ratio = clamp(ViewHelper.getTranslationY(headerView) / mMinHeaderTranslation, 0.0f,
				1.0f);
		interpolate(mIvIcon, findViewById(R.id.view_invisible),
				mSmoothInterpolator.getInterpolation(ratio));
		interpolate(mTvSortName, findViewById(R.id.view_invisible),
				mSmoothInterpolator.getInterpolation(ratio));
		interpolate(mTvName, findViewById(R.id.view_invisible),
				mSmoothInterpolator.getInterpolation(ratio));

		setTitle(R.string.calllog_detail_title, R.drawable.ic_back, R.drawable.bt_key_more_n, this);

		// Only a fully collapsed header switches the bar to the head color and white icons, and
		// shows the header name when it is not empty; any other ratio restores the default bar.
		if (ratio == 1.0f) {
			titleView.setBackgroundColor(this.getResources().getColor(
					ContactManager.getInstance().getDefaultHeadColor(photoIndex)));
			if (!TextUtils.isEmpty(mTvName.getText())) {
				titleTextView.setText(mTvName.getText());
				titleTextView.setTextColor(getResources().getColor(R.color.white));
			}
			leftImageView.setImageResource(R.drawable.ic_back_white);
			rightImageView.setImageResource(R.drawable.bt_key_more_n_white);

		} else {
			titleView.setBackgroundColor(this.getResources().getColor(R.color.tab_bg));
			titleTextView.setText("通话详情");
			titleTextView.setTextColor(getResources().getColor(R.color.white));
			leftImageView.setImageResource(R.drawable.ic_back);
			rightImageView.setImageResource(R.drawable.bt_key_more_n);
		}
	}

	/**
	 * For example, clamp(1.3f, 0, 1) gives 1 and clamp(-0.2f, 0, 1) gives 0.
	 */
	public static float clamp(float value, float min, float max) {
		return Math.max(min, Math.min(value, max));
	}

	/**
	 * Moves view1 toward view2 by the given fraction. The scale goes that fraction of the way from
	 * 1 to the size ratio, and the translation is that fraction of the distance between the two
	 * centers. For example, widths 100 and 40 at 0.5 give scaleX 0.7. The header's own Y offset is
	 * subtracted from the Y translation.
	 */
	private void interpolate(View view1, View view2, float interpolation) {
		getOnScreenRect(mRect1, view1);
		getOnScreenRect(mRect2, view2);

		float scaleX = 1.0f + interpolation * (mRect2.width() / mRect1.width() - 1.0f);
		float scaleY = 1.0f + interpolation * (mRect2.height() / mRect1.height() - 1.0f);
		float translationX = 0.5f * (interpolation * (mRect2.left + mRect2.right - mRect1.left - mRect1.right));
		float translationY = 0.5f * (interpolation * (mRect2.top + mRect2.bottom - mRect1.top - mRect1.bottom));

		ViewHelper.setTranslationX(view1, translationX);
		ViewHelper.setTranslationY(view1, translationY - ViewHelper.getTranslationY(headerView));
		ViewHelper.setScaleX(view1, scaleX);
		ViewHelper.setScaleY(view1, scaleY);
	}

	/**
	 * Uses layout bounds within the parent, not screen coordinates, and writes them into the given
	 * rect.
	 */
	private RectF getOnScreenRect(RectF rect, View view) {
		rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		return rect;
	}

	private void setView() {
		setTitle(R.string.calllog_detail_title, R.drawable.ic_back, R.drawable.bt_key_more_n, this);
		setHeader();
		setFooter();
		mLvCalls.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Without a contact, the number stands in as the name, there is no short name and the
	 * add-contact item is enabled. With a contact, that item is disabled and either the photo or a
	 * default head is shown.
	 */
	private void setHeader() {
		if (mContactInfo == null) {
			mIvIcon.setImageResource(R.drawable.ic_direct_photo);
			mTvSortName.setText(null);
			mTvName.setText(mCallogData.getFilterPhone());
			mTvAddContact.setTextColor(getResources().getColor(R.color.text3_color));
			mTvAddContact.setClickable(true);
			mTvAddContact.setEnabled(true);
			mTvAddContact.setBackgroundResource(R.color.transparent);
		} else {
			mTvAddContact.setTextColor(getResources().getColor(R.color.text5_color));
			mTvAddContact.setEnabled(false);
			mTvAddContact.setClickable(false);
			mTvAddContact.setBackgroundResource(R.drawable.sl_bg_item);
			mTvName.setText(mContactInfo.displayName);
			if (mContactInfo.photoId > 0) {
				ImageLoader.getInstance()
						.displayImage("yx_photo://" + mContactInfo.photoId,
								mIvIcon);
			} else {
				mIvIcon.setImageResource(ContactManager.getInstance().
						getDefaultHead(photoIndex));
				// The short name is the last two characters of the display name, or the whole name
				// when it is shorter; for example, "Alice" gives "ce".
				mTvSortName.setText(mContactInfo.displayName.substring(mContactInfo.displayName
						.length() >= 2 ? mContactInfo.displayName.length() - 2 : 0));
			}
		}
	}

	/**
	 * Fills both the footer bar and its pinned copy with the same number and area.
	 */
	private void setFooter() {
		mTvFooterPhone.setText(mCallogData.getDisplayPhone());
		mTvFooterArea.setText(LocatHelper.getInstance().getArea(mCallogData.getFilterPhone()));

		mTvFooterPhone2.setText(mCallogData.getDisplayPhone());
		mTvFooterArea2.setText(LocatHelper.getInstance().getArea(mCallogData.getFilterPhone()));
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean dispatch = false;
		// While the menu is open, a press outside it only closes the menu and is consumed; presses
		// inside it are dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && isShowing()) {
			if (SystemUtil.inRangeOfView(findViewById(R.id.ll_more), ev)) {
				dispatch = super.dispatchTouchEvent(ev);
			} else {
				dimissPop();
				dispatch = true;
			}
		} else
			dispatch = super.dispatchTouchEvent(ev);
		return dispatch;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Releasing the back key first closes an open menu; only when no menu was open does the
		// key reach the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
				&& dimissPop()) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	private boolean isShowing() {
		return mLlMore.getVisibility() == View.VISIBLE;
	}

	/**
	 * Returns true only when the menu was open and is now hidden; onClick and the back key use
	 * this to decide what to do next.
	 */
	private boolean dimissPop() {
		boolean dimiss = false;
		if (isShowing()) {
			Animation aphlaAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_hidden);
			mLlMoreBg.startAnimation(aphlaAnim);
			mLlMoreBg.setVisibility(View.GONE);

			Animation popAnim = AnimationUtils.loadAnimation(this,
					R.anim.scale_hidden_leftdown_rightup);
			mLlMore.startAnimation(popAnim);
			mLlMore.setVisibility(View.GONE);
			dimiss = true;
		}
		return dimiss;
	}

	private void showPop() {
		mLlMoreBg.setVisibility(View.VISIBLE);
		Animation aphlaAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_show);
		mLlMoreBg.startAnimation(aphlaAnim);

		mLlMore.setVisibility(View.VISIBLE);
		Animation popAnim = AnimationUtils.loadAnimation(this, R.anim.scale_show_rightup_leftdown);
		mLlMore.startAnimation(popAnim);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_top_call:
		case R.id.rl_call:
			// Both call bars refuse an invalid number or a missing network before they open the
			// wait screen.
			if (!PhoneUtil.checkPhone(mCallogData.getFilterPhone())) {
				showToast(R.string.tip_errorphone);
				return;
			}
			if (!SystemUtil.isNetworkAvailable()) {
				showToast(R.string.net_error);
				return;
			}
			Intent intent = new Intent(this, CallWaitActivity.class);
			// A known contact is passed whole; otherwise only the filtered number is passed.
			if (mContactInfo != null) {
				intent.putExtra("conatct", mContactInfo);
				mContactInfo.displayPhone = mCallogData.getFilterPhone();
			} else
				intent.putExtra("phone", mCallogData.getFilterPhone());
			gotoActivity(intent);

			break;
		case R.id.tv_add_contact:
			ContactManager.addNewContact(this, mCallogData.getFilterPhone(), null);
			dimissPop();
			break;
		case R.id.tv_del_callog:
			// Deletes every entry for this number and then closes the screen.
			CallLogManager.getInstance().delByPhone(mCallogData.getFilterPhone());
			dimissPop();
			finish();
			break;
		case R.id.iv_title_right:
			// Toggles the menu: it opens only when closing it did nothing.
			if (!dimissPop()) {
				showPop();
			}
			break;
		case R.id.iv_title_left:
			finish();
			break;
		}
	}

	@Override
	public void onEvent(BaseEvent event) {
		NLog.d(TAG, "onEvent %s", event);
		if (event instanceof CallLogEvent) {
			// After a call-log update, the number's data is reloaded. If none is left the screen
			// closes; otherwise the records, header and footer are refreshed.
			if (((CallLogEvent) event).eventCode == CallLogEvent.EVENT_CODE_UPDATE_CALLLOG_FINISHED) {
				CallLogData data = CallLogManager.getInstance().getByPhone(
						mCallogData.getFilterPhone());
				if (data == null) {
					finish();
				} else {
					mCallogData = data;
					mAdapter.onRecordsChanged(mCallogData.getRecordList());
					setHeader();
					setFooter();
					mAdapter.notifyDataSetChanged();
				}
			}
		} else if (event instanceof ContactEvent) {
			// After contacts finish loading, the contact is looked up again by the filtered
			// number.
			if (((ContactEvent) event).eventCode == ContactEvent.EVENT_CODE_INIT_PHONE_FINISHED) {
				mContactInfo = ContactManager.getInstance().getContactByPhone(
						mCallogData.getFilterPhone());
				// If the contact is gone, the header goes back to the bare number.
				setHeader();
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adsview != null)
			adsview.onDestroy();
		ContactManager.getInstance().unsubscriber(this);
		CallLogManager.getInstance().unsubscriber(this);
	}
}
