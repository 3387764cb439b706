/*
 * Keeps an in-memory, grouped snapshot of the device call log and edits the call log provider.
 * init loads the snapshot on a worker thread and registers an observer. Each change reported to
 * that observer first runs modifyRecvCall and then starts another reload. Each finished load
 * replaces mListCallLog and publishes a CallLogEvent that subscribers receive through
 * NotificationCenter. insert writes an outgoing row and remembers its id in insertedId; together
 * with incomingNumber, which is set from outside, that id lets modifyRecvCall either delete the
 * newest type-1 row or move its duration onto the remembered row. setCallLog and modifyRecvCall
 * share the instance lock.
 */
package com.quabevia.hula.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.hula.data.CallLogData;
import com.quabevia.hula.data.CallLogEvent;
import com.quabevia.hula.data.base.BaseEvent;
import com.quabevia.hula.util.PhoneUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CallLogManager {

    private static final String TAG = "CallLogManager";

    /**
     * Current snapshot, one CallLogData per filtered number with the group of the newest call
     * first; setCallLog reassigns it rather than changing it in place.
     */
    private List<CallLogData> mListCallLog = new ArrayList<>();
    /**
     * A ContentObserver built with a null Handler gets onChange on a binder thread. Each change
     * starts a full re-query on its own thread; the reloads run one at a time.
     */
    private ContentObserver mCallLogObserver = new ContentObserver(null) {

        @Override
        public void onChange(boolean selfChange) {
            NLog.d(TAG, "-----onChange incomNum=%s", incomingNumber);
            // Runs synchronously on the observer thread before update() starts the reload, so a
            // deletion made by its first branch comes before the re-query; its second branch works
            // on a separate thread and is not ordered with the reload.
            modifyRecvCall();
            update();
            super.onChange(selfChange);
        }
    };


    private CallLogManager() {
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, which the JVM
     * initializes only once.
     */
    private static class InstanceHolder {
        public static volatile CallLogManager INSTANCE = new CallLogManager();
    }

    public static CallLogManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void subscriber(Subscriber<BaseEvent> subscriber) {
        NotificationCenter.defaultCenter().subscriber(CallLogEvent.class, subscriber);
    }

    public void unsubscriber(Subscriber<BaseEvent> subscriber) {
        NotificationCenter.defaultCenter().unsubscribe(CallLogEvent.class, subscriber);
    }

    /**
     * Stops further change callbacks; a load already running still finishes and publishes its
     * event.
     */
    public void destory(){
        AppConfigure.getAppContext().getContentResolver().unregisterContentObserver(mCallLogObserver);
    }

    /**
     * Returns the list last published; call again after a CallLogEvent to see the new snapshot,
     * because the field is replaced, not updated.
     */
    public List<CallLogData> getCallLogData() {
        return mListCallLog;
    }

    /**
     * The initial load runs asynchronously with token 0 and may finish before or after the
     * observer is registered; subscribers learn of it through EVENT_CODE_INIT_CALLLOG_FINISHED.
     */
    public void init() {
        queryCallLog(0);
        AppConfigure.getAppContext().getContentResolver().
                registerContentObserver(CallLog.Calls.CONTENT_URI, true, mCallLogObserver);
    }

    public void update() {
        queryCallLog(1);
    }

    /**
     * Each call starts a new thread; setCallLog is synchronized, so overlapping loads run one at a
     * time. The token only chooses the event code and whether the location cache is refreshed.
     */
    private void queryCallLog(final int token) {
        new Thread() {
            @Override
            public void run() {
                setCallLog(token);
            }
        }.start();
    }

    /**
     * The getters below read columns by position 0 to 5, so they depend on the order of this
     * projection.
     */
    private synchronized void setCallLog(int token) {
        String[] projection = new String[]{
                CallLog.Calls._ID,
                CallLog.Calls.CACHED_NAME,
                CallLog.Calls.NUMBER,
                CallLog.Calls.DATE,
                CallLog.Calls.TYPE,
                CallLog.Calls.DURATION,
        };
        Cursor cursor = null;
        try {
            cursor = AppConfigure.getAppContext().getContentResolver().query(
                    CallLog.Calls.CONTENT_URI,
                    projection,
                    null,
                    null,
                    CallLog.Calls.DATE + " DESC");
            // Without a cursor the method returns before publishing, so subscribers get no event
            // and the old list stays.
            if (cursor == null) return;

            // The list is replaced, not cleared, so a reference taken earlier from getCallLogData
            // keeps the old snapshot; it is filled before it is published.
            List<CallLogData> list = new ArrayList<>();
            if (cursor.getCount() > 0) {
                // Group the call records by filtered number, newest first
                HashMap<String, CallLogData> mapCallLog = new HashMap<>();
                ArrayList<String> arrayKey = new ArrayList<>();
                cursor.moveToFirst();
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);
                    String phone = cursor.getString(2);
                    String fNumber = PhoneUtil.filterNumber(phone);

                    // Numbers that filter to null or to fewer than four characters are dropped: a
                    // filtered "123" is skipped, while "1234" is kept.
                    if (fNumber == null || fNumber.length() < 4) {
                        continue;
                    }

                    int id = cursor.getInt(0);
                    String name = cursor.getString(1);
                    long date = cursor.getLong(3);
                    int type = cursor.getInt(4);
                    long duration = cursor.getLong(5);

                    // Rows arrive newest first, so the first row seen for a number creates its
                    // group and supplies the group's id, phone, date and type; later rows only add
                    // records.
                    CallLogData callLogData = mapCallLog.get(fNumber);
                    if (callLogData == null)
                    {
                        callLogData = new CallLogData(id, name, phone, date, type, fNumber);
                        mapCallLog.put(fNumber, callLogData);
                        arrayKey.add(fNumber);
                    }

                    callLogData.addRecord(id, type, date, duration);
                    // Only an empty group name is filled, so an older row never overwrites a name
                    // that is already set.
                    if (TextUtils.isEmpty(callLogData.getName()) && !TextUtils.isEmpty(name)) {
                        callLogData.setName(name);
                    }
                    mapCallLog.put(fNumber, callLogData);
                }
                // HashMap has no order, so arrayKey restores first-seen order: rows A, B, A
                // (newest first) give [A with 2 records, B with 1].
                for (String key : arrayKey) {
                    list.add(mapCallLog.get(key));
                }
                mListCallLog = list;
                CallLogEvent event = new CallLogEvent();
                event.eventCode = token == 0 ? CallLogEvent.EVENT_CODE_INIT_CALLLOG_FINISHED : CallLogEvent.EVENT_CODE_UPDATE_CALLLOG_FINISHED;
                NotificationCenter.defaultCenter().publish(event);
                // The location cache is refreshed only after the initial load, and only when that
                // load found rows; updates and an empty log skip it.
                if(token==0)LocatHelper.getInstance().cacheCallLog();
            } else {
                // An empty call log still publishes, so subscribers get an empty list rather than
                // the old one.
                mListCallLog = list;
                CallLogEvent event = new CallLogEvent();
                event.eventCode = token == 0 ? CallLogEvent.EVENT_CODE_INIT_CALLLOG_FINISHED : CallLogEvent.EVENT_CODE_UPDATE_CALLLOG_FINISHED;
                NotificationCenter.defaultCenter().publish(event);
            }
        }catch (Exception e){
            // A failure before publishing leaves the previous list in place and sends no event;
            // the finally block still closes the cursor.
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Compares against each group's filtered phone, so callers must pass a number filtered the
     * same way; empty input or no match returns null.
     */
    public CallLogData getByPhone(String fPhone) {
        if (!TextUtils.isEmpty(fPhone)) {
            for (CallLogData data : mListCallLog) {
                if (data.getFilterPhone().equals(fPhone))
                    return data;
            }
        }
        return null;
    }

    /**
     * Unlike getByPhone, this matches the raw NUMBER column exactly, so a number stored in another
     * format matches no rows.
     */
    public void delByPhone(String phone) {
        try {
            ContentResolver resolver = AppConfigure.getAppContext().getContentResolver();
            int count = resolver.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + " = ?", new String[]{phone});
            NLog.d(TAG, "-------delByPhone phone=%1$s, count=%2$s", phone, count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delById(String id) {
        try {
            ContentResolver resolver = AppConfigure.getAppContext().getContentResolver();
            int count = resolver.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls._ID + " = ?", new String[]{id});
            NLog.d(TAG, "-------delById id=%1$s, count=%2$s", id, count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes every call log row; the deleted count is only logged.
     */
    public void delAll(Context context) {
        try {
            ContentResolver resolver = AppConfigure.getAppContext().getContentResolver();
            int count = resolver.delete(CallLog.Calls.CONTENT_URI, null, null);
            NLog.d(TAG, "-------delAll=%s", count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Id of the row written by the two-argument insert, 0 while none is pending; modifyRecvCall
     * uses it to pick its branch and resets it after a successful duration update.
     */
    private int insertedId;
    /**
     * Writes an outgoing record stamped with the current time, duration 0 and NEW set, then saves
     * its id for modifyRecvCall.
     */
    public void insert(String phone, String name)
    {
        Cursor cursor = null;
        try {
            ContentResolver resolver = AppConfigure.getAppContext().getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.NUMBER, phone);
            values.put(CallLog.Calls.CACHED_NAME, name);
            values.put(CallLog.Calls.DATE, System.currentTimeMillis());
            values.put(CallLog.Calls.DURATION, 0);
            values.put(CallLog.Calls.TYPE, CallLog.Calls.OUTGOING_TYPE);
            values.put(CallLog.Calls.NEW, "1");

            resolver.insert(CallLog.Calls.CONTENT_URI, values);
            // Remember the id of the newest record, i.e. the one just inserted
            cursor = resolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID}, null, null, CallLog.Calls.DATE + " DESC");
            // With no cursor or no rows, insertedId keeps its previous value.
            if (cursor != null && cursor.moveToFirst()) {
                insertedId = cursor.getInt(0);
                NLog.d(TAG, "-------insert id=%s", insertedId);
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Applies these defaults: a null phone or name becomes empty, date 0 becomes now, a null
     * duration becomes "1" and a null type becomes "2". This overload leaves insertedId untouched.
     */
    public void insert(String phone, String name, long date, String duration, String type) {
        try {
            ContentResolver resolver = AppConfigure.getAppContext().getContentResolver();
            ContentValues values = new ContentValues();
            values.put(CallLog.Calls.NUMBER, phone==null?"":phone);
            values.put(CallLog.Calls.CACHED_NAME, name==null?"":name);
            values.put(CallLog.Calls.DATE, date==0?System.currentTimeMillis():date);
            values.put(CallLog.Calls.DURATION, duration==null?"1":duration);
            values.put(CallLog.Calls.TYPE, type==null?"2":type);
            values.put(CallLog.Calls.NEW, "1");

            resolver.insert(CallLog.Calls.CONTENT_URI, values);

        } catch (Exception e) {
            NLog.e(TAG, "-------insert Exception:%s",e.getMessage());
        }
    }



    /**
     * Set by other code; while it is null or empty, modifyRecvCall does nothing, and the two query
     * helpers either replace it or clear it.
     */
    public String incomingNumber;
    /**
     * With no pending insert, it deletes the newest type-1 row if getRecvCallId accepts it. With a
     * pending insert, it copies that row's duration onto the inserted row on a worker thread.
     */
    public synchronized void modifyRecvCall()
    {
        NLog.d(TAG, "------modifyRecvCall incomNum=%1$s; id=%2$s",incomingNumber, insertedId);
        if(!TextUtils.isEmpty(incomingNumber)&&insertedId==0)
        {
            int missdId = getRecvCallId();
            // -10 is getRecvCallId's no-match value, returned for a different number, an empty
            // result or a failed query; incomingNumber is then left as the helper set it.
            if(missdId != -10) {
                delById(String.valueOf(missdId));
                incomingNumber = null;
            }

        }else if(!TextUtils.isEmpty(incomingNumber)&&insertedId!=0){
            // This thread runs outside the method's lock, so the reload started by onChange may
            // read the log before the duration is written.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        long actCallTime = getRecvCallDuration();
                        // Only a positive duration is copied. At zero, insertedId is kept, so a
                        // later change retries this branch if incomingNumber is still set.
                        if (actCallTime>0) {
                            ContentResolver resolver = AppConfigure.getAppContext().getContentResolver();
                            ContentValues values = new ContentValues();
                            values.put(CallLog.Calls.DURATION, actCallTime);
                            incomingNumber = null;
                            int result = resolver.update(CallLog.Calls.CONTENT_URI, values,
                                    CallLog.Calls._ID + " = ? ",new String[]{""+insertedId});
                            // Clearing insertedId ends the pending state, so the next change takes
                            // the deletion branch.
                            insertedId = 0;
                            NLog.d(TAG,"------modifyRecvCall result = %s", result);
                        }
                    } catch (Exception e) {
                        NLog.e(TAG, "------Exception_modifyRecvCall =%s", e.getMessage());
                    }
                }
            }).start();
        }
    }

    /**
     * Looks only at the newest row whose TYPE is "1". It returns that row's id when its number is
     * "-1", "-2" or equal to incomingNumber, storing the number back into incomingNumber;
     * otherwise it returns -10 and clears incomingNumber. A null cursor throws at moveToFirst and
     * ends in the catch, which also returns -10.
     */
    private int getRecvCallId()
    {
        Cursor cursor = null;
        int id = -10;
        try
        {
            ContentResolver resolver = AppConfigure.getAppContext().getContentResolver();
            String[] projection = new String[]{CallLog.Calls._ID,
                    CallLog.Calls.NUMBER};

            cursor = resolver.query(CallLog.Calls.CONTENT_URI,
                    projection,
                    CallLog.Calls.TYPE + " = ?",
                    new String[]{"1"},
                    CallLog.Calls.DATE + " DESC");

            if (cursor.moveToFirst())
            {
                id = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
                String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
                // "-1" and "-2" stand for unknown and hidden numbers
                if (!number.equals("-2")&&!number.equals("-1")&&!number.equals(incomingNumber))
                {
                    id = -10;
                    incomingNumber = null;
                }else {
                    incomingNumber = number;
                }
                NLog.d(TAG, "------getRecvCallId = %1$s; number=%2$s", id, number);
            }

        }catch (Exception e){
            NLog.e(TAG, "------Exception_getRecvCallId =%s", e.getMessage());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return id ;
    }

    /**
     * Uses the same acceptance rule as getRecvCallId, but returns the row's DURATION and deletes
     * the accepted row, so its time moves onto the inserted record. A rejection, an empty result
     * or a failure returns 0.
     */
    private long getRecvCallDuration()
    {
        Cursor cursor = null;
        long duration = 0;
          try
          {
              ContentResolver resolver = AppConfigure.getAppContext().getContentResolver();
              String[] projection = new String[]{CallLog.Calls._ID,
                      CallLog.Calls.DURATION, CallLog.Calls.NUMBER};

              cursor = resolver.query(CallLog.Calls.CONTENT_URI,
                      projection,
                      CallLog.Calls.TYPE + " = ?",
                      new String[]{"1"},
                      CallLog.Calls.DATE + " DESC");

              if (cursor.moveToFirst())
              {
                  int id = cursor.getInt(0);
                  duration = cursor.getLong(1);
                  String number = cursor.getString(2);
                  if (!number.equals("-2")&&!number.equals("-1")&&!number.equals(incomingNumber))
                  {
                      duration = 0;
                      incomingNumber = null;
                  }else {
                      incomingNumber = number;
                      delById(""+id);
                  }
                  NLog.d(TAG, "------getRecvCallDuration = %1$s; number=%2$s", duration, number);
              }

          }catch (Exception e){
              NLog.e(TAG, "------Exception_getRecvCallDuration =%s", e.getMessage());
          }finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return duration ;
    }

}
