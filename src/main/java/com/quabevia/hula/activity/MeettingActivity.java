/*
 * Runs one phone conference screen: it builds a member grid from contacts, starts the conference
 * through ConferenceProtocol, then polls the server for member status until the meeting ends.
 * listMembers always keeps the user's own entry at index 0 and a null entry at the end for the add
 * button, with real members in between. Every server request goes through action, and its callback
 * funnels into onResult, which updates state by event type and, for list polls, schedules the next
 * poll through mHandler. Tapping a member while calling sets meetDataPos and opens a detail panel
 * whose mute, kick and invite buttons act on that entry. endMeet stops polling and finishes the
 * activity.
 */
package com.quabevia.hula.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.framework.log.NLog;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.network.http.NewPostEntityProvider;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.hula.app.ConfrenceLogManager;
import com.quabevia.hula.app.ContactManager;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.UEManager;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.hula.data.Confrence;
import com.quabevia.hula.data.ContactInfo;
import com.quabevia.hula.data.PhoneStateEvent;
import com.quabevia.hula.protocol.ConferenceProtocol;
import com.quabevia.hula.protocol.ConferenceProtocol.EventType;
import com.quabevia.hula.protocol.pojo.ConferencePojo;
import com.quabevia.hula.protocol.pojo.ConferencePojo.Member;
import com.quabevia.hula.util.SystemUtil;
import com.quabevia.zxt.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MeettingActivity extends BaseActivity implements Subscriber<PhoneStateEvent> {

	private static final String TAG = "MeettingActivity";
	/**
	 * Notification id shared by the come-back notification in onPause and its cancellation in
	 * endMeet.
	 */
	public static final int NOTIFY_COME_BACK = 98253;
	private static final int REQUEST_CHOOSE_CONTACT = 101;
	/**
	 * Handler message code; each delivery of it sends one list poll.
	 */
	private static final int ACTION_LIST_MEMBERS = 102;

	private MembersAdapter mAdapter;
	private TextView tvCallMeet, tvCurMute, tvCurJoin, tvCurName, tvCurName2;
	private View tvEndMeet, tvMute, tvSpeaker, vConfrence, vConfrenceAll;
	private ImageView ivCurHead;
	private ConferenceProtocol conferenceProtocol;
	private AudioManager mAudioManager;
	/**
	 * True from a successful create until endMeet; it gates member selection, back navigation,
	 * invite-versus-rebuild after choosing contacts, and the state dots in the grid.
	 */
	private boolean isCalling;
	/**
	 * Comma-separated phone numbers of all members, sent as the callee of create, end and list
	 * requests; an empty string means nobody is added yet.
	 */
	private String members;
	/**
	 * Seven colored backgrounds for members without a photo, picked by position modulo 7, so
	 * entries at positions 2 and 9 share a color.
	 */
	private int[] headViews = new int[] { R.drawable.bg_member1, R.drawable.bg_member2, R.drawable.bg_member3,
			R.drawable.bg_member4, R.drawable.bg_member5, R.drawable.bg_member6, R.drawable.bg_member7 };
	/**
	 * Grid model: index 0 is the user, the last element is null and stands for the add button,
	 * everything between is a member.
	 */
	private ArrayList<Confrence> listMembers = new ArrayList<Confrence>();
	/**
	 * Contacts last chosen; it is the list handed to and received back from ContactChooseActivity
	 * under the "conatct" extra.
	 */
	private ArrayList<ContactInfo> listMembersOld = new ArrayList<ContactInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the adapter exists, so the list it builds is simply picked up when the
		// adapter is set and needs no change notification.
		initData();
		setContentView(R.layout.activity_meeting);
		GridView gvMembers = (GridView) findViewById(R.id.gv_members);
		// A transparent selector keeps the grid from drawing its default highlight on tapped
		// cells.
		gvMembers.setSelector(new ColorDrawable(0));
		mAdapter = new MembersAdapter();
		gvMembers.setAdapter(mAdapter);
		gvMembers.setOnItemClickListener(itemClickLis);
		tvCallMeet = (TextView) findViewById(R.id.tv_call_meet);
		tvCallMeet.setOnClickListener(this);
		tvEndMeet = findViewById(R.id.tv_end_meet);
		tvEndMeet.setOnClickListener(this);
		vConfrenceAll = findViewById(R.id.ll_confrenceall);
		vConfrence = findViewById(R.id.ll_confrence);
		vConfrenceState = findViewById(R.id.v_confrence_state);
		tvCurMute = (TextView) findViewById(R.id.tv_mute_the);
		tvCurMute.setOnClickListener(this);
		tvCurJoin = (TextView) findViewById(R.id.tv_hangup_the);
		tvCurJoin.setOnClickListener(this);
		tvCurName = (TextView) findViewById(R.id.tv_name);
		tvCurName2 = (TextView) findViewById(R.id.tv_name2);
		ivCurHead = (ImageView) findViewById(R.id.iv_head);

		tvMute = findViewById(R.id.tv_mute);
		tvMute.setOnClickListener(this);
		tvSpeaker = findViewById(R.id.tv_speaker);
		tvSpeaker.setOnClickListener(this);

		findViewById(R.id.iv_meeting_tips).setOnClickListener(this);
	}

	/**
	 * Seeds the members from a Confrence passed in "meetData"; without that extra the list holds
	 * only the user and the add button.
	 */
	private void initData() {
		if (getIntent().hasExtra("meetData")) {
			Confrence data = (Confrence) getIntent().getSerializableExtra("meetData");
			if (data != null) {
				StringBuilder sb = new StringBuilder();
				String[] phones = data.phones.split(",");
				for (String p : phones) {
					ContactInfo info = ContactManager.getInstance().getContactByPhone(p);
					// Numbers with no matching contact are dropped, both from the grid and from
					// members.
					if (info != null) {
						Confrence md = new Confrence();
						md.displayName = info.displayName;
						md.displayPhone = info.displayPhone;
						md.photoId = info.photoId;
						listMembers.add(md);
						sb.append(",").append(md.displayPhone);
						listMembersOld.add(info);
					}
				}
				// Each number is prefixed with a comma, so "111,222" builds ",111,222" and the
				// leading comma is cut off.
				members = sb.length() > 0 ? sb.substring(1) : "";
			}
		}
		addFirstLast();
	}

	/** 返回后组合联系人 */
	private void initMembers() {
		// Replaces the whole list, which is why the user entry and add button must be added again
		// below.
		listMembers = new ArrayList<Confrence>();
		StringBuilder sb = new StringBuilder();
		for (ContactInfo ci : listMembersOld) {
			Confrence md = new Confrence();
			md.displayName = ci.displayName;
			// Seven- or eight-digit numbers get the location code prepended, so an eight-digit
			// local number is stored and dialed as code plus those digits.
			if (ci.displayPhone.length() == 7 || ci.displayPhone.length() == 8) {
				md.displayPhone = OtherConfApp.getLocationCode(this) + ci.displayPhone;
			} else {
				md.displayPhone = ci.displayPhone;
			}
			md.photoId = ci.photoId;
			listMembers.add(md);
			sb.append(",").append(md.displayPhone);
		}
		members = sb.length() > 0 ? sb.substring(1) : "";
		addFirstLast();
		mAdapter.notifyDataSetChanged();
	}

	/** 自己和添加按钮 */
	private void addFirstLast() {
		// The user entry carries only a photo id; its name and phone stay unset, so the grid shows
		// fixed "me" labels and refreshMembers skips it.
		Confrence md = new Confrence();
		ContactInfo ci = ContactManager.getInstance().getContactByPhone(UserConfApp.getPhone(this));
		if (ci != null) {
			md.photoId = ci.photoId;
		}
		listMembers.add(0, md);
		listMembers.add(listMembers.size(), null);// 默认最后一个是添加按钮
	}

	/**
	 * Used while a call is running: only newly chosen contacts are invited, each with its own
	 * request, so existing members stay connected.
	 */
	private void inviteMembers() {
		StringBuilder sb = new StringBuilder();
		// A member's number is matched whole, as it was given or with the location code.
		List<String> present = Arrays.asList(members.split(","));
		for (ContactInfo ci : listMembersOld) {
			if (!present.contains(ci.displayPhone)
					&& !present.contains(OtherConfApp.getLocationCode(this) + ci.displayPhone)) {
				Confrence md = new Confrence();
				md.displayName = ci.displayName;
				if (ci.displayPhone.length() == 7 || ci.displayPhone.length() == 8) {
					md.displayPhone = OtherConfApp.getLocationCode(this) + ci.displayPhone;
				} else {
					md.displayPhone = ci.displayPhone;
				}
				md.photoId = ci.photoId;
				action(EventType.invite, md.displayPhone);
				// Inserting at size minus one keeps the null add button last.
				listMembers.add(listMembers.size() - 1, md);
				sb.append(",").append(md.displayPhone);
			}
		}
		// members is non-empty here because a call can only start with members, so appending
		// ",number" keeps the comma-separated form.
		members = members + sb.toString();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// The two detail-panel buttons read listMembers at meetDataPos, which is set only by
		// tapping a member while a call runs.
		switch (v.getId()) {
		case R.id.iv_meeting_tips:
			showToastLong(getString(R.string.meeting_tip));
			break;
		case R.id.tv_speaker:
		case R.id.tv_mute:
			muteSpeaker(v);
			break;
		case R.id.tv_call_meet:
			// An empty members string means nobody was added, so no create request is sent.
			if (!TextUtils.isEmpty(members)) {
				action(EventType.create, members);
			} else {
				showToast(R.string.tip_confrence_add);
			}
			break;
		case R.id.tv_end_meet:
			action(EventType.end, members);
			break;
		case R.id.tv_mute_the:
			Confrence m = listMembers.get(meetDataPos);
			// Mute and unmute are only offered for a member who has joined; others get a wait
			// toast.
			if (m.join) {
				if (m.mute) {
					action(EventType.unmute, m.displayPhone);
				} else {
					action(EventType.mute, m.displayPhone);
				}
			} else {
				showToast(R.string.tip_wait_confrence);
			}
			break;
		case R.id.tv_hangup_the:
			Confrence curMember = listMembers.get(meetDataPos);
			if (curMember.join) {
				action(EventType.kick, curMember.displayPhone);
			} else {
				// A member can be re-invited only after its waitTime reaches 7, which happens
				// after seven unanswered polls, a kick, or being missing from a poll.
				if (curMember.waitTime >= 7) {
					action(EventType.invite, curMember.displayPhone);
				} else {
					showToast(R.string.tip_wait_confrence);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Grid taps: the last cell opens the contact chooser, cell 0 (the user) does nothing, and any
	 * other cell opens the detail panel, but only while calling.
	 */
	AdapterView.OnItemClickListener itemClickLis = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position == mAdapter.getCount() - 1) {
				Intent intent = new Intent(MeettingActivity.this, ContactChooseActivity.class);
				// The chooser gets the current selection and the call state, and returns the new
				// selection to onActivityResult.
				intent.putExtra("conatct", listMembersOld);
				intent.putExtra("meetstate", isCalling);
				gotoActivity(intent, REQUEST_CHOOSE_CONTACT);
			} else if (position != 0) {
				if (isCalling) {
					meetDataPos = position;// 记录选中联系人在集合中的索引
					initCurView();
				} else {
					showToast(R.string.tip_confrence_not_create);
				}
			}
		}
	};

	class MembersAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts the user entry and the null add button, so an empty meeting still reports 2.
			return listMembers == null ? 0 : listMembers.size();
		}

		@Override
		public Confrence getItem(int position) {
			return listMembers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			ViewHolder holder;
			// Standard view-holder reuse: views are inflated once and their child lookups are
			// cached in the tag.
			if (convertview == null) {
				holder = new ViewHolder();
				convertview = RelativeLayout.inflate(MeettingActivity.this, R.layout.item_gridview_members, null);
				holder.ivHead = (ImageView) convertview.findViewById(R.id.iv_head);
				holder.tvName = (TextView) convertview.findViewById(R.id.tv_name);
				holder.tvName2 = (TextView) convertview.findViewById(R.id.tv_name2);
				holder.vConfrenceState = convertview.findViewById(R.id.v_confrence_state);
				convertview.setTag(holder);
			} else {
				holder = (ViewHolder) convertview.getTag();
			}
			Confrence md = getItem(position);
			if (md == null) {// 添加按钮
				holder.tvName.setVisibility(View.VISIBLE);
				holder.tvName.setText("");
				// The add-button look sets tvName's background; the no-photo branch below sets its
				// own background, so a recycled cell does not keep the plus icon.
				holder.tvName.setBackgroundResource(R.drawable.ic_add_member);
				holder.tvName2.setText(getString(R.string.add_members));
				holder.ivHead.setVisibility(View.GONE);
				holder.vConfrenceState.setVisibility(View.GONE);
			} else {
				if (md.photoId > 0) {// 联系人在手机通讯录
					holder.tvName.setVisibility(View.GONE);
					holder.ivHead.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage("yx_photo://" + md.photoId, holder.ivHead);
				} else {// 陌生人，用颜色背景的文字背景
					holder.ivHead.setVisibility(View.GONE);
					holder.tvName.setBackgroundResource(headViews[position % 7]);
					holder.tvName.setVisibility(View.VISIBLE);
					// Without a photo the cell shows the last two characters of the name, so
					// "Alexander" shows "er" and a one-letter name shows whole.
					holder.tvName.setText(position == 0 ? getString(R.string.confrence_me) : md.displayName
							.substring(md.displayName.length() < 2 ? 0 : md.displayName.length() - 2));
				}
				holder.tvName2.setText(position == 0 ? getString(R.string.confrence_me2) : md.displayName);
				// The red state marker appears only during a call for members other than the user
				// who have not joined yet.
				holder.vConfrenceState.setVisibility(position == 0 ? View.GONE : (md.join || !isCalling) ? View.GONE
						: View.VISIBLE);
			}
			return convertview;
		}

		class ViewHolder {
			ImageView ivHead;
			TextView tvName, tvName2;
			View vConfrenceState;
		}
	}

	////////////////////////////////////////////////////

	private int meetDataPos = -1;// 当前选中，大头像显示的联系人在集合中的索引

	/** 展示选中用户的信息 */
	private View vConfrenceState;

	/**
	 * Switches from the grid to the detail panel for the member at meetDataPos and sets its
	 * buttons from that member's join, mute and waitTime.
	 */
	private void initCurView() {
		Confrence md = listMembers.get(meetDataPos);
		if (md != null) {
			vConfrenceAll.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translucent_exit));
			vConfrenceAll.setVisibility(View.GONE);
			vConfrence.setVisibility(View.VISIBLE);
			vConfrence.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translucent_enter));

			if (md.photoId > 0) {
				tvCurName.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage("yx_photo://" + md.photoId, ivCurHead);
			} else {
				// Uses the same modulo-7 color as the grid cell, so the big avatar matches the
				// small one.
				ivCurHead.setImageResource(headViews[meetDataPos % 7]);
				tvCurName.setVisibility(View.VISIBLE);
				tvCurName.setText(md.displayName.substring(md.displayName.length() < 2 ? 0 : md.displayName.length() - 2));
			}
			vConfrenceState.setVisibility(md.join ? View.GONE : View.VISIBLE);
			tvCurName2.setText(md.displayName);

			if (md.join) {
				tvCurJoin.setText(R.string.hangup_the);
				tvCurJoin.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_hangup_the, 0, 0);
				tvCurMute.setCompoundDrawablesWithIntrinsicBounds(0, md.mute ? R.drawable.ic_mute_on
						: R.drawable.ic_mute_off, 0, 0);
			} else {
				// A member who has not joined gets a gray mute icon; the button beside it shows
				// "call" once waitTime reaches 7 and "waiting" before that.
				tvCurMute.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mute_gray, 0, 0);
				if (md.waitTime >= 7) {// 多次查询仍没有接通
					tvCurJoin.setText(R.string.call_the);
					tvCurJoin.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_call_the, 0, 0);
				} else {
					tvCurJoin.setText(R.string.call_wait);
					tvCurJoin.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_wait_the, 0, 0);
				}
			}
		}
	}

	/**
	 * A returned intent carries the new contact selection; with no intent the grid is only checked
	 * for its add button.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (intent != null) {
			// The chooser's list replaces listMembersOld entirely, so it is the full selection,
			// not only additions.
			listMembersOld = (ArrayList<ContactInfo>) intent.getSerializableExtra("conatct");
			// During a call only new contacts are invited; before a call the grid is rebuilt from
			// the selection.
			if (isCalling) {
				inviteMembers();
			} else {
				initMembers();
			}
		} else {
			// 添加按钮没了，需要fix回来
			if (listMembers == null || listMembers.size() < 2 || listMembers.get(listMembers.size() - 1) != null) {
				// Runs when the list has fewer than two entries or its last entry is not the null
				// add button.
				addFirstLast();
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/***
	 * 操作
	 */
	private void action(final EventType event, String callee) {
		// List polls run in the background, so only user actions show the blocking loading dialog
		// and, on success, a toast. Requests sent together, such as several invites, share one
		// dialog.
		if (!EventType.list.equals(event) && (loadingDialog == null || !loadingDialog.isShowing())) {
			loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.net_request));
			loadingDialog.show();
		}
		// 统计
		UEManager.onHttpEvent("conference", event.toString());
		// Each request builds a new ConferenceProtocol with the stored account credentials, the
		// event and the callee numbers, then sends it.
		conferenceProtocol = new ConferenceProtocol(UserConfApp.getUid(this), UserConfApp.getPwd(this), event, callee,
				new IProviderCallback<ConferencePojo>() {
					@Override
					public void onSuccess(ConferencePojo obj) {
						// On success the server message and the parsed object go to onResult; a
						// null object is passed through as a failure.
						onResult(event, obj == null ? null : obj.msg, obj);
						// 统计
						if (obj == null) {
							UEManager.onEventEnd("conference", "null");
						} else {
							UEManager.onEventEnd("conference", obj.code);
						}
					}

					@Override
					public void onFailed(int code, String msg, Object obj) {
						// Only a failed create gets its own toast, which tells a network error
						// apart from any other failure.
						if (EventType.create.equals(event)) {
							if (code == NewPostEntityProvider.ERROR_NETWORK) {
								showToast(R.string.net_error);
							} else {
								showToast(R.string.person_create_faild);
							}
						}
						onResult(event, msg, null);
						// 统计
						UEManager.onEventEnd("conference", "fail");
					}

					@Override
					public void onCancel() {
						onResult(event, null, null);
						// 统计
						UEManager.onEventEnd("conference", "cancel");
					}
				});
		conferenceProtocol.send();
	}

	/**
	 * Single place where every request ends: it dismisses the loading dialog, then acts on the
	 * event if the server code is 0.
	 */
	private void onResult(EventType event, String msg, ConferencePojo obj) {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
			loadingDialog.cancel();
		}

		if (obj != null && obj.code == 0) {
			if (EventType.create.equals(event)) {
				isCalling = true;
				tvCallMeet.setVisibility(View.GONE);
				tvEndMeet.setVisibility(View.VISIBLE);
				tvMute.setVisibility(View.VISIBLE);
				tvSpeaker.setVisibility(View.VISIBLE);
				// Phone state events are subscribed to only once a meeting starts, so onEvent
				// cannot fire before that.
				NotificationCenter.defaultCenter().subscriber(PhoneStateEvent.class, this);
				OtherConfApp.sCallStartTime = System.currentTimeMillis();
				ConfrenceLogManager.getInstance().insert(members);
				// The first status poll runs 10 seconds after the meeting starts; from then on
				// each poll result schedules the next.
				mHandler.sendEmptyMessageDelayed(ACTION_LIST_MEMBERS, 10 * 1000l);
			} else if (EventType.end.equals(event)) {
				endMeet();
			} else if (EventType.invite.equals(event)) {
				// A successful invite sets the selected member's waitTime to 1, so six more
				// unanswered polls pass before the call button returns.
				if (meetDataPos >= 0 && vConfrence.getVisibility() == View.VISIBLE) {
					listMembers.get(meetDataPos).waitTime = 1;
					tvCurJoin.setText(R.string.call_wait);
					tvCurJoin.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_wait_the, 0, 0);
				}
			} else if (EventType.kick.equals(event)) {
				// After a kick, waitTime is set to 7 so the member can be called again right away.
				listMembers.get(meetDataPos).join = false;
				listMembers.get(meetDataPos).waitTime = 7;
				tvCurJoin.setText(R.string.call_the);
				tvCurJoin.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_call_the, 0, 0);
			} else if (EventType.mute.equals(event)) {
				listMembers.get(meetDataPos).mute = true;
				tvCurMute.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mute_on, 0, 0);
			} else if (EventType.unmute.equals(event)) {
				listMembers.get(meetDataPos).mute = false;
				tvCurMute.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mute_off, 0, 0);
			} else if (EventType.list.equals(event)) {
				refreshMembers(obj.member);
				// 前几次3秒查询一次，之后15秒查询一次
				mHandler.sendEmptyMessageDelayed(ACTION_LIST_MEMBERS, timeStep <= 3 ? 3 * 1000 : 15 * 1000);
			}
			// Poll results stay silent on success; every other successful action shows the server
			// message.
			if (!EventType.list.equals(event)) {
				showToast(msg);
			}
		} else {
			// A failed create puts the call button back so the user can try again.
			if (EventType.create.equals(event)) {
				tvEndMeet.setVisibility(View.GONE);
				tvCallMeet.setVisibility(View.VISIBLE);
				tvCallMeet.setText(R.string.call_meet);
			} else if (EventType.list.equals(event) && obj != null && obj.code == 404) {
				endMeet();
			} else if (EventType.list.equals(event)) {
				// A failed poll is followed by the next one, as a successful one is.
				mHandler.sendEmptyMessageDelayed(ACTION_LIST_MEMBERS, timeStep <= 3 ? 3 * 1000 : 15 * 1000);
			}
			showToast(msg);
		}
	}

	/** 结束会议，恢复界面 */
	private void endMeet() {
		// Removing pending poll messages first keeps the handler from sending requests for a
		// meeting that has ended.
		mHandler.removeMessages(ACTION_LIST_MEMBERS);
		isCalling = false;
		tvEndMeet.setVisibility(View.GONE);
		tvCallMeet.setVisibility(View.VISIBLE);
		tvCallMeet.setText(R.string.call_meet);
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(NOTIFY_COME_BACK);
		// Ending the meeting closes the screen, not only its controls.
		finish();
	}

	private void showNotification(Context context, Intent intent, String title, String tickerText, int id) {
	}

	/** 轮询会议成员状态，不停的查啊查 */
	private void refreshMembers(ArrayList<Member> member) {
		// An empty or missing member report changes nothing, so members are not marked as missing
		// on such a poll.
		if (member == null || member.size() == 0) {
			return;
		}
		Confrence curmt = null;
		// The selected member is tracked only while the detail panel is visible, so its buttons
		// update live.
		if (vConfrence.getVisibility() == View.VISIBLE) {
			curmt = listMembers.get(meetDataPos);
		}
		for (Member mb : member) {
			for (Confrence m : listMembers) {
				if (m == null || TextUtils.isEmpty(m.displayPhone)) {
					continue;
				}
				// Numbers are matched exactly against displayPhone, so a number stored with the
				// location code must come back with it too.
				if (mb.member.equals(m.displayPhone)) {
					// The server sends mute and join state as the strings "true"; anything else
					// counts as false.
					m.mute = mb.metu.equals("true");
					m.join = mb.join.equals("true");
					// Joining resets the unanswered count, and each poll that finds the member not
					// joined adds one.
					if (mb.join.equals("true")) {
						m.waitTime = 0;
					} else {
						m.waitTime++;
					}
					// 如果是当前选中，需要同步一下状态
					if (curmt == null || !m.displayPhone.equals(curmt.displayPhone)) {
						// Stops at the first matching entry; only the selected member goes on to
						// update the detail buttons.
						break;
					}
					if (m.join) {
						tvCurJoin.setText(R.string.hangup_the);
						tvCurJoin.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_hangup_the, 0, 0);
						tvCurMute.setCompoundDrawablesWithIntrinsicBounds(0, m.mute ? R.drawable.ic_mute_on
								: R.drawable.ic_mute_off, 0, 0);
					} else {
						tvCurMute.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_mute_gray, 0, 0);
						if (m.waitTime >= 7) {// 多次查询仍没有接通
							tvCurJoin.setText(R.string.call_the);
							tvCurJoin.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_call_the, 0, 0);
						} else {
							tvCurJoin.setText(R.string.call_wait);
							tvCurJoin.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_wait_the, 0, 0);
						}
					}
					break;
				}
			}
		}
		// Second pass: any member the server left out of the report is treated as off the call,
		// with waitTime 7 so the call button is offered.
		for (Confrence m : listMembers) {
			if (m == null || m.displayPhone == null) {
				continue;
			}
			boolean missing = true;
			for (Member mb : member) {
				if (mb.member.equals(m.displayPhone)) {
					missing = false;
					break;
				}
			}
			if (missing) {
				m.mute = false;
				m.join = false;
				m.waitTime = 7;// 视为没有接通
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 已发起的成员列表查询次数
	 */
	private int timeStep = 0;

	/**
	 * Runs on the thread that built the activity; each ACTION_LIST_MEMBERS message sends one list
	 * poll and counts it in timeStep.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == ACTION_LIST_MEMBERS) {
				action(EventType.list, members);
				timeStep++;
			}
		}
	};

	/**
	 * The view's selected state is the only record of whether the speaker or mic mute is on; each
	 * tap flips it and applies the new value.
	 */
	private void muteSpeaker(View v) {
		try {
			if (mAudioManager == null) {
				mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			}
			v.setSelected(!v.isSelected());
			switch (v.getId()) {
			case R.id.tv_speaker:
				mAudioManager.setSpeakerphoneOn(v.isSelected());
				break;
			case R.id.tv_mute:
				mAudioManager.setMicrophoneMute(v.isSelected());
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While a meeting runs, leaving the screen passes a single-top intent back to this
		// activity, with NOTIFY_COME_BACK as its id.
		if (isCalling) {
			Intent intent = new Intent(this, MeettingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			showNotification(this, intent, getString(R.string.notify_title), getString(R.string.notify_content),
					NOTIFY_COME_BACK);
		}
	}

	@Override
	protected void onDestroy() {
		// The microphone and audio mode are reset only if this screen ever fetched the
		// AudioManager, and pending polls are removed so none run after destroy.
		try {
			if (mAudioManager != null) {
				mAudioManager.setMicrophoneMute(false);
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
			}
			mHandler.removeMessages(ACTION_LIST_MEMBERS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back first closes the detail panel; with the grid shown it leaves only when no meeting
		// is running, so a running meeting must be ended with the end button.
		if (vConfrence.getVisibility() == View.VISIBLE) {
			vConfrence.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translucent_exit));
			vConfrence.setVisibility(View.GONE);
			vConfrenceAll.setVisibility(View.VISIBLE);
			vConfrenceAll.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translucent_enter));
		} else if (!isCalling) {// 会议非进行中才可以退出
			super.onBackPressed();
		}
	}

	@Override
	public void onEvent(PhoneStateEvent event) {
		NLog.d(TAG, "PhoneStateEvent ", event.eventCode);
		// The ringing event unsubscribes on its first delivery, so this toast is shown once per
		// meeting.
		if (event.eventCode == PhoneStateEvent.EVENT_CODE_RINGING) {
			NotificationCenter.defaultCenter().unsubscribe(PhoneStateEvent.class, this);
			showToastLong(getString(R.string.tip_confrence_ing));
		}
	}
}
