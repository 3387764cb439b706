/*
 * Keeps an in-memory list of device contacts that have phone numbers, in the provider's sort-key
 * order, and answers lookups and searches against it. init starts the first load on a background
 * thread and registers an observer; later provider changes reload the list after a debounce.
 * setContact reads contacts through getContactInfos and publishes an event, then fills numbers
 * through setPhone (which may prepend a service entry via addKefu) and publishes a phone-finished
 * event to ContactEvent subscribers. Search methods write match type, keyword, start index and
 * length onto the cached ContactInfo objects themselves, so results share objects with the list
 * and each search overwrites earlier markings. The static methods write straight to the contacts
 * provider, either adding missing numbers to a contact found by display name or creating a new
 * contact.
 */
package com.quabevia.hula.app;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Intents;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.hula.data.ContactEvent;
import com.quabevia.hula.data.ContactInfo;
import com.quabevia.hula.data.base.BaseEvent;
import com.quabevia.hula.util.BugUtil;
import com.quabevia.hula.util.PhoneUtil;
import com.quabevia.hula.util.PinYinUtil;
import com.quabevia.zxt.R;
import com.yunliao.t9search.model.PinyinSearchUnit;
import com.yunliao.t9search.util.PinyinUtil;
import com.yunliao.t9search.util.QwertyMatchPinyinUnits;
import com.yunliao.t9search.util.T9Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

public class ContactManager {

    /**
     * The reference is replaced wholesale by setContact and addKefu, but setPhone fills phone
     * fields on the elements after the list has already been published, so readers may briefly see
     * contacts without numbers.
     */
    private List<ContactInfo> mInfos = new ArrayList<ContactInfo>();
    /**
     * Seven placeholder drawables, paired index for index with headViewsColors so a position gets
     * a matching image and color.
     */
    private int[] headViews = {R.drawable.bg_member1,R.drawable.bg_member2,R.drawable.bg_member3,R.drawable.bg_member4,R.drawable.bg_member5,R.drawable.bg_member6,R.drawable.bg_member7};
    private int[] headViewsColors = {R.color.bg_member1,R.color.bg_member2,R.color.bg_member3,R.color.bg_member4,R.color.bg_member5,R.color.bg_member6,R.color.bg_member7};
    /**
     * Pinyin output format built in init with tone marks dropped.
     */
    private HanyuPinyinOutputFormat format;

    /**
     * Result buffer reused by t9Search: it is cleared and refilled on each call, so a list
     * returned from one call changes on the next.
     */
    private List<ContactInfo> mSearchContacts = null;
    /**
     * Holds the first T9 input that matched nothing; while later inputs contain it, t9Search
     * returns null without scanning. Only init creates it.
     */
    private StringBuffer mFirstNoSearchResultInput = null;

    /**
     * The instance is built the first time getInstance touches this holder, and class
     * initialization guarantees that happens once.
     */
    private static class InstanceHolder {
        public static volatile ContactManager INSTANCE = new ContactManager();
    }

