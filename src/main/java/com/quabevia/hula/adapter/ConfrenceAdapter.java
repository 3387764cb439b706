/*
 * Lists conference records, showing each record's date and its participant numbers, with numbers
 * replaced by contact names where known. One caller-supplied click listener serves the detail
 * icon, the row and the delete icon. A long-press on a row reveals that row's delete icon and
 * hides the one revealed before. That hiding works through the shared field del.
 */
package com.quabevia.hula.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.hula.app.ContactManager;
import com.quabevia.hula.data.Confrence;
import com.quabevia.hula.data.ContactInfo;
import com.quabevia.hula.util.DateUtil;
import com.quabevia.zxt.R;

import java.util.List;

public class ConfrenceAdapter extends BaseAdapter{
	private List<Confrence> data;
	private View.OnClickListener listener;

	public void onDataChanged(List<Confrence> list) {
		data = list;
		notifyDataSetChanged();
	}
	
	/**
	 * The listener is attached only when a row is first inflated, so it must be set before rows
	 * are created. A later call leaves existing rows with the old listener.
	 */
	public void setListener(View.OnClickListener listener){
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return data != null ? data.size() : 0;
	}

	@Override
	public Confrence getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获取响应的View对象
		ViewHolder holder = null;
		if (convertView == null) {
			convertView =RelativeLayout.inflate(parent.getContext(),R.layout.item_list_meetrecord, null);
			holder = new ViewHolder();
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_meet_time);
			holder.tvPhones = (TextView) convertView.findViewById(R.id.tv_meet_phones);
			holder.detail = convertView.findViewById(R.id.iv_detail);
			holder.item  = convertView.findViewById(R.id.item_meetrc);
			holder.del  = convertView.findViewById(R.id.iv_del);
			
			holder.detail.setOnClickListener(listener);
			holder.item.setOnClickListener(listener);
			holder.del.setOnClickListener(listener);
			holder.item.setOnLongClickListener(longclicklis);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		Confrence cd = getItem(position);
		// The delete and detail views carry the record for the click listener. The row carries its
		// own delete view, which the long-press handler reads.
		holder.del.setTag(cd);
		holder.detail.setTag(cd);
		holder.item.setTag(holder.del);
		// A reused row does not keep the delete button shown for its earlier record.
		holder.del.setVisibility(View.GONE);
		
		holder.tvTime.setText(DateUtil.dfCallLog(cd.date));
		holder.tvPhones.setText(getPhones(cd.phones));
		return convertView;
	}
	
	/**
	 * Splits the comma-separated numbers, swaps each for a contact name when found, and drops the
	 * leading comma with substring(1). For example, "111,222", where 111 belongs to contact Ann,
	 * builds ",Ann,222" and returns "Ann,222".
	 */
	private String getPhones(String phones){
		String[] p = phones.split(",");
		
		StringBuilder sb = new StringBuilder();
		
		for(String s:p){
			ContactInfo cd =  ContactManager.getInstance().getContactByPhone(s);
			if(cd !=null){
				sb.append(","+cd.displayName);
			}else{
				sb.append(","+s);
			}
		}
		
		return sb.substring(1);
	}

	private class ViewHolder {
		TextView tvTime,tvPhones;
		View detail,item,del;
	}
	
	/**
	 * Holds the delete view currently revealed by a long-press, shared across all rows, so at most
	 * one stays visible at a time.
	 */
	View del;
	
	View.OnLongClickListener longclicklis = new View.OnLongClickListener(){

		@Override
		public boolean onLongClick(View v) {
			
			if(del != null){
				del.setVisibility(View.GONE);
			}
			
			View vde = (View) v.getTag();
			del = vde;
			vde.setVisibility(View.VISIBLE);
			
			// Returning true consumes the long-press, so the row's click listener does not also
			// fire for it.
			return true;
		}
		
	};

}
