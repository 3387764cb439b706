/*
 * Drives the dial screen: a custom digit pad types into a number field that has no soft keyboard,
 * and each change of that field runs a T9 contact search, swaps the call log list for the match
 * list, and shows or hides a popup with call, hide and backspace buttons. Events from
 * NotificationCenter and from the call log, contact and conference managers arrive in onEvent,
 * which reloads lists, refreshes the title, or runs keypadAnim to show or hide the pad. Hiding
 * goes through goneDialpad, which publishes a DialPadStateEvent that this fragment itself
 * receives, rather than animating directly. Subscriptions are made in onCreate and removed in
 * onDestroy, and the inflated view is built once and then reused. A banner of ads parsed from
 * stored JSON fills the space while no number is typed.
 */
package com.quabevia.hula.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.framework.util.AndroidUtil;
import com.quabevia.hula.adapter.CallLogAdapter;
import com.quabevia.hula.adapter.ConfrenceAdapter;
import com.quabevia.hula.adapter.FilterAdapter;
import com.quabevia.hula.app.CallLogManager;
import com.quabevia.hula.app.ConfrenceLogManager;
import com.quabevia.hula.app.ContactManager;
import com.quabevia.hula.app.LocatHelper;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.UEManager;
import com.quabevia.hula.base.BaseFragment;
import com.quabevia.hula.data.CallLogData;
import com.quabevia.hula.data.CallLogEvent;
import com.quabevia.hula.data.ClearDialPadNumEvent;
import com.quabevia.hula.data.ConfEvent;
import com.quabevia.hula.data.Confrence;
import com.quabevia.hula.data.ConfrenceEvent;
import com.quabevia.hula.data.ContactEvent;
import com.quabevia.hula.data.ContactInfo;
import com.quabevia.hula.data.DialPadStateEvent;
import com.quabevia.hula.data.LocatEvent;
import com.quabevia.hula.data.base.BaseEvent;
import com.quabevia.hula.protocol.pojo.BusinessPojo;
import com.quabevia.hula.util.PhoneUtil;
import com.quabevia.hula.util.SystemUtil;
import com.quabevia.hula.view.AdsViewFliper;
import com.quabevia.hula.view.MarqueeTextView;
import com.quabevia.hula.view.imageindicator.AutoPlayManager;
import com.quabevia.hula.view.imageindicator.ImageIndicatorView;
import com.quabevia.swipelistview.SwipeMenu;
import com.quabevia.swipelistview.SwipeMenuCreator;
import com.quabevia.swipelistview.SwipeMenuItem;
import com.quabevia.swipelistview.SwipeMenuListView;
import com.quabevia.zxt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DialFragment extends BaseFragment implements Subscriber<BaseEvent>, OnClickListener {

	private static final String TAG = "DialFragment";
	/**
	 * KEYS and TONES run parallel to the button id array in onCreateView. A button's tag i selects
	 * KEYS[i] to append and TONES[i] to play, so index 9 gives "*" with TONE_DTMF_S and index 11
	 * gives "#" with TONE_DTMF_P. Reordering any one of the three arrays alone mismatches the keys
	 * and their sounds.
	 */
	private static final String[] KEYS = new String[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#" };
	private static final int[] TONES = new int[] { 
			ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_2, ToneGenerator.TONE_DTMF_3, ToneGenerator.TONE_DTMF_4,
			ToneGenerator.TONE_DTMF_5, ToneGenerator.TONE_DTMF_6, ToneGenerator.TONE_DTMF_7, ToneGenerator.TONE_DTMF_8,
			ToneGenerator.TONE_DTMF_9, ToneGenerator.TONE_DTMF_S, ToneGenerator.TONE_DTMF_0, ToneGenerator.TONE_DTMF_P };
	
	/**
	 * Inflated once and kept across onCreateView calls, so the view fields below keep their state
	 * when the fragment view is recreated.
	 */
	private View group;
	private ListView lvContacts;
	private SwipeMenuListView lvCallLog;
	private EditText etCallNumber;
	private MarqueeTextView tvTitle;
	private TextView tvArea;

	private FilterAdapter mFilterAdapter;
	private CallLogAdapter mCallLogAdapter;
	private ConfrenceAdapter mConfrenceAdapter;
	private SwipeMenuCreator creator;

	/**
	 * The last call log list fetched from CallLogManager; the swipe-delete handler removes rows
	 * from it by position.
	 */
	private List<CallLogData> mListCallLog;
	/**
	 * Result of the latest T9 search. It is read when deciding whether to show the area label, and
	 * when dialing, to pass a contact instead of a bare number.
	 */
	private List<ContactInfo> mListFilter;
	/**
	 * Created lazily on the first key tone and released in onDestroy.
	 */
	private ToneGenerator mTonePlayer;
	private View vDialPad;
	private PopupWindow popDial;
	private ImageIndicatorView imageIndicatorView;

	/**
	 * Tracks whether the pad is meant to be shown. goneDialpad publishes a hide event only while
	 * this is true.
	 */
	private boolean mIsDialpadShow = true;
	private AdsViewFliper adsview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each registration here is undone in onDestroy. onEvent depends on them for pad state,
		// clearing, title, call log, contact and conference updates.
		NotificationCenter.defaultCenter().subscriber(ConfEvent.class, this);
		NotificationCenter.defaultCenter().subscriber(DialPadStateEvent.class, this);
		NotificationCenter.defaultCenter().subscriber(ClearDialPadNumEvent.class, this);
		CallLogManager.getInstance().subscriber(this);
		ContactManager.getInstance().subscriber(this);
		ConfrenceLogManager.getInstance().subscriber(this);
		ConfrenceLogManager.getInstance().init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Building the view only on the first call keeps the typed digits, list state and adapters
		// when the fragment view is recreated.
		if (group == null) {
			group = inflater.inflate(R.layout.fragment_dial, null);
			
			group.findViewById(R.id.iv_addcontact).setOnClickListener(this);
			etCallNumber = (EditText) group.findViewById(R.id.et_call_num);
			etCallNumber.setCursorVisible(false);
			// TYPE_NULL with a hidden cursor keeps the soft keyboard away, so the field changes
			// only through setText calls from the pad and popup buttons. The watcher's count logic
			// relies on that.
			etCallNumber.setInputType(InputType.TYPE_NULL);
			etCallNumber.addTextChangedListener(watcher);

			tvTitle = (MarqueeTextView) group.findViewById(R.id.tv_dia_title);
			String msg = OtherConfApp.getTitleMsg(getActivity());
			tvTitle.setText(TextUtils.isEmpty(msg) ? getString(R.string.dial_title) : msg);
			tvArea = (TextView) group.findViewById(R.id.tv_area_dial);

			lvContacts = (ListView) group.findViewById(R.id.lv_contact);
			lvContacts.setOnTouchListener(onTouchLis);
			lvContacts.setOnItemClickListener(itemClickLis);
			lvContacts.setSelector(R.drawable.transparent);
			
			vDialPad = group.findViewById(R.id.dialpad);
			vDialPad.setOnClickListener(this);
			int[] idsDigit = new int[] { R.id.ll_dial_1, R.id.ll_dial_2, R.id.ll_dial_3, R.id.ll_dial_4, R.id.ll_dial_5, R.id.ll_dial_6, R.id.ll_dial_7, R.id.ll_dial_8, R.id.ll_dial_9, R.id.ll_dial_xing, R.id.ll_dial_0, R.id.ll_dial_jing };
			for (int i = 0, size = idsDigit.length; i < size; i++) {
				group.findViewById(idsDigit[i]).setOnClickListener(mClickLisForDigit);
				// The tag is the index into KEYS and TONES that mClickLisForDigit reads back.
				group.findViewById(idsDigit[i]).setTag(i);
			}
			
			lvCallLog = (SwipeMenuListView) group.findViewById(R.id.lv_calllog);
			lvCallLog.setOnItemClickListener(itemClickLisCallLog);
			lvCallLog.setOnTouchListener(onTouchLis);
			// Every swipe row gets a single delete item 80dp wide, so the click handler does not
			// check the menu index.
			creator = new SwipeMenuCreator() {
				@Override
				public void create(SwipeMenu menu) {
					SwipeMenuItem delItem = new SwipeMenuItem(getActivity());
					Drawable drawable = getResources().getDrawable(R.drawable.sl_callog_delmenu);
					delItem.setBackground(drawable);
					int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, getResources().getDisplayMetrics());
					delItem.setWidth(width);
					delItem.setTitle(getString(R.string.callog_del));
					delItem.setTitleSize(14);
					delItem.setTitleColor(Color.WHITE);
					menu.addMenuItem(delItem);
				}
			};
			lvCallLog.setMenuCreator(creator);
			lvCallLog.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
				@Override
				public void onMenuItemClick(int position, SwipeMenu menu, int index) {
					CallLogData cd = mCallLogAdapter.getItem(position);
					// The manager deletes by phone number, while only the swiped row is dropped
					// from the local list before the redraw.
					CallLogManager.getInstance().delByPhone(cd.getPhone());
					mListCallLog.remove(position);
					mCallLogAdapter.notifyDataSetChanged();
				}
			});
			mCallLogAdapter = new CallLogAdapter(getActivity());
			lvCallLog.setAdapter(mCallLogAdapter);
			mListCallLog = CallLogManager.getInstance().getCallLogData();
			// An empty log is not passed to onDataChanged; the adapter is only told to redraw.
			if (mListCallLog.size() == 0) {
				mCallLogAdapter.notifyDataSetChanged();
			} else {
				mCallLogAdapter.onDataChanged(mListCallLog);
			}
			mFilterAdapter = new FilterAdapter();
			lvContacts.setAdapter(mFilterAdapter);
			mConfrenceAdapter = new ConfrenceAdapter();
			mConfrenceAdapter.setListener(this);
			((ListView) group.findViewById(R.id.lv_meetrecord)).setAdapter(mConfrenceAdapter);
			mConfrenceAdapter.onDataChanged(ConfrenceLogManager.getInstance().getConfrenceLog());

			// The popup carries the call, hide-pad and backspace buttons. A long press on the
			// backspace button clears the whole number.
			View vDailCall = inflater.inflate(R.layout.include_dial_call, null);
			popDial = new PopupWindow(vDailCall, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			popDial.setAnimationStyle(R.style.anim_pop_dialpad);
			vDailCall.findViewById(R.id.iv_dialout).setOnClickListener(this);
			vDailCall.findViewById(R.id.iv_dial_gone).setOnClickListener(this);
			vDailCall.findViewById(R.id.iv_dial_contact).setOnClickListener(this);
			vDailCall.findViewById(R.id.iv_dial_contact).setOnLongClickListener(mLongClickLis);
			initBanner();
		} else {
			// A View can have only one parent, so the cached view is detached from its old
			// container before it is returned again; adding a view that still has a parent throws.
			ViewGroup parent = (ViewGroup) group.getParent();
			if (parent != null) {
				parent.removeView(group);
			}
		}
		return group;
	}

	private void initBanner() {
		imageIndicatorView = (ImageIndicatorView) group.findViewById(R.id.ad_dailpad);
		final List<BusinessPojo> listBusinessBanner = new ArrayList<BusinessPojo>();

		// Banner ads are read from the "001" entry of the stored ad configuration
		String ads = OtherConfApp.getADS(AppConfigure.getAppContext());
		try {
			if (!TextUtils.isEmpty(ads)) {
				JSONObject json = new JSONObject(ads);
				if (!json.isNull("001")) {
					JSONArray array = json.getJSONArray("001");
					if (array != null && array.length() > 0) {
						BusinessPojo bp = null;
						JSONObject adjson = null;
						for (int i = 0, size = array.length(); i < size; i++) {
							adjson = array.getJSONObject(i);
							bp = new BusinessPojo();
							// Missing fields are stored as empty strings and the entry is still
							// added. The click handler later ignores such an entry because its url
							// is shorter than 10 characters.
							bp.top_flag = (adjson.isNull("ad_type")) ? "" : adjson.getString("ad_type");
							bp.url = (adjson.isNull("url")) ? "" : adjson.getString("url");
							bp.icon = (adjson.isNull("img")) ? "" : adjson.getString("img");
							listBusinessBanner.add(bp);
						}
					}
				}
			}

		} catch (Exception e) {
			// A parse failure stops the loop but keeps the entries already added, so a malformed
			// third entry still leaves two banners.
			e.printStackTrace();
		}

		// When no entry was parsed, the banner view is hidden instead of showing an empty
		// carousel.
		if (listBusinessBanner != null && listBusinessBanner.size() > 0) {
			@SuppressWarnings("deprecation")
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true)
					.showImageForEmptyUri(R.drawable.transparent).showImageOnFail(R.drawable.transparent)
					.showImageOnLoading(R.drawable.transparent).build();
			imageIndicatorView.setupLayoutByUrl(listBusinessBanner, options);
			imageIndicatorView.show();
			// Auto-scrolling is configured on the indicator and then started with loop().
			AutoPlayManager autoBrocastManager = new AutoPlayManager(imageIndicatorView);
			autoBrocastManager.setBroadcastEnable(true);
			autoBrocastManager.setBroadCastTimes(5);
			autoBrocastManager.setBroadcastTimeIntevel(3000, 3000);
			autoBrocastManager.loop();

			imageIndicatorView.setOnItemClickListener(new ImageIndicatorView.OnItemClickListener() {

				@Override
				public void OnItemClick(View v, int position) {
					BusinessPojo bp = listBusinessBanner.get(position);
					if (TextUtils.isEmpty(bp.url) || bp.url.length() < 10) {
						return;
					}
					// "inner" entries open inside WebViewActivity. Any other type hands the url to
					// whatever app handles ACTION_VIEW. Only a followed link is reported to
					// UEManager.
					if ("inner".equals(bp.top_flag)) {
						Intent intent = new Intent(getActivity(), WebViewActivity.class);
						intent.putExtra("url", bp.url);
						gotoActivity(intent);
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bp.url));
						gotoActivity(intent);
					}
					UEManager.onClickEvent("ad", "self");
				}

			});
		} else {
			imageIndicatorView.setVisibility(View.GONE);
		}
	}
	
	private void filterContact(final String callNum) {
		// An empty number brings back the call log list, and this is the only branch that hides
		// the contact matches.
		if (callNum.length() == 0) {
			lvCallLog.setVisibility(View.VISIBLE);
			lvContacts.setVisibility(View.GONE);
		} else {
			// The search is posted to the list's message queue, so it runs after the current text
			// change has finished instead of inside the watcher callback. callNum is final, so
			// each posted search uses the number from its own change.
			lvContacts.post(new Runnable() {
				@Override
				public void run() {
					mListFilter = ContactManager.getInstance().t9Search(callNum);
					// With matches the area label is hidden; with none, queryArea may show it, so
					// matches and area are never shown together.
					if (mListFilter != null && mListFilter.size() > 0) {
						tvArea.setVisibility(View.GONE);
					} else {
						queryArea(callNum);
					}
					mFilterAdapter.onDataChanged(mListFilter);
					lvContacts.setVisibility(View.VISIBLE);
					lvCallLog.setVisibility(View.GONE);
					lvContacts.setSelection(0);
				}
			});
		}
	}

	private void queryArea(String cnum) {
		int len = cnum.length();
		String area = "";
		// && binds tighter than ||, so this accepts numbers that start with 1 and have 7 to 11
		// digits, or start with 0 and have 3 to 12. For example, "1381234" and "010" are looked
		// up, while "12" and "1381234567890" are not.
		if (cnum.startsWith("1") && cnum.length() >= 7 && len <= 11 || cnum.startsWith("0") && (len > 2 && len < 13)) {
			area = LocatHelper.getInstance().getArea(cnum);
			// A single space means the area is still being looked up; wait for the result event
			if (" ".equals(area)) {
				// The listener removes itself after its first event, so each pending lookup gets
				// exactly one update. It writes the label only while the field still holds more
				// than one character, so a result that arrives after the number was cleared is
				// dropped.
				LocatHelper.getInstance().subscriber(new Subscriber<LocatEvent>() {
					@Override
					public void onEvent(LocatEvent e) {
						if (etCallNumber.length()>1) {
							tvArea.setText(e.locatArea);
							if (tvArea.length() > 3 &&(mListFilter == null || mListFilter.size() == 0)) {
								tvArea.setVisibility(View.VISIBLE);
							}
						}
						LocatHelper.getInstance().unsubscriber(this);
						
					}
				});
			}
		}
		// The one-character pending marker fails the length check, so the label stays hidden until
		// the event arrives. Only area names longer than 3 characters are ever shown.
		if (!TextUtils.isEmpty(area) && area.length() > 3 && (mListFilter == null || mListFilter.size() == 0)) {
			tvArea.setVisibility(View.VISIBLE);
			tvArea.setText(area);
		} else {
			tvArea.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy() {
		NotificationCenter.defaultCenter().unsubscribe(ConfEvent.class, this);
		NotificationCenter.defaultCenter().unsubscribe(DialPadStateEvent.class, this);
		NotificationCenter.defaultCenter().unsubscribe(ClearDialPadNumEvent.class, this);
		CallLogManager.getInstance().unsubscriber(this);
		ContactManager.getInstance().unsubscriber(this);
		ConfrenceLogManager.getInstance().unsubscriber(this);
		if (adsview != null) {
			adsview.onDestroy();
		}
		// The generator exists only if a key tone has played, and it holds a native audio resource
		// that is freed here.
		if (mTonePlayer != null) {
			mTonePlayer.release();
		}
		super.onDestroy();
	}

	@Override
	public void onEvent(BaseEvent event) {
		NLog.d(TAG,"onEvent %s",event);
		if (event instanceof DialPadStateEvent) {
			final boolean show = ((DialPadStateEvent) event).dialpadState;
			// A show request while the pad is already shown skips the animation, but a hide
			// request always animates, even if the pad is already hidden. The flag takes the
			// requested state in both cases.
			if (show && mIsDialpadShow) {
			} else {
				keypadAnim(show);
			}
			mIsDialpadShow = show;
		} else if (event instanceof ClearDialPadNumEvent) {
			// Clearing acts only when digits are present. It reopens the pad and empties the
			// field, which makes the watcher dismiss the popup and bring back the title and
			// banner.
			if (etCallNumber.length() > 0) {
				keypadAnim(true);
				mIsDialpadShow = true;
				etCallNumber.setText("");
			}
		} else if (event instanceof CallLogEvent) {
			// Code 202 only redraws the current list. Any other call log event reloads the list
			// from CallLogManager, an emptied one included.
			if (((CallLogEvent) event).eventCode == CallLogEvent.EVENT_CODE_INIT_LOCATAREA_FINISHED) {
				mCallLogAdapter.notifyDataSetChanged();
			} else {
				mListCallLog = CallLogManager.getInstance().getCallLogData();
				mCallLogAdapter.onDataChanged(mListCallLog);
			}
		}else if (event instanceof ContactEvent) {
			// Call log rows are redrawn once contact data has finished loading; other contact
			// event codes are ignored.
			if (((ContactEvent) event).eventCode == ContactEvent.EVENT_CODE_INIT_PHONE_FINISHED) {
				mCallLogAdapter.notifyDataSetChanged();
			}
		} else if (event instanceof ConfEvent) {
			// Same title choice as in onCreateView: the configured message, or the default string
			// when it is empty.
			String msg = OtherConfApp.getTitleMsg(getActivity());
			tvTitle.setText(TextUtils.isEmpty(msg) ? getString(R.string.dial_title) : msg);
		} else if (event instanceof ConfrenceEvent) {
			mConfrenceAdapter.onDataChanged(ConfrenceLogManager.getInstance().getConfrenceLog());
		}
	}
	
	private void keypadAnim(final boolean show) {
		// The visibility changes happen in the listener callbacks. The pad becomes visible as the
		// show animation starts and is set to gone only after the hide animation ends, so both
		// animations can be seen.
		Animation ani = AnimationUtils.loadAnimation(getActivity(), show ? R.anim.keypad_show : R.anim.keypad_hidden);
		vDialPad.startAnimation(ani);
		ani.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (show) {
					// With a number typed, showing the pad also brings back the popup and redraws
					// the last match list. With none typed, the call log list returns instead.
					if (etCallNumber.length() > 0) {
						popDial.showAtLocation(new View(getActivity()), Gravity.BOTTOM, 0, 0);
						popDial.update();
						imageIndicatorView.setVisibility(View.GONE);
						etCallNumber.setVisibility(View.VISIBLE);
						mFilterAdapter.onDataChanged(mListFilter);
					} else {
						lvCallLog.setVisibility(View.VISIBLE);
					}
					vDialPad.setVisibility(View.VISIBLE);
				} else {
					imageIndicatorView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (!show) {
					vDialPad.setVisibility(View.GONE);
				} else {
					// The banner reappears only once the pad is back and no number is typed.
					if (etCallNumber.length() == 0) {
						imageIndicatorView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
	
	/**
	 * Any touch on the contact list or the call log list hides a visible pad. Returning false lets
	 * the list still scroll and handle clicks.
	 */
	android.view.View.OnTouchListener onTouchLis = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (vDialPad.getVisibility() == View.VISIBLE) {
				goneDialpad();
			} else {
				// When the pad is already gone, touching the contact list also closes any soft
				// keyboard.
				if(v.getId() == R.id.lv_contact){
					AndroidUtil.closeKeyBoard(getActivity());
				}
			}
			return false;
		}
	};
	
	AdapterView.OnItemClickListener itemClickLis = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// The tapped match and its position are passed to ContactDetailActivity; any
				// failure is printed and the tap is ignored.
				ContactInfo data = mFilterAdapter.getItem(position);
				Intent intc = new Intent(getActivity(), ContactDetailActivity.class);
				intc.putExtra("extra_name_contact_info", data);
				intc.putExtra("extra_name_contact_index", position);
				gotoActivity(intc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(final CharSequence s, int start, int before, int count) {
			// The field holds the number split by spaces, so the spaces are removed before
			// searching; "138 1234" searches for "1381234".
			String callNum = etCallNumber.getText().toString().replaceAll(" ", "");
			filterContact(callNum);
			
			// setText moves the cursor, so it is put back at the end after each change.
			etCallNumber.setSelection(etCallNumber.length());
			try {
				// Because the field is changed only by setText, count equals the new text length,
				// and 0 means the number was just cleared, for example by backspacing its last
				// digit. In that case the title and banner return and the popup closes. Any other
				// change hides them and opens the popup if it is not already showing.
				if (count == 0) {
					tvTitle.setVisibility(View.VISIBLE);
					popDial.dismiss();
					tvArea.setText("");
					tvArea.setVisibility(View.GONE);
					imageIndicatorView.setVisibility(View.VISIBLE);
				} else {
					tvTitle.setVisibility(View.GONE);
					imageIndicatorView.setVisibility(View.GONE);
					if (!popDial.isShowing()) {
						popDial.showAtLocation(vDialPad, Gravity.BOTTOM, 0, 0);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	OnClickListener mClickLisForDigit = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag set in onCreateView is the key index, such as 10 for "0".
			int index = Integer.parseInt(v.getTag().toString());
			// Spaces are stripped, the key is appended, and the whole number is regrouped by
			// phoneSubsection; the resulting setText triggers the watcher.
			String number = etCallNumber.getText().toString().replaceAll(" ", "");
			String cnum = KEYS[index];
			etCallNumber.setText(PhoneUtil.phoneSubsection(number + cnum));
			// Key tones follow the stored setting. The generator plays on the system stream at
			// half of MAX_VOLUME for 150 ms, and any failure is only printed, so typing keeps
			// working.
			if (OtherConfApp.getIsToneOpen(getActivity())) {
				try {
					if (mTonePlayer == null) {
						mTonePlayer = new ToneGenerator(AudioManager.STREAM_SYSTEM, ToneGenerator.MAX_VOLUME / 2);
					}
					mTonePlayer.startTone(TONES[index], 150);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	OnLongClickListener mLongClickLis = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View arg0) {
			// Clearing the field triggers the watcher, which closes the popup and restores the
			// title and banner.
			etCallNumber.setText("");
			return true;
		}
	};
	
	AdapterView.OnItemClickListener itemClickLisCallLog = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				// Opens CalllogDetailActivity with the tapped entry and its position; failures are
				// printed and the tap is ignored.
				CallLogData data = mCallLogAdapter.getItem(position);
				Intent intc = new Intent(getActivity(), CalllogDetailActivity.class);
				intc.putExtra("extra_calllog_name", data);
				intc.putExtra("extra_calllog_index", position);
				gotoActivity(intc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	AdapterView.OnItemClickListener itemClickLisFilter = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				ContactInfo data = mFilterAdapter.getItem(position);
				Intent intc = new Intent(getActivity(), ContactDetailActivity.class);
				intc.putExtra("extra_name_contact_info", data);
				intc.putExtra("extra_name_contact_index", position);
				gotoActivity(intc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_contact:
			lvCallLog.setVisibility(View.GONE);
			goneDialpad();
			break;
		case R.id.iv_dial_gone:
			goneDialpad();
			break;
		case R.id.iv_dialout:
			// The checks run in order, and the first one that fails shows its toast and stops the
			// dial. The checks reject fewer than 7 digits (except exactly "10089"), a number
			// starting with 1 that isMobilePhone rejects, a number starting with 0 that
			// isLocalPhone rejects, and then a missing network. "123456" fails the first check.
			String callNum = etCallNumber.getText().toString().replaceAll(" ", "");
			if (callNum.length() < 7 && !"10089".equals(callNum)) {
				showToast(getString(R.string.short_num));
				break;
			} else if (callNum.startsWith("1") && !PhoneUtil.isMobilePhone(callNum) && !"10089".equals(callNum)) {
				showToast(getString(R.string.tip_errormobile));
				break;
			} else if (callNum.startsWith("0") && !PhoneUtil.isLocalPhone(callNum)) {
				showToast(getString(R.string.tip_errorphone));
				break;
			} else if (!SystemUtil.isNetworkAvailable()) {
				showToast(getString(R.string.net_error));
				break;
			}
			Intent intent = new Intent(getActivity(), CallWaitActivity.class);

			// A number equal to the display phone of the single T9 match is sent as that contact
			// under the "conatct" key. Otherwise only the digits are sent under "phone".
			if (mListFilter != null && mListFilter.size() == 1 && callNum.equals(mListFilter.get(0).displayPhone)) {
				intent.putExtra("conatct", mListFilter.get(0));
			} else {
				intent.putExtra("phone", callNum);
			}
			gotoActivity(intent);
			break;
		case R.id.iv_dial_contact:
			// Backspace removes the last digit from the space-free number and regroups the rest,
			// so "138 1234" becomes "138123" before formatting. On an empty field it only shows
			// the call log list.
			String number = etCallNumber.getText().toString().replaceAll(" ", "");
			int length = number.length();
			if (length > 0) {
				String temp = number.substring(0, length - 1);
				etCallNumber.setText(PhoneUtil.phoneSubsection(temp));
			}else{
				lvCallLog.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.iv_addcontact:
			String ph = etCallNumber.getText().toString().replaceAll(" ", "");
			// Opens contact creation with the typed digits, which may be empty.
			ContactManager.addNewContact(getActivity(), ph, "");
			break;
		case R.id.tv_calllog:
			// Reopens the pad by calling keypadAnim directly and sets the flag here, since no
			// DialPadStateEvent is published on this path.
			keypadAnim(true);
			mIsDialpadShow = true;
			if (etCallNumber.length() == 0) {
				lvCallLog.setVisibility(View.VISIBLE);
			}
			AndroidUtil.closeKeyBoard(getActivity());
			break;
		case R.id.item_meetrc:
			// The clicked row's tag is a View whose own tag holds the Confrence, while the detail
			// and delete buttons carry the Confrence directly.
			Confrence mc=(Confrence) ((View)view.getTag()).getTag();
			Intent inmc=new Intent(getActivity(), MeettingActivity.class);
			inmc.putExtra("meetData", mc);
			gotoActivity(inmc);
			break;
		case R.id.iv_detail:
			Confrence m=(Confrence) view.getTag();
			Intent inm=new Intent(getActivity(), MeettingActivity.class);
			inm.putExtra("meetData", m);
			gotoActivity(inm);
			break;
		case R.id.iv_del:
			// The delete button is hidden at once and the record is removed by its id.
			view.setVisibility(View.GONE);
			Confrence md=(Confrence) view.getTag();
			ConfrenceLogManager.getInstance().delById(md.id);
			break;
		}
	}

	/**
	 * Hiding works by publishing a DialPadStateEvent with state false, which this fragment
	 * receives in onEvent to animate the pad and update mIsDialpadShow. The flag check stops
	 * repeated touches from publishing again while the pad is marked hidden. The banner is hidden
	 * in every case.
	 */
	public void goneDialpad() {
		if (mIsDialpadShow) {
			DialPadStateEvent event = new DialPadStateEvent();
			event.dialpadState = false;
			NotificationCenter.defaultCenter().publish(event);
			popDial.dismiss();
		}
		imageIndicatorView.setVisibility(View.GONE);
	}
}
