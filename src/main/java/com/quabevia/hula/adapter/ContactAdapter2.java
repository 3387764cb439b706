package com.quabevia.hula.adapter;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Contact list grouped by the alpha letter. The first contact of each run of equal letters shows a
 * letter header.
 */
public class ContactAdapter2 extends BaseAdapter {

    private ArrayList<ViewItem> mItems;

    /**
     * 正在检索标志
     */
    private boolean mIsSearch;

    /**
     * Maps a letter to the position of the first contact with that letter. onDataChanged() builds
     * it anew for each list.
     */
    private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();

    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .cacheInMemory(true)
            .showImageForEmptyUri(R.drawable.ic_direct_photo)
            .showImageOnFail(R.drawable.ic_direct_photo).build();

    /**
     * The list must be ordered so that equal letters are adjacent. For example A,A,B gives header,
     * plain, header and the index {A:0, B:2}. temp starts as a space, so the first contact gets a
     * header unless its letter is a space.
     */
    public void onDataChanged(List<ContactInfo> list) {
        mItems = new ArrayList<>();
        alphaIndexer.clear();
        char temp = ' ';
        final int len = list.size();
        ContactInfo info;
        ViewItem item;
        for (int i = 0; i < len; i++) {
            info = list.get(i);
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

    /**
     * 设置SearchMode
     *
     * @param keyword 索引内容
     */
    public void setSearchMode(String keyword) {
        // A null or empty keyword leaves search mode.
        mIsSearch = !TextUtils.isEmpty(keyword);
    }

    /**
     * Returns -10 when no contact has that letter.
     */
    public int getAlphaIndexed(String alpha) {
        return alphaIndexer != null && alphaIndexer.containsKey(alpha) ? alphaIndexer
                .get(alpha) : -10;
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public ContactInfo getItem(int position) {
        return mItems.get(position).info;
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
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_list_contact, null);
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
            holder.sortName = (TextView)convertView.findViewById(R.id.tv_contact_sortname);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ViewItem item = mItems.get(position);
        final ContactInfo info = item.info;
        // Search mode hides all letter headers. The divider is hidden on the first row only.
        if (mIsSearch || item.viewType == ViewItem.TYPE_INFO) {
            holder.lineLetter.setVisibility(View.GONE);
            holder.alphaTextView.setVisibility(View.GONE);
            if (position == 0) {
                holder.lineList.setVisibility(View.GONE);
            } else {
                holder.lineList.setVisibility(View.VISIBLE);
            }
        } else {
            holder.lineLetter.setVisibility(View.VISIBLE);
            holder.alphaTextView.setVisibility(View.VISIBLE);
            holder.lineList.setVisibility(View.GONE);
            holder.alphaTextView.setText(String.valueOf(info.alpha));
        }
        try {
            // info.id must parse as a long. If it does not, the exception is caught below and the
            // row stays partly bound.
            if(info.photoId>0){
                final Uri personUri = ContentUris.withAppendedId(
                        ContactsContract.Contacts.CONTENT_URI,
                        Long.parseLong(info.id));
                ImageLoader.getInstance().displayImage(personUri.toString(), holder.photoImageView,options);
                // Clears initials that a reused row may still show.
                holder.sortName.setText("");
            }else{
                //无头像时：显示联系人名称最后两个字
                // A photo still loading for the row's earlier contact is cancelled.
                ImageLoader.getInstance().cancelDisplayTask(holder.photoImageView);
                holder.photoImageView.setImageResource(0);
                // The background is chosen from the position, so the default heads vary down the
                // list.
                holder.sortName.setBackgroundResource(ContactManager.getInstance().getDefaultHead(position));
                // Shows the last two characters, e.g. "ABCD" gives "CD". Names shorter than 2 are
                // shown whole.
                holder.sortName.setText(info.displayName.substring(info.displayName.length()<2?0:info.displayName.length()-2));
            }
            /**
             * 检索结果内容之变色处理
             */
            if (mIsSearch) {
                // Colours the part that matched, in the name or the number depending on what the
                // search matched. SearchByNull shows both plainly.
                switch (info.getSearchByType()) {
                    case SearchByNull:
                        holder.nameTextView.setText(info.displayName);
                        holder.phoneTextView.setText(info.displayPhone);
                        break;
                    case SearchByName:
                        holder.nameTextView.setShortText(info.displayName, info
                                .getMatchKeywords().toString());
                        holder.phoneTextView.setText(info.displayPhone);
                        break;
                    case SearchByPhoneNumber:
                        holder.nameTextView.setText(info.displayName);
                        holder.phoneTextView.setShortText(info.displayPhone,
                                info.getMatchKeywords().toString());
                        break;
                }
            } else {
                holder.nameTextView.setText(info.displayName);
                holder.phoneTextView.setText(info.displayPhone);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private static class ViewHolder {
        TextView alphaTextView;
        ColorTextView nameTextView;
        ColorTextView phoneTextView;
        RoundedImageView photoImageView;
        View lineLetter;
        View lineList;
        TextView sortName;
    }

    private static class ViewItem {
        static final int TYPE_ALPHA = 1;
        static final int TYPE_INFO = 2;
        ContactInfo info;
        int viewType;

        ViewItem(ContactInfo info, int type) {
            this.info = info;
            this.viewType = type;
        }
    }
}
