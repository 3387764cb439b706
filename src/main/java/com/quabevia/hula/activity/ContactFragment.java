/*
 * Shows the contact list with a live search box and an alphabet ruler for jumping to sections.
 * Contacts come sorted from the ContactManager singleton. The fragment subscribes to it in
 * onCreate and unsubscribes in onDestroy, and each relevant ContactEvent reloads the adapter. Text
 * typed in the search field goes through searchWacher to searchText, which switches the adapter
 * between a keyword result and the full list. Tapping a row opens ContactDetailActivity, and the
 * title's right button starts a new contact prefilled from the search text.
 */
package com.quabevia.hula.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.framework.util.AndroidUtil;
import com.quabevia.hula.adapter.ContactAdapter;
import com.quabevia.hula.app.ContactManager;
import com.quabevia.hula.base.BaseFragment;
import com.quabevia.hula.data.ContactEvent;
import com.quabevia.hula.data.ContactInfo;
import com.quabevia.hula.data.base.BaseEvent;
import com.quabevia.hula.view.AlphaView;
import com.quabevia.zxt.R;

import java.util.ArrayList;
import java.util.List;

public class ContactFragment extends BaseFragment implements Subscriber<BaseEvent> {
    private static final String TAG = "ContactFragment";
    /**
     * 联系人列表UI
     */
    private ListView lvContacts;

    private ContactAdapter mContactAdapter;
    /**
     * 初始联系人列表 为了查找 用
     */
    private static List<ContactInfo> mListContact = new ArrayList<>();

    /**
     * 查找过滤后的联系人列表
     */
    private List<ContactInfo> filterList;

    private EditText etSearch;
    private View vDelSearch;

    private AlphaView alphaView;
    private TextView tvLetter;

    /**
     * Root view, inflated once and reused when the view is recreated, so the listeners and adapter
     * wired in onCreateView are set up only the first time.
     */
    private View group;

