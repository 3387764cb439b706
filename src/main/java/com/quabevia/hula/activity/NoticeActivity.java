/*
 * Shows the current account's service notices as a list and clears the stored new-notice flag on
 * opening. queryMsg reads the local service-message table into groups of messages, and the inner
 * adapter binds each group to one list row. refreshMsg asks the server for new messages at most
 * once per ten minutes, judged by a stored query time, and re-reads the table when the reply
 * carries messages. The field data is shared by the activity and the adapter. refreshUI creates
 * the adapter on the first non-empty load and only notifies it after that.
 */
package com.quabevia.hula.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.hula.data.ServiceMsg;
import com.quabevia.hula.db.DBAdapter;
import com.quabevia.hula.protocol.ServiceMsgProtocol;
import com.quabevia.hula.protocol.pojo.ServiceMsgPojo;
import com.quabevia.hula.util.YXTimeUtil;
import com.quabevia.zxt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知
 * 
 */
public class NoticeActivity extends BaseActivity {
	/**
	 * Message groups, one group per list row. The field stays null until queryMsg runs and is
	 * replaced as a whole on every query.
	 */
	private List<List<ServiceMsg>> data;
	private NoticeAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		
		setTitle(R.string.notice_title, R.drawable.ic_back, 0, this);
		
		OtherConfApp.saveNewNotice(this,false);
		
