/*
 * Binds search-result contacts to rows that show a photo or a short-name badge, the name and the
 * phone number, with the matched keywords passed to whichever field the search matched.
 * onDataChanged swaps in the caller's list, and getView binds each row from it.
 */
package com.quabevia.hula.adapter;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabevia.hula.app.ContactManager;
import com.quabevia.hula.data.ContactInfo;
import com.quabevia.hula.view.ColorTextView;
import com.quabevia.hula.view.RoundedImageView;
import com.quabevia.zxt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class FilterAdapter extends BaseAdapter {
	/**
	 * Keeps the caller's list reference itself, so changes made to that list appear on the next
	 * redraw.
	 */
	private List<ContactInfo> mListData;
	DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).showImageForEmptyUri(R.drawable.ic_direct_photo).showImageOnFail(R.drawable.ic_direct_photo).build();
	public void onDataChanged(List<ContactInfo> data) {
		mListData = data;
		notifyDataSetChanged();
	}

	public int getCount() {
		return mListData == null ? 0 : mListData.size();
	}

	/**
	 * Requires onDataChanged to have supplied a list; getCount reports zero while the list is
	 * null.
	 */
	public ContactInfo getItem(int location) {
		return mListData.get(location);
	}

	public long getItemId(int position) {
		return position;
	}

	private class ViewHolder {
		RoundedImageView ivHead;
		ColorTextView nameTextView;
		ColorTextView phoneTextView;
		TextView sortName;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_list_filter, null);
			holder = new ViewHolder();
			holder.ivHead = (RoundedImageView) convertView
					.findViewById(R.id.iv_head);
			holder.nameTextView = (ColorTextView) convertView
					.findViewById(R.id.tv_filter_name);
			holder.phoneTextView = (ColorTextView) convertView
					.findViewById(R.id.tv_filter_phone);
			holder.sortName = (TextView) convertView
					.findViewById(R.id.tv_contact_sortname);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactInfo info = getItem(position);
		try {
			// A positive photoId loads the contact's photo by id from the contacts provider and
			// clears the badge text; an id that is not a number throws and is caught below.
			if (info.photoId > 0) {
				Uri artUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(info.id));
				ImageLoader.getInstance().displayImage(artUri.toString(), holder.ivHead, options);
				holder.sortName.setText("");
			} else {
				// Clears the head image and cancels a photo still loading for it, so a recycled view
				// does not keep or get the previous contact's photo. The default head goes on the
				// short name label's background instead.
				ImageLoader.getInstance().cancelDisplayTask(holder.ivHead);
				holder.ivHead.setImageResource(0);
				holder.sortName.setBackgroundResource(ContactManager.getInstance().getDefaultHead(position));
				// The badge holds the last two characters of the name, or all of it if the name is
				// shorter: "Anna" gives "na".
				holder.sortName.setText(info.displayName.substring(info.displayName.length()<2?0:info.displayName.length()-2));
			}
			
			// Every row is bound as a search result; an unlisted search type leaves both texts as
			// the recycled view had them.
			switch (info.getSearchByType()) {
				case SearchByNull:
					holder.nameTextView.setText(info.displayName);
					holder.phoneTextView.setText(info.displayPhone);
					break;
				case SearchByName:
					holder.nameTextView.setShortText(info.displayName, info.getMatchKeywords().toString());
					holder.phoneTextView.setText(info.displayPhone);
					break;
				case SearchByPhoneNumber:
					holder.nameTextView.setText(info.displayName);
					holder.phoneTextView.setShortText(info.displayPhone, info.getMatchKeywords().toString());
					break;
				default:
					break;
			}
		} catch (Exception e) {
			// A failure is only logged, and the row is returned partly bound.
			e.printStackTrace();
		}
		return convertView;
	}
}
