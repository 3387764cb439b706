/*
 * Adapts a list of phone numbers to rows that show the number and the area text from LocatHelper.
 * Row views are recycled, and taps on a row or its call icon go through one shared listener that
 * passes the number stored as the view's tag.
 */
package com.quabevia.hula.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quabevia.hula.app.LocatHelper;
import com.quabevia.zxt.R;

import java.util.List;

/**
 * Lists a contact's phone numbers, one row each with the number's area. A tap on a row or its call
 * icon reports the number.
 */
public class ContactDetailAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void OnItemClick(Object obj);
    }

    /**
     * The caller's list is kept, not copied; changes to it show once the list view redraws.
     */
    private List<String> mPhones;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;

    public ContactDetailAdapter(Context context, List<String> phones) {
        mInflater = LayoutInflater.from(context);
        mPhones = phones;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getCount() {
        return mPhones.size();
    }

    @Override
    public String getItem(int position) {
        return mPhones.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list view attaches rows itself.
            convertView = mInflater.inflate(R.layout.item_list_contact_phone, parent, false);
        }
        // The area cell shows cached text, "" for an unknown number, or a single space while
        // LocatHelper looks it up in the background; the row updates only when getView runs again.
        String phone = getItem(position);
        ((TextView) convertView.findViewById(R.id.tv_phone)).setText(phone);
        ((TextView) convertView.findViewById(R.id.tv_area)).setText(LocatHelper.getInstance().getArea(phone));
        View ivCall = convertView.findViewById(R.id.iv_call);
        // Tags are set on every bind because a recycled view still carries the number of its
        // earlier row.
        convertView.setTag(phone);
        ivCall.setTag(phone);
        // The one shared listener reads the tag at tap time, so setOnItemClickListener may be
        // called after rows exist.
        convertView.setOnClickListener(mClickLis);
        ivCall.setOnClickListener(mClickLis);
        return convertView;
    }

    /**
     * The tapped view's tag holds its row's number.
     */
    private View.OnClickListener mClickLis = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps before a listener is set are ignored; the object passed on is the String number
            // from the tag.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.OnItemClick(v.getTag());
            }
        }
    };
}
