/*
 * Lets the user pick up to eight phone numbers from the sorted contact list, find them by keyword
 * search or by jumping to a letter, and returns the picked ContactInfo objects as the "conatct"
 * result extra. onCreate loads the contacts into ContactChooseAdapter, and initData then
 * pre-selects any members passed in the intent. Every select and deselect goes through changeView,
 * which keeps selectMembers, selectViews and the horizontal member strip in step. A contact with
 * several numbers opens a dialog from choosePhone, whose PhoneAdapter reads selectMembers for each
 * row's on/off state. When the intent says a meeting is in progress, the initial members go into
 * callingMembers and cannot be removed.
 */
package com.quabevia.hula.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quabevia.framework.util.AndroidUtil;
import com.quabevia.hula.adapter.ContactChooseAdapter;
import com.quabevia.hula.app.ContactManager;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.hula.data.ContactInfo;
import com.quabevia.hula.util.PhoneUtil;
import com.quabevia.hula.view.AlphaView;
import com.quabevia.hula.view.CustomDialog;
import com.quabevia.zxt.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 选择联系人的界面UI
 */
public class ContactChooseActivity extends BaseActivity
{
    private EditText etSearch;
    private LinearLayout llMembers;
    private TextView tvLetter;
    private TextView tvSure;
    private HorizontalScrollView hslView;
    private ListView lvContacts;
    private AlphaView alphaView;
    private View vChoose;
    private View vDelSearch;
    /**
     * Read from the "meetstate" extra in initData; only when true are the passed members copied
     * into callingMembers.
     */
    private boolean isCalling; // 是否正在通话，正在通话则以前成员不能去除
    private ContactChooseAdapter mAdapter;
    
    /**
     * Replaced by each non-empty search that runs on the list's message queue; mListContact stays
     * the full sorted list, so clearing the search restores it without another query.
     */
    private List<ContactInfo> filterList;    // 搜索结果
    private List<ContactInfo> mListContact;
    
    //布局view缓存
    private HashMap<String, View> selectViews = new HashMap<String, View>();
    // 选中的号码
    private LinkedHashMap<String, ContactInfo> selectMembers = new LinkedHashMap<String, ContactInfo>();
    // 正在通话中的成员
    private List<String> callingMembers = new ArrayList<String>();
    
    /**
     * 成员默认头像背景
     */
    private int[] headViews = new int[] {R.drawable.bg_member1, R.drawable.bg_member2, R.drawable.bg_member3,
            R.drawable.bg_member4, R.drawable.bg_member5, R.drawable.bg_member6, R.drawable.bg_member7};

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // 初始化搜索结果
        filterList = new ArrayList<ContactInfo>();

        setContentView(R.layout.activity_contact_choose);        
        
        setTitle(R.string.choose_contact, R.drawable.ic_back, 0, this);
        
        etSearch = (EditText)findViewById(R.id.et_search);
        etSearch.addTextChangedListener(searchWacher);
        etSearch.setOnTouchListener(onTouchLis);
        vDelSearch = findViewById(R.id.bt_search_del);
        vDelSearch.setOnClickListener(this);

        tvLetter = (TextView)findViewById(R.id.tv_alpha);
        alphaView = (AlphaView)findViewById(R.id.alpha);
        alphaView.setOnRulerChangedListener(rulerLis);

