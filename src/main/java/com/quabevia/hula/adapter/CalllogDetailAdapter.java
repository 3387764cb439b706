/*
 * Lists the individual records of one call-log entry: time, direction icon and duration per row,
 * capped at 50 rows. Paddings are converted from dp once in the constructor. The vertical padding
 * depends on whether the whole list has a single record. Child views are cached per row by the
 * nested ViewHolder.get, which stores a SparseArray in the row's tag.
 */
package com.quabevia.hula.adapter;

import android.content.Context;
import android.provider.CallLog;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevia.framework.util.AndroidUtil;
import com.quabevia.hula.data.CallLogData;
import com.quabevia.hula.util.DateUtil;
import com.quabevia.hula.util.YXTimeUtil;
import com.quabevia.zxt.R;

import java.util.List;

public class CalllogDetailAdapter extends BaseAdapter {

	private List<CallLogData.Record> mRecords;
	private int mCount;
	private Context mContext;
	private LayoutInflater mFlater;
	/**
	 * The values are pixels taken from 15dp side, 10dp vertical for a lone record and 6dp vertical
	 * otherwise.
	 */
	private int mSidePadding, mSingleRowPadding, mRowPadding;

	public CalllogDetailAdapter(Context context,
			List<CallLogData.Record> records) {
		mFlater = LayoutInflater.from(context);
		mRecords = records;
		mContext = context;
		mSidePadding = AndroidUtil.dip2px(context, 15);
		mSingleRowPadding = AndroidUtil.dip2px(context, 10);
		mRowPadding = AndroidUtil.dip2px(context, 6);
	}

	/**
	 * Only the list reference is swapped; nothing here triggers a redraw.
	 */
	public void onRecordsChanged(List<CallLogData.Record> data){
		mRecords = data;
	}

	@Override
	public int getCount() {
		// Shows at most 50 records: a list of 120 yields 50 rows, and a list of 7 yields 7.
		return mRecords.size() <=50?mRecords.size():50;
	}

	@Override
	public Object getItem(int position) {
		return mRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mFlater.inflate(
					R.layout.item_list_calllog_record, null);
		}
		View rlItem = ViewHolder.get(convertView, R.id.rl_item);
		TextView tvTime = ViewHolder.get(convertView, R.id.tv_record_time);
		ImageView tvState = ViewHolder.get(convertView, R.id.iv_record_state);
		TextView tvDuration = ViewHolder.get(convertView,
				R.id.tv_record_duration);
		try {
			// The padding is chosen from the size of the whole list, not from the position, so a
			// single record gets the taller 10dp padding.
			if(mRecords.size() ==1){
				rlItem.setPadding(mSidePadding, mSingleRowPadding, mSidePadding, mSingleRowPadding);
			}else{
				rlItem.setPadding(mSidePadding, mRowPadding, mSidePadding, mRowPadding);
			}
			CallLogData.Record record = mRecords.get(position);
			tvTime.setText(YXTimeUtil.getShortTime(mContext, record.time));
			switch (record.type) {
			case CallLog.Calls.INCOMING_TYPE:
				tvState.setImageResource(R.drawable.ic_call_in);
				break;
			case CallLog.Calls.OUTGOING_TYPE:
				tvState.setImageResource(R.drawable.ic_call_out);
				break;
			case CallLog.Calls.MISSED_TYPE:
				tvState.setImageResource(R.drawable.ic_call_mis);
				break;
			default:
				tvState.setImageResource(R.drawable.ic_call_mis);
				break;
			}
			// A duration that formats exactly as "00:00:00" is replaced by the fixed not-connected
			// label. Any other value is shown as formatted.
			String duration = DateUtil.formatDurationText(record.duration);
			if(duration.equals("00:00:00")){
				tvDuration.setText("未接通");
			}else{
				tvDuration.setText(duration);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private static class ViewHolder {

		@SuppressWarnings("unchecked")
		public static <T extends View> T get(View view, int id) {
			SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
			if (viewHolder == null) {
				viewHolder = new SparseArray<View>();
				view.setTag(viewHolder);
			}
			View childView = viewHolder.get(id);
			if (childView == null) {
				childView = view.findViewById(id);
				viewHolder.put(id, childView);
			}
			return (T) childView;
		}
	}

}
