/*
 * Binds a list of call-log entries to list rows, one row per entry. onDataChanged swaps in a new
 * list and redraws, and getCount and getItem read that shared list. getView reuses rows through a
 * ViewHolder and fills in the caller name, area, repeat count, time and a direction icon. When an
 * entry has no name, getView looks the name up through ContactManager and keeps it on the entry.
 */
package com.quabevia.hula.adapter;

import android.content.Context;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevia.hula.app.ContactManager;
import com.quabevia.hula.app.LocatHelper;
import com.quabevia.hula.data.CallLogData;
import com.quabevia.hula.data.ContactInfo;
import com.quabevia.hula.util.YXTimeUtil;
import com.quabevia.zxt.R;

import java.util.List;

public class CallLogAdapter extends BaseAdapter {
	private Context mContext;
	private List<CallLogData> mData;
	private LayoutInflater mInflater;

	private class ViewHolder {
		ImageView typeImageView;
		TextView nametextview;
		TextView counttextview;
		TextView areatextview;
		TextView timetextview;
		View itemView;
	}

	/**
	 * Keeps the given list reference rather than a copy. Until the first call the list is null,
	 * and getCount then reports 0 rows.
	 */
	public void onDataChanged(List<CallLogData> data) {
		this.mData = data;
		notifyDataSetChanged();
	}

	public CallLogAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public CallLogData getItem(int position) {
		// There is no null guard here, so it should only be called for positions below getCount.
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_list_calllog, null);
			holder = new ViewHolder();
			holder.itemView = convertView.findViewById(R.id.rlyt_item);
			holder.typeImageView = (ImageView) convertView
					.findViewById(R.id.iv_call_type1);
			holder.nametextview = (TextView) convertView
					.findViewById(R.id.tv_call_name);
			holder.counttextview = (TextView) convertView
					.findViewById(R.id.tv_call_count);
			holder.areatextview = (TextView) convertView
					.findViewById(R.id.tv_call_area);
			holder.timetextview = (TextView) convertView
					.findViewById(R.id.tv_call_time);
			// The holder goes into the row's tag, so a recycled row takes the else branch and
			// skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Any exception while binding is only printed, and the row is returned with whatever was
		// set before the failure.
		try {
			CallLogData data = getItem(position);
			// The row carries its entry as a tag, so handlers working on the row can get the data
			// without a position.
			holder.itemView.setTag(data);
			// A name found through the filtered phone is written into the entry itself, so later
			// binds of the same entry skip the lookup. When no contact matches, the name stays
			// empty and the display phone is shown instead.
			if (TextUtils.isEmpty(data.getName())) {
				ContactInfo ci = ContactManager.getInstance()
						.getContactByPhone(data.getFilterPhone());
				if (ci != null) {
					data.setName(ci.displayName);
				}
			}
			String area = LocatHelper.getInstance().getArea(
					data.getFilterPhone());
			if (TextUtils.isEmpty(data.getName())) {
				holder.nametextview.setText(data.getDisplayPhone());
			} else {
				holder.nametextview.setText(data.getName());
			}
			// Only results of four or more characters count as an area; null or a three-character
			// result falls back to the notarea string.
			if (area != null && area.length() >= 4) {
				holder.areatextview.setText(area);
			} else {
				holder.areatextview
						.setText(mContext.getString(R.string.notarea));
			}
			int count = data.getRecordCount();
			// A count of 3 gives "(3)", while 1 or 0 gives a single space so a recycled row does
			// not keep its old count.
			holder.counttextview.setText(count > 1 ? "(" + count + ")" : " ");
			holder.timetextview.setText(YXTimeUtil.getShortTime(mContext,
					data.getDateTime()));
			// The default color is set first because a recycled row may still carry the
			// missed-call color.
			holder.nametextview.setTextColor(mContext.getResources().getColor(
					R.color.text6_color));
			// Missed calls and any unknown type share the missed icon, but only MISSED_TYPE also
			// turns the name to the missed color.
			switch (data.getType()) {
			case CallLog.Calls.INCOMING_TYPE:
				holder.typeImageView.setImageResource(R.drawable.ic_call_in);
				break;
			case CallLog.Calls.OUTGOING_TYPE:
				holder.typeImageView.setImageResource(R.drawable.ic_call_out);
				break;
			case CallLog.Calls.MISSED_TYPE:
				holder.typeImageView.setImageResource(R.drawable.ic_call_mis);
				holder.nametextview.setTextColor(mContext.getResources()
						.getColor(R.color.text7_color));
				break;
			default:
				holder.typeImageView.setImageResource(R.drawable.ic_call_mis);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	public void delCallLog(String phone) {

	}

	/**
	 * 点击监听
	 */
	View.OnClickListener mClickLis = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()){
			default:
				break;
			}
		}
	};

}