    /**
     * The position comes from the adapter, so it indexes whatever list the adapter holds at that
     * moment, filtered or full.
     */
    AdapterView.OnItemClickListener itemClickLis = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                ContactInfo data = mContactAdapter.getItem(position);
                Intent intc = new Intent(getActivity(), ContactDetailActivity.class);
                intc.putExtra("extra_name_contact_info", data);
                intc.putExtra("extra_name_contact_index", position);
                gotoActivity(intc);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shared by the list and the search box: touching the list hides the keyboard and drops search
     * focus, and touching the search box asks for the keyboard. Returning false lets each view
     * still handle the touch itself, for scrolling or placing the cursor; a touch on any other
     * view is consumed by returning true.
     */
    View.OnTouchListener onTouchLis = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v.getId() == R.id.lv_contact) {
                AndroidUtil.closeKeyBoard(getActivity());
                etSearch.clearFocus();
            } else if (v.getId() == R.id.et_search) {
                etSearch.clearFocus();
                AndroidUtil.openKeyBoard(getActivity());
            } else {
                return true;
            }
            return false;
        }
    };

    private TextWatcher searchWacher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, including the programmatic clear from the delete button, so
            // the delete button is visible only while there is text and the list always follows
            // the box.
            vDelSearch.setVisibility((s.length() == 0) ? View.GONE : View.VISIBLE);
            searchText(s.toString());
        }
    };
    AlphaView.OnRulerChangedListener rulerLis = new AlphaView.OnRulerChangedListener() {
        @Override
        public void onTextChanged(char text) {
            AndroidUtil.closeKeyBoard(getActivity());
            if (mContactAdapter != null) {
                String key = text + "";
                // getAlphaIndexed gives the list position of the letter's section, or -10 when
                // there is none; in that case the overlay and the scroll position are left as they
                // were.
                int position = mContactAdapter.getAlphaIndexed(key);
                if (position != -10) {
                    tvLetter.setText(key);
                    tvLetter.setVisibility(View.VISIBLE);
                    lvContacts.setSelection(position);
                }
            }
        }

        @Override
        public void onSearchPressed() {
        }

        @Override
        public void onActionChanged(boolean flag) {
            // flag false ends a ruler gesture; the letter overlay stays for 500 ms and then hides.
            if (!flag) {
                tvLetter.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tvLetter.setVisibility(View.GONE);
                    }
                }, 500);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filterList = new ArrayList<>();
        ContactManager.getInstance().subscriber(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A View can have only one parent, so a cached root must be detached from its previous
        // container before it is returned again.
        if (group != null) {
            ViewGroup parent = (ViewGroup) group.getParent();
            if (parent != null) {
                parent.removeView(group);
            }
        } else {
            group = inflater.inflate(R.layout.fragment_contact, null);
            setTitle(group, R.string.contact_title, 0, R.drawable.bt_add_contact, this);
            etSearch = (EditText) group.findViewById(R.id.et_search);
            etSearch.addTextChangedListener(searchWacher);
            etSearch.setOnTouchListener(onTouchLis);
            vDelSearch = group.findViewById(R.id.bt_search_del);
            vDelSearch.setOnClickListener(this);
            tvLetter = (TextView) group.findViewById(R.id.tv_alpha);
            alphaView = (AlphaView) group.findViewById(R.id.alpha);
            alphaView.setOnRulerChangedListener(rulerLis);
            lvContacts = (ListView) group.findViewById(R.id.lv_contact);
            lvContacts.setOnTouchListener(onTouchLis);
            lvContacts.setOnItemClickListener(itemClickLis);
            mContactAdapter = new ContactAdapter();
            lvContacts.setAdapter(mContactAdapter);
            mListContact = ContactManager.getInstance().getSortedContactList();
            // Data is pushed only when the manager already has contacts; otherwise the adapter
            // stays empty until a ContactEvent fills it.
            if (mListContact.size() != 0) {
                mContactAdapter.onDataChanged(mListContact);
                lvContacts.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mContactAdapter.notifyDataSetChanged();
                    }
                }, 80);
            }
        }
        return group;
    }

    private void searchText(final String text) { // 如果搜索框内容为空，则显示所有联系人
        // The search mode is set at once, while the keyword lookup is posted to the list's message
        // queue and runs after the current text callback; both branches scroll back to the top.
        mContactAdapter.setSearchMode(text);
        if (!TextUtils.isEmpty(text)) {
            // 按关键字查找联系人，把结果赋值给filterList，然后调用adapter刷新
            lvContacts.post(new Runnable() {
                @Override
                public void run() {
                    filterList = ContactManager.getInstance().searchByKeyword(text);
                    mContactAdapter.onDataChanged(filterList);
                    lvContacts.setSelection(0);
                }
            });
        } else {
            mContactAdapter.onDataChanged(mListContact);
            lvContacts.setSelection(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_title_right:
                // An empty box gives two empty fields, a string of digits goes in the first field,
                // and anything else goes in the second. For example "5551234" becomes ("5551234",
                // ""), while "Ann 2" becomes ("", "Ann 2") because the regex needs every character
                // to be a digit.
                String search = etSearch.getText().toString().trim();
                if (search == null || search.length() == 0) {
                    ContactManager.addNewContact(getActivity(), "", "");
                } else {
                    if (search.matches("[0-9]+")) {
                        ContactManager.addNewContact(getActivity(), search, "");
                    } else {
                        ContactManager.addNewContact(getActivity(), "", search);
                    }
                }
                break;
            case R.id.bt_search_del:
                // Setting empty text fires searchWacher, which hides this button and restores the
                // full list.
                etSearch.setText("");
                break;
        }
    }

    @Override
    public void onEvent(BaseEvent event) {
        NLog.d(TAG, "onEvent %s", event);
        if (event instanceof ContactEvent) {
            // Every ContactEvent except the locate-area-finished code reloads the sorted list into
            // the static mListContact, which all instances share. Other BaseEvent types are
            // ignored.
            if( ((ContactEvent) event).eventCode != ContactEvent.EVENT_CODE_INIT_LOCATAREA_FINISHED) {
                mListContact = ContactManager.getInstance().getSortedContactList();
                mContactAdapter.onDataChanged(mListContact);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribing before super stops the manager from calling onEvent on a destroyed
        // fragment.
        ContactManager.getInstance().unsubscriber(this);
        super.onDestroy();
    }
}