    public static ContactManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Must run before t9Search, because it creates the no-result buffer that method reads; the
     * load it starts is asynchronous, so mInfos is still empty when this returns.
     */
    public void init() {
        format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        setContact(0);
        // Passing true also reports changes below the URI; each report reaches onChange, which
        // schedules a reload with token 1.
        AppConfigure.getAppContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_VCARD_URI, true, mContactObserver);
        if (mFirstNoSearchResultInput == null) {
            mFirstNoSearchResultInput = new StringBuffer();
        } else {
            mFirstNoSearchResultInput.delete(0, mFirstNoSearchResultInput.length());
        }
    }

    public int getDefaultHead(int position){
        // Wraps the position into the seven entries, for example position 9 gives index 2.
        position = position%7;
        return headViews[position];
    }

    public int getDefaultHeadColor(int position){
        position = position%7;
        return headViewsColors[position];
    }

    public void destory(){
        AppConfigure.getAppContext().getContentResolver().unregisterContentObserver(mContactObserver);
    }

    /**
     * Subscribers receive the ContactEvent codes published through notifyEvent by setContact and
     * addKefu.
     */
    public void subscriber(Subscriber<BaseEvent> subscriber) {
        NotificationCenter.defaultCenter().subscriber(ContactEvent.class, subscriber);
    }

    public void unsubscriber(Subscriber<BaseEvent> subscriber) {
        NotificationCenter.defaultCenter().unsubscribe(ContactEvent.class, subscriber);
    }

    /**
     * Returns the live cached list rather than a copy; it stays empty until the first
     * getContactInfos pass finishes.
     */
    public List<ContactInfo> getSortedContactList(){
        return mInfos;
    }

    /**
     * Compares numbers exactly as setPhone stored them after PhoneUtil.filterNumber, returning the
     * first contact that holds the number.
     */
    public ContactInfo getContactByPhone(String phone){
        if (!TextUtils.isEmpty(phone)){
            for (ContactInfo info : mInfos){
                for (String str : info.phones){
                    if (str.equals(phone)){
                        return info;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The service entry built by addKefu has an empty id, and this method rejects empty input, so
     * it can never return that entry.
     */
    public ContactInfo getContactById(String id){
        if (!TextUtils.isEmpty(id)){
            for (ContactInfo info : mInfos){
                if (info.id.equals(id)){
                    return info;
                }
            }
        }
        return null;
    }





    /**
     * Substring match over every number of every contact. A contact with two matching numbers is
     * added twice, and displayPhone ends up as the last matching number. Each contact's type is
     * reset to SearchByNull first. An exception stops the scan but keeps the results gathered so
     * far.
     */
    public ArrayList<ContactInfo> searchByPhone(String keyword){
        ArrayList<ContactInfo> searchList = new ArrayList<ContactInfo>();
        if (!TextUtils.isEmpty(keyword)) {
            try{
                for (ContactInfo info : mInfos) {
                    info.setSearchByType(ContactInfo.SearchByType.SearchByNull);
                    Iterator<String> phoneIterator = info.phones.iterator();
                    while (phoneIterator.hasNext()){
                        String phone = phoneIterator.next();
                        if (phone.contains(keyword)) {
                            info.displayPhone = phone;
                            info.setSearchByType(ContactInfo.SearchByType.SearchByPhoneNumber);
                            searchList.add(info);
                        }
                    }
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        return searchList;
    }

    /**
     * Tries the name first through pinyin matching of the trimmed keyword; only when that fails
     * does it test the numbers, which can add the same contact once per matching number. Results
     * are ordered by mSearchComparator.
     */
    public ArrayList<ContactInfo> searchByKeyword(String keyword){
        ArrayList<ContactInfo> searchList = new ArrayList<ContactInfo>();
        String searchKeyStr = keyword.trim();
        if (!TextUtils.isEmpty(searchKeyStr)) {
            try{
                for (ContactInfo info : mInfos) {
                    StringBuffer chineseKeyWord = new StringBuffer();
                    // The matcher writes the matched part of the name into chineseKeyWord, and
                    // that text then drives the highlight keyword, start and length.
                    if (QwertyMatchPinyinUnits.matchPinyinUnits(info.getNamePinyinSearchUnits().getPinyinUnits(),info.displayName,searchKeyStr,chineseKeyWord)) {
                        info.setSearchByType(ContactInfo.SearchByType.SearchByName);
                        info.setMatchKeywords(chineseKeyWord.toString());
                        // If the matched text does not appear literally in displayName, indexOf
                        // yields -1 as the start index.
                        info.setMatchStartIndex(info.displayName.indexOf(chineseKeyWord.toString()));
                        info.setMatchLength(chineseKeyWord.length());
                        searchList.add(info);
                    }else {
                        Iterator<String> phoneIterator = info.phones.iterator();
                        while (phoneIterator.hasNext()){
                            String phone = phoneIterator.next();
                            if (phone.contains(searchKeyStr)){
                                info.displayPhone = phone;
                                info.setSearchByType(ContactInfo.SearchByType.SearchByPhoneNumber);
                                info.setMatchKeywords(searchKeyStr);
                                info.setMatchStartIndex(info.displayPhone.indexOf(searchKeyStr));
                                info.setMatchLength(searchKeyStr.length());
                                searchList.add(info);
                            }
                        }
                    }
                }
                // The sort runs only after a full scan, so an exception mid-scan returns partial
                // results unsorted.
                Collections.sort(searchList, ContactInfo.mSearchComparator);
            }catch (Exception exp) {
                exp.printStackTrace();
            }
        }
        return searchList;
    }


    /**
     * Null input clears every contact's marks, refills the shared buffer with all contacts and
     * empties the no-result memory, yet returns null because stT9Search is only assigned in the
     * non-null branch.
     */
    public List<ContactInfo> t9Search(String stT9) {
        List<ContactInfo> stT9Search = null;
        NLog.d("T9search", "keyword:" + stT9);
        if (stT9 == null) {
            if (mSearchContacts != null) {
                mSearchContacts.clear();
            } else {
                mSearchContacts = new ArrayList<ContactInfo>();
            }
            for (ContactInfo contacts : mInfos) {
                contacts.setSearchByType(ContactInfo.SearchByType.SearchByNull);
                contacts.clearMatchKeywords();
            }
            mSearchContacts.addAll(mInfos);
            mFirstNoSearchResultInput.delete(0, mFirstNoSearchResultInput.length());
        } else {

            // Short cut for inputs that extend a dead end: if "94" matched nothing, then "946"
            // contains it and returns null at once, while "3" does not, so the memory is cleared
            // and a full scan runs.
            if (mFirstNoSearchResultInput.length() > 0) {
                if (stT9.contains(mFirstNoSearchResultInput.toString())) {
                    return stT9Search;
                } else {
                    mFirstNoSearchResultInput.delete(0,
                            mFirstNoSearchResultInput.length());
                }
            }
            if (mSearchContacts != null) {
                mSearchContacts.clear();
            } else {
                mSearchContacts = new ArrayList<ContactInfo>();
            }

            int contactsCount = mInfos.size();
            PinyinSearchUnit pinyinSearchUnit = null;
            for (int i = 0; i < contactsCount; i++) {
                pinyinSearchUnit = mInfos.get(i).getNamePinyinSearchUnits();
                // T9Util.match tests the name's parsed pinyin units against the digit string and
                // leaves the matched text on the unit, which the lines below read back.
                if (T9Util.match(pinyinSearchUnit, stT9)) {
                    mInfos.get(i).setSearchByType(ContactInfo.SearchByType.SearchByName);
                    mInfos.get(i).setMatchKeywords(pinyinSearchUnit.getMatchKeyword().toString());
                    mInfos.get(i).setMatchStartIndex(mInfos.get(i).displayName.indexOf(pinyinSearchUnit.getMatchKeyword().toString()));
                    mInfos.get(i).setSourceLength(mInfos.get(i).displayName.length());
                    // Type length 1 marks a name match and 0 a number match, alongside the source
                    // length of the matched field.
                    mInfos.get(i).setTypeLength(1);
                    mInfos.get(i).setMatchLength(mInfos.get(i).getMatchKeywords().length());
                    mSearchContacts.add(mInfos.get(i));
                } else if (mInfos.get(i).displayPhone.contains(stT9)) {
                    mInfos.get(i).setSearchByType(ContactInfo.SearchByType.SearchByPhoneNumber);
                    mInfos.get(i).setMatchKeywords(stT9);
                    mInfos.get(i).setMatchStartIndex(mInfos.get(i).displayPhone.indexOf(stT9));
                    mInfos.get(i).setSourceLength(mInfos.get(i).displayPhone.length());
                    mInfos.get(i).setTypeLength(0);
                    mInfos.get(i).setMatchLength(stT9.length());
                    mSearchContacts.add(mInfos.get(i));
                }
            }

            // Only the first failing input is stored; longer inputs that contain it never get here
            // because they return early above.
            if (mSearchContacts.size() <= 0) {
                if (mFirstNoSearchResultInput.length() <= 0) {
                    mFirstNoSearchResultInput.append(stT9);
                }
            } else {
                Collections.sort(mSearchContacts, ContactInfo.mSearchComparator);
            }
            // The caller receives the shared buffer itself, not a copy.
            stT9Search = mSearchContacts;
        }
        return stT9Search;
    }



    /**
     * With a null handler, onChange is delivered directly rather than posted. The inner Handler
     * uses the Looper of the thread that builds this object, which is the thread that first calls
     * getInstance, so that thread needs a Looper.
     */
    private ContentObserver mContactObserver = new ContentObserver(null) {
        // 为了合并短时间内发出的多次通知,才用计时的方式,暂定2S
        private Handler handler = new Handler() {
            // Any message on this handler triggers a reload with token 1, which publishes the
            // update event rather than the init event.
            public void handleMessage(Message msg) {
                setContact(1);
            }
        };

        @Override
        public void onChange(boolean selfChange) {
            // Each change cancels the pending message and reschedules it, so changes arriving 500
            // ms apart produce one reload 2000 ms after the last of them.
            handler.removeMessages(101);
            handler.sendEmptyMessageDelayed(101, 2000);
        }

    };



    /**
     * Returns the blob of the photo row with that data id, or null if there is no row or the query
     * fails.
     */
    public byte[] getPhoto(int photo_id){
        byte[] data = null;
        Cursor cursorPhoto = null;
        try {
            // The argument is a Data row id, the kind of value getContactInfos stores in
            // info.photoId; only the first row's blob is read.
            cursorPhoto = AppConfigure.getAppContext().getContentResolver().query(Data.CONTENT_URI, new String[]{Photo.PHOTO}, Data._ID + "=?", new String[]{String.valueOf(photo_id)}, null);
            if (cursorPhoto != null) {
                if (cursorPhoto.moveToNext()) {
                    data = cursorPhoto.getBlob(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursorPhoto != null) {
                cursorPhoto.close();
            }
        }
        return data;
    }


    /**
     * Queries contacts sorted by SORT_KEY_PRIMARY ascending, so list order follows the provider's
     * sort key, and builds each contact's pinyin units and index letter. Numbers are not filled
     * here. On an exception or OutOfMemoryError it returns whatever was collected before the
     * failure.
     */
    private List<ContactInfo> getContactInfos() {
        List<ContactInfo> list = new ArrayList<ContactInfo>();
        Cursor cursor = null;
        try {
            cursor = AppConfigure.getAppContext().getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI, new String[] {
                            Contacts.HAS_PHONE_NUMBER, Contacts._ID, Contacts.DISPLAY_NAME,Contacts.PHOTO_ID }, null,
                    null, Contacts.SORT_KEY_PRIMARY + " asc");
            if (cursor == null) {
                return list;
            }
            // Column indexes follow the projection order: 0 has-phone flag, 1 id, 2 display name,
            // 3 photo id.
            while (cursor.moveToNext()) {
                // 只保留有电话的联系人
                if (cursor.getInt(0) >= 1) {
                    ContactInfo info = new ContactInfo();
                    info.id = cursor.getString(1);
                    info.displayName = cursor.getString(2);
                    info.photoId = cursor.getInt(3);
                    // The name must be parsed before getFirstLetter and getPinyinUnits read the
                    // unit, since both depend on the parsed units.
                    info.setNamePinyinSearchUnits(new PinyinSearchUnit(info.displayName));
                    PinyinUtil.parse(info.getNamePinyinSearchUnits());
                    info.alpha = PinYinUtil.getAlpha(PinyinUtil.getFirstLetter(info.getNamePinyinSearchUnits()));
                    info.pinyinUnits = info.getNamePinyinSearchUnits().getPinyinUnits();
                    list.add(info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            BugUtil.report("init contact " + e.getMessage());
        }catch (OutOfMemoryError e) {
            e.printStackTrace();
            // The report carries how many contacts had been built when memory ran out.
            BugUtil.report("OutOfMemoryError"+list.size());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Runs one provider query per contact. Each number goes through PhoneUtil.filterNumber, and
     * null results or results shorter than 4 characters are dropped, so "110" is skipped and
     * "10086" is kept. Contacts with no number rows keep whatever phones they already had.
     * Afterwards addKefu(true) may prepend the service entry without its own event, because
     * setContact publishes the phone-finished event right after.
     */
    private void setPhone(List<ContactInfo> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        Cursor cursor = null;
        try {
            Iterator<ContactInfo> it = list.iterator();
            ContactInfo info = null;
            while (it.hasNext()) {
                info = it.next();
                cursor = AppConfigure.getAppContext().getContentResolver().query(Phone.CONTENT_URI,new String[] { Phone.NUMBER }, Phone.CONTACT_ID + "=?",new String[] { info.id }, null);

                if (cursor != null && cursor.getCount() > 0) {
                    ArrayList<String> phones = new ArrayList<String>();
                    while (cursor.moveToNext()) {
                        String phone = PhoneUtil
                                .filterNumber(cursor.getString(0));
                        if (phone != null && phone.length() >= 4) {
                            phones.add(phone);
                        }
                    }
                    info.phones = phones;
                    if (phones.size() > 0) {
                        info.displayPhone = phones.get(0);
                    }
                }
                // Closing inside the loop keeps at most one cursor open; the finally covers a
                // cursor left open when an exception breaks the loop.
                if (cursor != null) {
                    cursor.close();
                }
            }
            addKefu(true);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Prepends the service entry only when a service number is configured, the list is non-empty
     * and the first entry is not already marked with '★'. Since this method always inserts at
     * index 0, that check stops repeated calls from adding duplicates. With an empty list nothing
     * is added. With isInit false it publishes the phone-finished event itself.
     */
    public void addKefu(boolean isInit) {
        String number= OtherConfApp.getServicePhone(AppConfigure.getAppContext());
        if (!TextUtils.isEmpty(number)&&mInfos!=null&&mInfos.size()!=0) {
            ContactInfo first = mInfos.get(0);
            if (first.alpha != '★') {
                ContactInfo info = new ContactInfo();
                info.id = "";
                info.displayName = "示例客服";
                info.setNamePinyinSearchUnits(new PinyinSearchUnit(info.displayName));
                PinyinUtil.parse(info.getNamePinyinSearchUnits());
                info.pinyinUnits = info.getNamePinyinSearchUnits().getPinyinUnits();
                info.alpha = '★';
                ArrayList<String> phones = new ArrayList<String>();
                phones.add(number);
                info.displayPhone = number;
                info.phones = phones;
                // A new list is published, so a reader iterating the old one is not disturbed.
                List<ContactInfo> list = new ArrayList<ContactInfo>(mInfos);
                list.add(0, info);
                ContactManager.this.mInfos = list;
                if(!isInit) {
                    ContactManager.this.notifyEvent(ContactEvent.EVENT_CODE_INIT_PHONE_FINISHED);
                }
            }
        }
    }

    /**
     * Each call starts its own thread. Subscribers to the first event see contacts whose phones
     * are not yet filled; the phone-finished event follows once setPhone returns, and token 0 then
     * also runs LocatHelper's cacheContact.
     */
    private void setContact(final int token){//int token 0初始化,1缓存更新
        new Thread() {
            @Override
            public void run() {
                try {
                    mInfos = getContactInfos();
                    if(token == 0) {
                        notifyEvent(ContactEvent.EVENT_CODE_INIT_CONTACT_FINISHED);
                    } else {
                        notifyEvent(ContactEvent.EVENT_CODE_UPDATE_CONTACT_FINISHED);
                    }
                    // addKefu inside setPhone may swap mInfos for a copy, but the copy holds the
                    // same contact objects that setPhone fills.
                    setPhone(mInfos);
                    notifyEvent(ContactEvent.EVENT_CODE_INIT_PHONE_FINISHED);
                    if(token == 0) {
                        LocatHelper.getInstance().cacheContact();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            };
        }.start();
    }


    /**
     * Builds a new event per call carrying only the code; subscribers tell the load stages apart
     * by that code.
     */
    private void notifyEvent(int eventCode){
        ContactEvent cEvent = new ContactEvent();
        cEvent.eventCode  = eventCode;
        NotificationCenter.defaultCenter().publish(cEvent);
    }

    /**
     * Opens the system insert screen prefilled with the number and name. Each setType replaces the
     * previous type, so only the raw_contact type is sent. Failures such as no matching activity
     * are printed and swallowed.
     */
    public static void addNewContact(Context c,final String phone,final String name){
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_INSERT);
            intent.setType("vnd.android.cursor.dir/person");
            intent.setType("vnd.android.cursor.dir/contact");
            intent.setType("vnd.android.cursor.dir/raw_contact");
            intent.putExtra(Intents.Insert.PHONE, phone);
            intent.putExtra(Intents.Insert.NAME, name);
            c.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up Data rows whose display_name equals name and uses the first row's contact id and
     * raw contact id. If the contact has number rows, only the missing numbers are added. If it
     * has none, all numbers are added. If no row matches, a new contact is created.
     */
    public static void addKefu(String name,String phones){
        Cursor c0 = null;
        Cursor c1 = null;
        try{
            ContentResolver resolver = AppConfigure.getAppContext().getContentResolver();
            c0 = resolver.query(Data.CONTENT_URI, new String[]{Data.CONTACT_ID, Data.RAW_CONTACT_ID}, "display_name=?", new String[]{name}, null);
            if(c0 != null && c0.moveToFirst()){
                c1 = resolver.query(Phone.CONTENT_URI,new String[]{Phone.NUMBER},Phone.CONTACT_ID+"=?" ,new String[]{c0.getString(0)},null);
                if(c1 != null && c1.getCount() > 0){
                    StringBuilder sb = new StringBuilder();
                    while(c1.moveToNext()){
                        sb.append(c1.getString(0));
                    }
                    // A number counts as present if it appears anywhere in the concatenation:
                    // existing "111" and "222" give "111222", so "111,333" yields ",333", and "12"
                    // would also count as present.
                    String[] phone = phones.split(",");
                    StringBuilder sb1 = new StringBuilder();
                    for(String s:phone){
                        if(sb.indexOf(s) == -1){
                            sb1.append(","+s);
                        }
                    }
                    String id = c0.getString(1);
                    // Drops the leading comma, so ",111,222" becomes "111,222". Nothing is added
                    // when every number is already there.
                    if (sb1.length() > 0) {
                        String p = sb1.substring(1);
                        boolean re = addPhones(id, p);
                        NLog.d("ContactManager", "-----addPhones u  %s %s %s", re,name,p);
                    }
                }else{
                    boolean re = addPhones(c0.getString(1), phones);
                    NLog.d("ContactManager", "-----addPhones n  %s %s %s", re,name,phones);
                }
            }else{
                boolean re = addContact(name, phones);
                NLog.d("ContactManager", "-----addKefu  %s %s %s", re,name,phones);
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            if(c0 != null)c0.close();
            if(c1 != null)c1.close();
        }
    }

    /**
     * Inserts one home-type Data row per comma-separated number into the given raw contact,
     * clearing and reusing one ContentValues. Returns false if any insert throws, possibly after
     * earlier numbers were already stored.
     */
    private static boolean addPhones(String id ,String phones){
        try{
            ContentValues values = new ContentValues();
            String[] data = phones.split(",");
            for(String phone:data){
                values.clear();
                values.put(Data.RAW_CONTACT_ID, id);
                values.put(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE);
                values.put(Phone.NUMBER,phone);
                values.put(Phone.TYPE,Phone.TYPE_HOME);
                // 向Data表插入电话
                AppConfigure.getAppContext().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            }
            return true;
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns false without writing anything when the name or numbers are empty. Otherwise it
     * creates a raw contact, then one structured-name row with the name as given name, then one
     * home-type phone row per comma-separated number.
     */
    public static boolean addContact(String name,String phones){
        try{
            if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(phones)){
                ContentValues values = new ContentValues();

                // The values are still empty here, so the raw contact is inserted with no account
                // fields set.
                Uri uri = AppConfigure.getAppContext().getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
                // 得到RawContacts表的ID,用于添加姓名和电话时使用RAW_CONTACT_ID
                long id = ContentUris.parseId(uri);
                // 添加姓名
                values.clear();
                values.put(Data.RAW_CONTACT_ID, id);
                values.put(Data.MIMETYPE,StructuredName.CONTENT_ITEM_TYPE);
                values.put(StructuredName.GIVEN_NAME, name);
                AppConfigure.getAppContext().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                // 添加电话
                String[] data = phones.split(",");
                for(String phone:data){
                    values.clear();
                    values.put(Data.RAW_CONTACT_ID, id);
                    values.put(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE);
                    values.put(Phone.NUMBER,phone);
                    values.put(Phone.TYPE,Phone.TYPE_HOME);
                    // 向Data表插入电话
                    AppConfigure.getAppContext().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
                }
                return true;
            }
        }catch(Exception e){
            e.printStackTrace();
            return false;
        }
        return false;
    }
}
