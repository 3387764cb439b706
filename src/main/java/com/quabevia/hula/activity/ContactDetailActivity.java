/*
 * Shows one contact passed as a serialized ContactInfo extra: its photo or a default background
 * with the last two characters of the name, the name, and its phone list through
 * ContactDetailAdapter. onCreate finishes right away when the extra is missing or cannot be read.
 * Otherwise init binds the views and builds the adapter before setView fills them, and that order
 * is needed because setView uses both. Tapping a number calls OnItemClick, which checks the number
 * and the network before opening CallWaitActivity.
 */
package com.quabevia.hula.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.framework.notification.Subscriber;
import com.quabevia.hula.adapter.ContactDetailAdapter;
import com.quabevia.hula.app.ContactManager;
import com.quabevia.hula.data.ContactInfo;
import com.quabevia.hula.data.base.BaseEvent;
import com.quabevia.hula.util.PhoneUtil;
import com.quabevia.hula.util.SystemUtil;
import com.quabevia.hula.view.RoundedImageView;
import com.quabevia.zxt.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 联系人详情Activity
 */
public class ContactDetailActivity extends BaseActivity implements Subscriber<BaseEvent>,
        ContactDetailAdapter.OnItemClickListener
{
    /** 通讯录信息 */
    public static final String EXTRA_CONTACT_NAME = "extra_name_contact_info";
    
    /**
     * Extra key for the default-avatar index. It defaults to 0 when absent.
     */
    public static final String EXTRA_CONTACT_INDEX = "extra_name_contact_index";
    
    /** 通讯录信息 */
    public ContactInfo mContactInfo;
    
    /**
     * Passed to ContactManager.getDefaultHead to pick the background shown when the contact has no
     * photo.
     */
    private int photoIndex;
    
    /** 联系人头像 */
    private RoundedImageView mIvIcon;
    
    /** 联系人姓名 */
    private TextView mTvName;
    
    private TextView mTvSortName;
    
    /** 号码列表 */
    private ListView mLvPhone;
    
    private ContactDetailAdapter mAdapter;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent it = getIntent();
        if (it != null && it.hasExtra(EXTRA_CONTACT_NAME))
        {
            try
            {
                // A failed cast or read is caught and printed, and mContactInfo then stays null,
                // so the null check below closes the screen.
                mContactInfo = (ContactInfo)it.getSerializableExtra(EXTRA_CONTACT_NAME);
                photoIndex = it.getIntExtra(EXTRA_CONTACT_INDEX, 0);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (mContactInfo == null)
            {
                finish();
            }
            else
            {
                setContentView(R.layout.activity_contact_detail);
                init();
                setView();
            }
        }
        else
        {
            finish();
        }
    }
    
    /**
     * 数据初始化
     */
    private void init()
    {
        mIvIcon = (RoundedImageView)findViewById(R.id.iv_header_icon);
        mTvName = (TextView)findViewById(R.id.tv_header_name);
        mTvSortName = (TextView)findViewById(R.id.tv_name_short);
        mLvPhone = (ListView)findViewById(R.id.lv_contact_phone);
        mAdapter = new ContactDetailAdapter(this, mContactInfo.phones);
    }
    
    /**
     * 数据赋值
     */
    public void setView()
    {
        setTitle(R.string.contact_detail_title, R.drawable.ic_back, 0, this);
        // With a photo, the short-name overlay is cleared. Without one, the image is cleared and
        // the overlay shows the last two characters, for example "Li Na" gives "Na".
        if (mContactInfo.photoId > 0)
        {
            ImageLoader.getInstance().displayImage("yx_photo://" + mContactInfo.photoId, mIvIcon);
        	mTvSortName.setText("");
        }
        else
        {
        	mIvIcon.setImageResource(0);
            mTvSortName.setBackgroundResource(ContactManager.getInstance().getDefaultHead(photoIndex));
            mTvSortName.setText(mContactInfo.displayName.substring(mContactInfo.displayName.length() < 2 ? 0
                    : mContactInfo.displayName.length() - 2));
        }
        // An empty name hides the name view instead of showing a blank line.
        if (TextUtils.isEmpty(mContactInfo.displayName))
        {
            mTvName.setVisibility(View.GONE);
        }
        else
        {
            mTvName.setText(mContactInfo.displayName);
        }
        mAdapter.setOnItemClickListener(this);
        mLvPhone.setAdapter(mAdapter);
    }
    
    @Override
    public void onEvent(BaseEvent event)
    {
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.iv_title_left:
                finish();
                break;
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

	@Override
	public void OnItemClick(Object obj) {
		// The tapped row's value is cast to a String number. An invalid number or no network shows
		// a toast and goes no further.
		if(!PhoneUtil.checkPhone((String)obj))
		{
			showToast(R.string.tip_errorphone);
		}
		else if(!SystemUtil.isNetworkAvailable())
		{
			showToast(R.string.net_error);
		}
		else
		{
			Intent intent = new Intent(ContactDetailActivity.this, CallWaitActivity.class);
			// The chosen number is written into the shared ContactInfo, so the call screen
			// receives it under the "conatct" key that the chooser also uses.
			mContactInfo.displayPhone = (String)obj;
	        intent.putExtra("conatct", mContactInfo);
	        gotoActivity(intent);
		}
	}
    
}
