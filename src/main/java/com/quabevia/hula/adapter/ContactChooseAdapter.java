/*
 * Turns a list of contacts into rows for a contact picker, with a letter header on each row that
 * starts a new initial and a select toggle on every row. onDataChanged rebuilds the rows and a
 * letter-to-position index, and getView binds each row from them. The selection map and the search
 * flag are shared state that getView reads on every bind, so changeState and setSearchMode alter
 * them and the list is redrawn. setCheckLis must be called before rows are first inflated, because
 * the listener is attached only at inflation.
 */
package com.quabevia.hula.adapter;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevia.hula.app.ContactManager;
import com.quabevia.hula.data.ContactInfo;
import com.quabevia.hula.view.ColorTextView;
import com.quabevia.hula.view.RoundedImageView;
import com.quabevia.zxt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactChooseAdapter extends BaseAdapter {
	private ArrayList<ViewItem> mItems;
	/**
	 * Holds only selected keys, each mapped to true, so absence means unselected; getView marks a
	 * row selected when its contact's id is a key here.
	 */
	private HashMap<String, Boolean> selectPhones = new HashMap<String, Boolean>();
	/**
	 * Maps each initial letter to the list position of its first contact; onDataChanged fills it
	 * and getAlphaIndexed reads it.
	 */
	private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	private boolean mIsSearch;
	DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(true).showImageForEmptyUri(R.drawable.ic_direct_photo).showImageOnFail(R.drawable.ic_direct_photo).build();
	private View.OnClickListener listener;
	/**
	 * Only views inflated after this call get the listener, and rows already created keep the
	 * earlier one.
	 */
	public void setCheckLis(View.OnClickListener lis) {
		listener = lis;
	}
	/**
	 * Deselecting removes the key instead of storing false, so the map stays a set of selected
	 * keys; both cases redraw the list.
	 */
	public void changeState(String phone, boolean state) {
		if (state) {
			selectPhones.put(phone, true);
		} else {
			selectPhones.remove(phone);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * The input should be sorted so that each letter's contacts are adjacent, because a row
	 * becomes a header whenever its alpha differs from the previous row's. For alphas A, A, B the
	 * rows are header, info, header and the index is {A=0, B=2}; if a letter recurs later, its
	 * later position overwrites the earlier one.
	 */
	public void onDataChanged(List<ContactInfo> list) {
		mItems = new ArrayList<ViewItem>();
		alphaIndexer.clear();
		// Starts at the space character, so the first contact gets a header unless its own alpha
		// is a space.
		char temp = 0x20;
		int len = list.size();
		for (int i = 0; i < len; i++) {
			ContactInfo info = list.get(i);
			ViewItem item;
			if (info.alpha != temp) {
				alphaIndexer.put(String.valueOf(info.alpha), i);
				temp = info.alpha;
				item = new ViewItem(info, ViewItem.TYPE_ALPHA);
			} else {
				item = new ViewItem(info, ViewItem.TYPE_INFO);
			}
			mItems.add(item);
		}
		notifyDataSetChanged();
	}

	public void setSearchMode(String keyword) {
		this.mIsSearch = !TextUtils.isEmpty(keyword);
	}

	/**
	 * Returns the first position for the letter, or -10 when onDataChanged has not indexed that
	 * letter.
	 */
	public int getAlphaIndexed(String letter) {
		if (alphaIndexer != null && alphaIndexer.containsKey(letter)) {
			return alphaIndexer.get(letter).intValue();
		} else {
			return -10;
		}
	}

	public int getCount() {
		return mItems == null ? 0 : mItems.size();
	}

	/**
	 * Requires onDataChanged to have run first; before that the row list is null and getCount
	 * reports zero.
	 */
	public ContactInfo getItem(int location) {
		return mItems.get(location).info;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Pairs a contact with whether its row shows a letter header (TYPE_ALPHA) or not (TYPE_INFO).
	 */
	private static class ViewItem {
		final static int TYPE_ALPHA = 1;
		final static int TYPE_INFO = 2;

		ContactInfo info;
		int viewType;

		ViewItem(ContactInfo info, int viewType) {
			super();
			this.info = info;
			this.viewType = viewType;
		}
	}

	private class ViewHolder {
		TextView alphaTextView;
		RoundedImageView photoImageView;
		ColorTextView nameTextView;
		ColorTextView phoneTextView;
		TextView sortName;
		View lineLetter;
		View lineList;
		ImageView ivSelect;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The select toggle's listener is bound only here, once for each inflated view, and
		// recycled views keep it.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_list_contact_choose, null);
			holder = new ViewHolder();
			holder.alphaTextView = (TextView) convertView
					.findViewById(R.id.tv_letter);
			holder.lineLetter = convertView.findViewById(R.id.line_letter);
			holder.lineList = convertView.findViewById(R.id.line_list);
			holder.photoImageView = (RoundedImageView) convertView.findViewById(R.id.iv_contact_photo);
			holder.nameTextView = (ColorTextView) convertView
					.findViewById(R.id.tv_contact_name);
			holder.phoneTextView = (ColorTextView) convertView
					.findViewById(R.id.tv_contact_phone);
			holder.sortName = (TextView) convertView
					.findViewById(R.id.tv_contact_sortname);
			holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
			holder.ivSelect.setOnClickListener(listener);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ViewItem item = mItems.get(position);
		final ContactInfo info = item.info;
		holder.ivSelect.setVisibility(View.VISIBLE);
		// The toggle carries the bound contact as its tag, where the click listener can read it;
		// each bind replaces the tag, so a recycled view never points at its old contact.
		holder.ivSelect.setTag(info);
		holder.ivSelect.setSelected(selectPhones.containsKey(info.id));
		// Headers show only outside search mode; in every other case the row gets the plain
		// divider, except position 0, which has none.
		if (!mIsSearch && item.viewType != ViewItem.TYPE_INFO) {
			holder.lineLetter.setVisibility(View.VISIBLE);
			holder.lineList.setVisibility(View.GONE);
			holder.alphaTextView.setVisibility(View.VISIBLE);
			holder.alphaTextView.setText("" + info.alpha);
		} else {
			holder.alphaTextView.setVisibility(View.GONE);
			holder.lineLetter.setVisibility(View.GONE);
			if (position == 0) {
				holder.lineList.setVisibility(View.GONE);
			} else {
				holder.lineList.setVisibility(View.VISIBLE);
			}
		}
		// 内容显示
		try {
			// A positive photoId loads the contact's photo from the contacts provider URI built
			// from the id; an id that is not a number throws, is caught below and leaves the rest
			// of the row unset.
			if (info.photoId > 0) {
				Uri artUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(info.id));
				ImageLoader.getInstance().displayImage(artUri.toString(), holder.photoImageView, options);
				holder.sortName.setText("");
			} else {
				// A photo still loading for the row's earlier contact is cancelled.
				ImageLoader.getInstance().cancelDisplayTask(holder.photoImageView);
				holder.photoImageView.setImageResource(ContactManager.getInstance().getDefaultHead(position));
				// Without a photo the label shows the name's last two characters, or the whole
				// name if it is shorter: "Anna" gives "na" and "Li" gives "Li".
				holder.sortName.setText(info.displayName.substring(info.displayName.length()<2?0:info.displayName.length()-2));
			}
			// In search, the match type decides which field receives the matched keywords; an
			// unlisted type leaves both texts as the recycled view had them.
			if (mIsSearch) {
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
				holder.phoneTextView.setVisibility(View.VISIBLE);
			} else {
				holder.nameTextView.setText(info.displayName);
				holder.phoneTextView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

}