        llMembers = (LinearLayout)findViewById(R.id.ll_members);
        tvSure = (TextView)findViewById(R.id.tv_sure);
        tvSure.setOnClickListener(this);
        hslView = (HorizontalScrollView)findViewById(R.id.hsl);
        vChoose = findViewById(R.id.ll_choose);
        lvContacts = (ListView)findViewById(R.id.lv_contact);
        lvContacts.setOnTouchListener(onTouchLis);
        lvContacts.setOnItemClickListener(itemClickLis);
        // Loaded once here and reused whenever the search box is emptied.
        mListContact = ContactManager.getInstance().getSortedContactList();
        mAdapter = new ContactChooseAdapter();
        mAdapter.setCheckLis(this);
        lvContacts.setAdapter(mAdapter);
        // An empty contact list skips the initial load, and the adapter is left without data.
        if (mListContact.size() != 0)
        {
            mAdapter.onDataChanged(mListContact);
            // A second refresh is posted 80 ms later, after the first layout pass.
            lvContacts.postDelayed(new Runnable()
            {
                public void run()
                {
                    mAdapter.notifyDataSetChanged();
                }
            }, 80);
        }
        // 初始化已选成员
        initData();
    }
    
    /**
     * 搜索
     * @param text
     */
    private void searchText(final String text)
    {
        // The adapter is told the search text first, so it renders in search or normal mode before
        // the new data arrives.
        mAdapter.setSearchMode(text);
        if (!TextUtils.isEmpty(text))
        {
            // The keyword search is posted to the list's queue rather than run inline. The posted
            // block reassigns filterList and feeds it to the adapter on a later pass.
            lvContacts.post(new Runnable()
            {
                public void run()
                {
                    filterList = ContactManager.getInstance().searchByKeyword(
                    		text);
                    mAdapter.onDataChanged(filterList);
                }
            });
        }
        else
        {
            mAdapter.onDataChanged(mListContact);
        }
        // Runs straight away, before the posted search result arrives.
        lvContacts.setSelection(0);
    }
    
    /**
     * A tap anywhere on a row is forwarded to the row's iv_select view, so it goes through the
     * same checks in onClick as a tap on the select icon.
     */
    AdapterView.OnItemClickListener itemClickLis = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            view.findViewById(R.id.iv_select).performClick();
        }
    };
    
    /**
     * Fires after every edit. The clear button shows only while the text is non-empty, and each
     * change starts a new search.
     */
    private TextWatcher searchWacher = new TextWatcher()
    {
        @Override
        public void afterTextChanged(Editable s)
        {
            vDelSearch.setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            searchText(s.toString());
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after){}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){}
    };
    
    /**
     * Returns false for the contact list and the search box, so their own scrolling and typing
     * still run after the keyboard is closed or opened. Any other view returns true, and the touch
     * is consumed there.
     */
    View.OnTouchListener onTouchLis = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            boolean isCancel = false;
            
            if (v.getId() == R.id.lv_contact)
            {
                AndroidUtil.closeKeyBoard(ContactChooseActivity.this);
                etSearch.clearFocus();
            }
            else if (v.getId() == R.id.et_search)
            {
                etSearch.clearFocus();
                AndroidUtil.openKeyBoard(ContactChooseActivity.this);
            }
            else
            {
                isCancel = true;
            }
            return isCancel;
        }
    };
    
    /**
     * Connects the AlphaView letter ruler to the list: a letter becomes an adapter position and a
     * floating letter label.
     */
    AlphaView.OnRulerChangedListener rulerLis = new AlphaView.OnRulerChangedListener()
    {
        @Override
        public void onTextChanged(char letter)
        {
            AndroidUtil.closeKeyBoard(ContactChooseActivity.this);
            if (mAdapter != null)
            {
                String key = "" + letter;
                // A position of -10 leaves both the list and the letter label unchanged.
                int position = mAdapter.getAlphaIndexed(key);
                if (position != -10)
                {
                    tvLetter.setText(key);
                    tvLetter.setVisibility(View.VISIBLE);
                    lvContacts.setSelection(position);
                }
            }
        }

        @Override
        public void onSearchPressed()
        {
        }

        @Override
        public void onActionChanged(boolean isSearchAction)
        {
            // When the ruler is released, the letter label is hidden 500 ms later so the last
            // letter stays briefly visible.
            if (!isSearchAction)
            {
                tvLetter.postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        tvLetter.setVisibility(View.GONE);
                    }
                }, 500);
            }
        }
    };

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.tv_sure:
            // The values are copied in insertion order into an ArrayList, which is Serializable
            // and can be put into the Intent. setResult hands them back to the activity that
            // started this one.
            ArrayList<ContactInfo> temp = new ArrayList<ContactInfo>();
            for (String key : selectMembers.keySet())
            {
                temp.add(selectMembers.get(key));
            }
            Intent intent = new Intent(this, MeettingActivity.class);
            intent.putExtra("conatct", temp);
            setResult(RESULT_OK, intent);
            finish();
            break;
        case R.id.iv_title_left:
            finish();
            break;
        case R.id.bt_search_del:
            etSearch.setText("");
            break;
        case R.id.iv_title_right:
            // The trimmed search text fills the new contact's form: only digits go in as the
            // number (for example "13800"), any other text as the name (for example "Ann"), and
            // empty text leaves both blank.
            String tmp = etSearch.getText().toString().trim();
            if(tmp == null || tmp.length() == 0)
            {
            	ContactManager.addNewContact(ContactChooseActivity.this, "", "");
            }
            else if(tmp.matches("[0-9]+"))
            {
            	ContactManager.addNewContact(ContactChooseActivity.this, tmp, "");
            }
            else
            {
            	ContactManager.addNewContact(ContactChooseActivity.this, "", tmp);
            }
            break;
        case R.id.iv_select:
            // Deselecting always passes this check. Selecting passes only while fewer than 8
            // numbers are chosen, so with 8 chosen a new tap only shows the limit toast.
            if (v.isSelected() || selectMembers.size() < 8)
            {
                try
                {
                    // The view's tag must be the row's ContactInfo. Any exception on this path is
                    // caught and printed, and the tap then does nothing.
                    ContactInfo ci = (ContactInfo)v.getTag();
                    // A contact with more than one number skips the checks below; its numbers are
                    // checked one by one in the dialog.
                    if (ci.phones.size() > 1)
                    {
                        choosePhone(ci);
                    }
                    else
                    {
                        // Checks run in order. Removing a number in the call is refused. Adding is
                        // refused for a number already chosen, for the user's own number and for a
                        // number that fails PhoneUtil.checkPhone. Only when none match does the
                        // selection flip.
                        if (v.isSelected() && callingMembers.contains(ci.displayPhone))
                        {
                            showToast(R.string.tip_confence_meeting);
                        }
                        else if(!v.isSelected() && selectMembers.containsKey(ci.displayPhone))
                        {
                            showToast(R.string.tip_confence_repeat);
                        }
                        else if (!v.isSelected() && UserConfApp.getPhone(ContactChooseActivity.this).equals(ci.displayPhone))
                        {
                        	showToast(R.string.tip_selfphone);
                        }
                        else if(!v.isSelected() && (!PhoneUtil.checkPhone(ci.displayPhone)))
                        {
                        	showToast(R.string.tip_errorconfrencephone);
                        }
                        else
                        {
                            v.setSelected(!v.isSelected());
                            changeView(ci, v.isSelected());
                            mAdapter.changeState(ci.displayPhone, v.isSelected());
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                showToast(R.string.tip_confence_limit);
            }
            break;
        }
    }
    
    /**
     * 选择联系人的号码
     * @param info
     */
    private void choosePhone(final ContactInfo info)
    {
        CustomDialog dialog = new CustomDialog(this);
        dialog.setTitle(info.displayName);
        dialog.setmidconView(R.layout.dialog_listview);
        ListView lv = (ListView)dialog.findViewById(R.id.lv_item_list);
        // The rows are the contact's numbers plus a cancel label as the last row. The item handler
        // relies on that last position being cancel.
        final List<String> data = new ArrayList<String>();
        for (String p : info.phones)
        {
            data.add(p);
        }
        // 添加取消按钮
        data.add(getString(R.string.com_cancel));
        lv.setAdapter(new PhoneAdapter(data));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                if(position != data.size()-1)
                {
                    // The row tag is the Boolean set in PhoneAdapter.getView (true when this
                    // number is already selected). isSelect is the requested new state.
                    boolean isSelect = !(Boolean)v.getTag();
                    // The limit applies only to adding. Removing is allowed even with 8 chosen.
                    if (isSelect && selectMembers.size() >= 8)
                    {
                        showToast(R.string.tip_confence_limit);
                        return;
                    }
                    String phone = data.get(position);
                    // The same refusals as the single-number path, checked in a different order:
                    // in-call removal, own number, invalid number, then duplicate.
                    if (!isSelect && callingMembers.contains(phone))
                    {
                        showToast(R.string.tip_confence_meeting);
                    }
                    else if(isSelect && UserConfApp.getPhone(ContactChooseActivity.this).equals(phone))
                    {
                    	showToast(R.string.tip_selfphone);
                    }
                    else if(isSelect && (!PhoneUtil.checkPhone(phone)))
                    {
                    	showToast(R.string.tip_errorconfrencephone);
                    }
                    else if(isSelect && selectMembers.containsKey(phone))
                    {
                    	showToast(R.string.tip_confence_repeat);
                    }
                    else
                    {
                        // Builds a separate ContactInfo holding only this number, so every number
                        // of a multi-number contact becomes its own member keyed by that number.
                        ContactInfo ci = new ContactInfo();
                        ci.id = info.id;
                        ci.displayName = info.displayName;
                        ci.displayPhone = phone;
                        ci.photoId = info.photoId;
                        changeView(ci, isSelect);
                    }
                }
                // Any row click closes the dialog, whether it is cancel, a refusal with a toast or
                // a change.
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    /**
     * 初始化数据，界面第一次显示时当前加入时已有的与会者或者本来要通话的联系人
     */
    @SuppressWarnings("unchecked")
	private void initData()
    {
        // The list is read from the same "conatct" key that onClick uses for the result.
        List<ContactInfo> data = (List<ContactInfo>)getIntent().getSerializableExtra("conatct");
        isCalling = getIntent().getBooleanExtra("meetstate", false);
        if (data != null && data.size() > 0)
        {
            for (ContactInfo ci : data)
            {
                // Each passed member goes through changeView, so the strip, maps, footer and
                // counter are built the same way as for a manual pick.
                changeView(ci, true);                
                if (isCalling)
                {
                    callingMembers.add(ci.displayPhone);
                }
            }
            // The scroll waits 100 ms so the strip has laid out the added views before jumping to
            // the newest member.
            hslView.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    hslView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            }, 100);
        }
    }
    
    /**
     * 选择联系人自动添加到上方成员视图区域
     * @param ci
     * @param isSelect
     */
    private void changeView(final ContactInfo ci, boolean isSelect)
    {
        // The adapter is updated with the contact id, so its mark belongs to the contact. This
        // path never calls mAdapter.changeState with the number.
        mAdapter.changeState(ci.id, isSelect);
        if (isSelect)
        {
            final View v = RelativeLayout.inflate(this, R.layout.item_confrence, null);
            ImageView ivHead = (ImageView)v.findViewById(R.id.iv_head);
            // A stored photo is loaded through ImageLoader. Otherwise a cycled background shows
            // the last two characters of the name, for example "Zhang Wei" (9 characters) gives
            // substring(7) = "ei", and a name shorter than 2 characters is shown whole.
            if (ci.photoId > 0)
            {
                ImageLoader.getInstance().displayImage("yx_photo://" + ci.photoId, ivHead);
            }
            else
            {
                ivHead.setImageResource(headViews[(selectMembers.size()) % 7]);
                TextView tv = (TextView)v.findViewById(R.id.tv_name);
                tv.setText(ci.displayName.substring(ci.displayName.length() < 2 ? 0 : ci.displayName.length() - 2));
            }
            // Tapping a member avatar removes that number unless it is in the current call.
            v.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    if (callingMembers.contains(ci.displayPhone))
                    {
                        showToast(R.string.tip_confence_meeting);
                    }
                    else
                    {
                        changeView(ci, false);
                    }
                }
            });
            llMembers.addView(v);
            v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translucent_enter));
            hslView.postDelayed(new Runnable()
            {
                public void run()
                {
                    hslView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            }, 100);
            // Both maps are filled after the view is built, so the background index above used the
            // count before this member was added.
            selectViews.put(ci.displayPhone, v);
            selectMembers.put(ci.displayPhone, ci);
        }
        else
        {
            // Deselecting expects a view stored under this number by an earlier select.
            final View v = selectViews.get(ci.displayPhone);
            v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.translucent_exit));
            // Removal waits 200 ms so the exit animation can play on the view before it leaves the
            // strip.
            llMembers.postDelayed(new Runnable()
            {
                public void run()
                {
                    llMembers.removeView(v);
                }
            }, 200);
            selectMembers.remove(ci.displayPhone);
            // The list marks a contact, not a number: it stays marked while another of its
            // numbers is still picked.
            for (ContactInfo m : selectMembers.values())
            {
                if (TextUtils.equals(m.id, ci.id))
                {
                    mAdapter.changeState(ci.id, true);
                    break;
                }
            }
        }
        
        // The footer slides out when the last member is removed. It slides in only when it changes
        // from hidden to shown, so later picks only update the count text.
        if (selectMembers.size() == 0)
        {
            vChoose.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fling_out_left2right));
            vChoose.setVisibility(View.GONE);
        }
        else
        {
            if (vChoose.getVisibility() == View.GONE)
            {
                vChoose.setVisibility(View.VISIBLE);
                vChoose.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fling_in_right2left));
            }
            // The count is put into the tv_sure_count format string, for example 3 members gives
            // that text with 3.
            tvSure.setText(String.format(getString(R.string.tv_sure_count), selectMembers.size()));
        }
    }
    
    /**
     * Lists a contact's numbers plus the trailing cancel row in the choosePhone dialog. The on/off
     * state is read from selectMembers each time a row is drawn.
     */
    class PhoneAdapter extends BaseAdapter
    {
        private List<String> phones;
        
        public PhoneAdapter(List<String> phoneList)
        {
            phones = phoneList;
        }
        
        @Override
        public int getCount()
        {
            return phones == null ? 0 : phones.size();
        }
        
        @Override
        public String getItem(int position)
        {
            return phones.get(position);
        }
        
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view = null;
            TextView tv = null;
            if (convertView == null)
            {
                view = RelativeLayout.inflate(parent.getContext(), R.layout.item_list_textview, null);
                tv = (TextView)view;
            }
            else
            {
                view = convertView;
                tv = (TextView)view;
            }
            String phone = getItem(position);
            // The last row is the cancel label. It gets no switch icon and no new tag.
            if (position == getCount() - 1)
            {
                tv.setText(phone);
                tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            else
            {
                tv.setText(phone);
                // The Boolean tag records whether this number is currently chosen. The dialog's
                // click handler reads and inverts it to get the requested state.
                view.setTag(selectMembers.containsKey(phone));
                if (view.getTag().equals(true))
                {
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_on, 0);
                }
                else
                {
                    tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.switch_off, 0);
                }
            }
            return tv;
        }
    }

}