		queryMsg();
		refreshMsg();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		}
	}

	/**
	 * Shows the empty-state text when there are no groups. The ListView is looked up and given an
	 * adapter only once, when the adapter is first created; later calls just notify it.
	 */
	private void refreshUI() {
		if (data == null || data.size() == 0) {
			findViewById(R.id.tv_notice_null).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.tv_notice_null).setVisibility(View.GONE);
			if (mAdapter == null) {
				mAdapter = new NoticeAdapter();
				ListView lv = (ListView) findViewById(R.id.lv_notice);
				lv.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * Rebuilds data from the current account's rows in the content provider and then refreshes the
	 * list. Any exception is printed, and the cursor is closed in finally on every path.
	 */
	private void queryMsg() {
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(DBAdapter.SERVERMSGS_URI, null,
					"accountid=?", new String[] { UserConfApp.getUid(this) }, null);
			if (cursor != null) {
				data = new ArrayList<List<ServiceMsg>>(10);
				List<ServiceMsg> itemList=null;
				while (cursor.moveToNext()) {
					int _id = cursor.getInt(cursor.getColumnIndex("id"));
					int type = cursor.getInt(cursor.getColumnIndex("type"));
					String title = cursor
							.getString(cursor.getColumnIndex("title"));
					long date2 = cursor.getLong(cursor.getColumnIndex("date2"));
					String describe = cursor.getString(cursor
							.getColumnIndex("describe"));
					String imgUrl = cursor.getString(cursor
							.getColumnIndex("imgurl"));
					String actionUrl = cursor.getString(cursor
							.getColumnIndex("actionurl"));
					
					ServiceMsg msg = new ServiceMsg(_id, title, describe,
							imgUrl, actionUrl, date2, type);
					// A row with a positive date2 closes the open group and starts a new one, and
					// rows with date2 of zero or less join the open group. Example: rows with
					// date2 of 5, 0, 0, 7 give two groups, [5, 0, 0] and [7]. The grouping depends
					// on the order in which the provider returns rows, since no sort order is
					// passed.
					if(date2>0){
						if (itemList != null){
							data.add(itemList);
						}
						itemList = new ArrayList<ServiceMsg>(3);
					}
					itemList.add(msg);
				}
				// The loop adds a group only when the next one starts, so the last group is added
				// here.
				if (itemList != null){
					data.add(itemList);
				}
			}
			// This runs even when the cursor is null, so the empty text appears if data was never
			// built.
			refreshUI();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}
	
	/**
	 * Requests new service messages for this uid, passing the last message time kept in
	 * OtherConfApp.
	 */
	private void refreshMsg(){
		long currMill = System.currentTimeMillis();
		// Returns without a request if less than 10*60*1000 = 600000 ms, ten minutes, have passed
		// since the stored query time.
		if(currMill-OtherConfApp.getSMGQueryTime(this)<10*60*1000)
			return;
		new ServiceMsgProtocol(UserConfApp.getUid(this), OtherConfApp.getSMGLastTime(this), 
				new IProviderCallback<ServiceMsgPojo>(){
			@Override
			public void onSuccess(ServiceMsgPojo obj) {
				if(obj==null||obj.code!=0)
					return;
				// The local table is reloaded only for a reply with code 0 and at least one
				// message. Failure and cancel callbacks do nothing.
				if(obj.service_msg!=null&&obj.service_msg.size()>0){
					queryMsg();
				}
			}
			@Override
			public void onFailed(int arg0, String arg1, Object arg2) {
			}
			@Override
			public void onCancel() {
			}
		}).send();
	}
	
	class NoticeAdapter extends BaseAdapter {
		/**
		 * Loading, empty-URI and failed images all show a transparent drawable, and images are
		 * cached on disk but not in memory.
		 */
		private DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.transparent)
		.showImageForEmptyUri(R.drawable.transparent)
		.showImageOnFail(R.drawable.transparent).cacheInMemory(false)
		.cacheOnDisk(true).build();
		
		public NoticeAdapter() {
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		/**
		 * Returns the position itself, boxed as an Integer, rather than the group at that
		 * position.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one message group. The row's date comes from the group's first message. A
		 * one-message group is shown inline or as a card, and a larger group fills llGroup with
		 * one inflated view per message. Exceptions during binding are printed, and the view is
		 * returned either way.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = RelativeLayout.inflate(parent.getContext(),
						R.layout.item_notice_msg, null);
				holder.llGroup = (LinearLayout)convertView.findViewById(R.id.ll_content);
				holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
				holder.ivHead = (ImageView) convertView.findViewById(R.id.iv_head);
				holder.tvMsg = (TextView) convertView.findViewById(R.id.tv_msg);
				holder.vCard = convertView.findViewById(R.id.rl_content);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_server_title);
				holder.ivServer = (ImageView) convertView.findViewById(R.id.iv_server);
				holder.tvDes = (TextView) convertView.findViewById(R.id.tv_server_des);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				List<ServiceMsg> msgs=data.get(position);
				ServiceMsg msg = msgs.get(0);
				holder.tvDate.setText(YXTimeUtil.getShortTime(parent.getContext(), msg.date));
				if(msgs.size()==1){
					// A single message is drawn by type: 0 as a text bubble, 4 as a card. The
					// grouped container llGroup is hidden in both cases.
					switch (msg.type) {
					case 0:
						holder.vCard.setVisibility(View.GONE);
						holder.llGroup.setVisibility(View.GONE);
						holder.ivHead.setVisibility(View.VISIBLE);
						holder.tvMsg.setVisibility(View.VISIBLE);
						holder.tvMsg.setText(msg.describe);
						break;
					case 4:
						holder.llGroup.setVisibility(View.GONE);
						holder.tvMsg.setVisibility(View.GONE);
						holder.ivHead.setVisibility(View.GONE);
						holder.vCard.setVisibility(View.VISIBLE);
						holder.vCard.setBackgroundResource(R.drawable.bg_flow_list);
						holder.tvTitle.setText(msg.title);
						holder.tvDes.setText(msg.describe);
						
						// A URL of 10 characters or fewer counts as absent. Displaying null shows
						// the transparent empty-URI image, so a recycled card does not keep the
						// previous picture.
						if(msg.imgUrl!=null&&msg.imgUrl.length()>10){
							ImageLoader.getInstance().displayImage(msg.imgUrl,
									holder.ivServer, options);
						}else{
							ImageLoader.getInstance().displayImage(null, holder.ivServer, options);
						}
						// The URL is stored in the view tag and read back on click. Clearing the
						// listener when there is no URL stops a reused card from opening an
						// earlier message's link.
						if (!TextUtils.isEmpty(msg.actionUrl)) {
							holder.vCard.setTag(msg.actionUrl);
							holder.vCard.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent into = new Intent(view.getContext(),WebViewActivity.class);
											into.putExtra("url", view.getTag().toString());
											into.putExtra("title",R.string.tag_object);
											into.putExtra("ischat", true);
											view.getContext().startActivity(into);
										}
									});
						}else{
							holder.vCard.setOnClickListener(null);
						}
						break;
					}
				}else{
					holder.tvMsg.setVisibility(View.GONE);
					holder.ivHead.setVisibility(View.GONE);
					holder.vCard.setVisibility(View.GONE);
					holder.llGroup.setVisibility(View.VISIBLE);
					// The container is cleared on every bind, because a recycled row may still
					// hold child views from another group.
					holder.llGroup.removeAllViews();
					int size=msgs.size();
					for(int i=0;i<size;i++){
						ServiceMsg msg1 = msgs.get(i);
						// The first message uses item_servermsg1 as its header, and each later
						// message uses item_servermsg2.
						View v = RelativeLayout.inflate(parent.getContext(),i==0?R.layout.item_servermsg1:R.layout.item_servermsg2, null);
						if(msg1.imgUrl!=null&&msg1.imgUrl.length()>10){
							ImageView ivServer = (ImageView) v.findViewById(R.id.iv_server);
							ImageLoader.getInstance().displayImage(msg1.imgUrl,ivServer, options);
						}
						TextView tvSerTitle = (TextView) v.findViewById(R.id.tv_server_title);
						tvSerTitle.setText(msg1.title);
						// In the header view the title goes into tv_server_title2, and both the
						// description and the regular title view are hidden.
						if(i==0){
							v.findViewById(R.id.rl_content).setVisibility(View.VISIBLE);
							v.findViewById(R.id.tv_server_des).setVisibility(View.GONE);
							TextView tvSerTitle2 = (TextView) v.findViewById(R.id.tv_server_title2);
							tvSerTitle2.setVisibility(View.VISIBLE);
							tvSerTitle2.setText(msg1.title);
							tvSerTitle.setVisibility(View.GONE);
						}
						if (!TextUtils.isEmpty(msg1.actionUrl)) {
							v.setTag(msg1.actionUrl);
							v.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											Intent into = new Intent(view.getContext(),WebViewActivity.class);
											into.putExtra("url", view.getTag().toString());
											into.putExtra("title",R.string.tag_object);
											into.putExtra("ischat", true);
											view.getContext().startActivity(into);
										}
									});
						}
						holder.llGroup.addView(v);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		/**
		 * Holds the row's child views in the convertView tag, so findViewById runs only when a row
		 * is first inflated.
		 */
		final class ViewHolder {
			TextView tvDate;
			View ivHead;
			TextView tvMsg;
			View vCard;
			ImageView ivServer;
			TextView tvTitle;
			TextView tvDes;
			LinearLayout llGroup;
		}
	}

}
