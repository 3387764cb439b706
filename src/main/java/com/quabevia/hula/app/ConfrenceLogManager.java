/*
 * Keeps an in-memory list of conference records read from the provider at
 * DBAdapter.CONFRENCELOG_URI, and writes to that provider. init starts an asynchronous load with
 * token 0 and registers an observer; each later change runs update, which reloads with token 1.
 * Each load builds a new list of Confrence objects, swaps it into mListConfrence and publishes a
 * ConfrenceEvent whose code tells an initial load from an update. Queries and list swaps happen on
 * worker threads under the instance lock.
 */
package com.quabevia.hula.app;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.hula.data.Confrence;
import com.quabevia.hula.data.ConfrenceEvent;
import com.quabevia.hula.data.base.BaseEvent;
import com.quabevia.hula.db.DBAdapter;

import java.util.ArrayList;
import java.util.List;

public class ConfrenceLogManager {

    private static final String TAG ="ConfrenceLogManager";

    /**
     * Last published snapshot; setConfrenceLog replaces it and getConfrenceLog reads it.
     */
    private List<Confrence> mListConfrence = new ArrayList<>();
    /**
     * Registered with descendant notifications, so a change to the URI or to any path under it
     * triggers a full reload with the update token.
     */
    private ContentObserver mObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            NLog.d(TAG,"-----onChange");
            update();
            super.onChange(selfChange);
        }
    };

    private ConfrenceLogManager(){
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first loads this class, which the JVM
     * initializes only once.
     */
    private static class InstanceHolder{
        public static volatile ConfrenceLogManager INSTANCE = new ConfrenceLogManager();
    }

    public static ConfrenceLogManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    public void subscriber(Subscriber<BaseEvent> subscriber) {
        NotificationCenter.defaultCenter().subscriber(ConfrenceEvent.class, subscriber);
    }

    public void unsubscriber(Subscriber<BaseEvent> subscriber) {
        NotificationCenter.defaultCenter().unsubscribe(ConfrenceEvent.class, subscriber);
    }

    public void destory(){
        AppConfigure.getAppContext().getContentResolver().unregisterContentObserver(mObserver);
    }

    /**
     * Returns the current reference; read it again after a ConfrenceEvent to get the new list.
     */
    public List<Confrence> getConfrenceLog() {
        return mListConfrence;
    }

    /**
     * The first load runs on its own thread and may finish before the observer is registered.
     */
    public void init() {
        queryConfrenceLog(0);
        AppConfigure.getAppContext().getContentResolver().
                registerContentObserver(DBAdapter.CONFRENCELOG_URI, true, mObserver);
    }

    public void update() {
        queryConfrenceLog(1);
    }

    private void queryConfrenceLog(final int token) {
        new Thread() {
            @Override
            public void run() {
                // No sort order is given, so list order is whatever the provider returns.
                // setConfrenceLog closes this cursor. Queries run one at a time, in turn.
                synchronized (ConfrenceLogManager.this) {
                    Cursor cursor = AppConfigure.getAppContext().getContentResolver().
                            query(DBAdapter.CONFRENCELOG_URI,null, null, null, null);
                    setConfrenceLog(token, cursor);
                }
            }
        }.start();
    }

    private void setConfrenceLog(int token, Cursor cursor) {
        // A null cursor ends the load with no event, and the old list is kept.
        if (cursor == null) return;

        try {
            // Replaced rather than cleared, so earlier references from getConfrenceLog keep the
            // old list; it is filled before it is published.
            List<Confrence> list = new ArrayList<>();
            while (cursor.moveToNext()) {
                // Columns are found by name because the query passes a null projection and so
                // returns all columns.
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                long date = cursor.getLong(cursor.getColumnIndex("date"));
                String phones = cursor.getString(cursor.getColumnIndex("phones"));
                Confrence cf = new Confrence(id,date,phones);
                list.add(cf);
            }
            mListConfrence = list;
            ConfrenceEvent event = new ConfrenceEvent();
            event.eventCode = token==0?ConfrenceEvent.EVENT_CODE_INIT_CONFRENCELOG_FINISHED:ConfrenceEvent.EVENT_CODE_UPDATE_CONFRENCELOG_FINISHED;
            NotificationCenter.defaultCenter().publish(event);
        }catch (Exception e){
            // A failure while reading rows leaves the previous list in place and publishes
            // nothing; the finally block still closes the cursor.
            e.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
    }

    /**
     * Deletes by the provider's "id" column, with the id passed as a string argument; the count is
     * only logged.
     */
    public void delById(int id) {
        try {
            ContentResolver resolver = AppConfigure.getAppContext().getContentResolver();
            int count = resolver.delete(DBAdapter.CONFRENCELOG_URI, "id = ?", new String[]{String.valueOf(id)});
            NLog.d(TAG, "-------delById id=%1$s, count=%2$s", id, count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void delAll() {
        try {
            ContentResolver resolver = AppConfigure.getAppContext().getContentResolver();
            int count = resolver.delete(DBAdapter.CONFRENCELOG_URI, null, null);
            NLog.d(TAG, "-------delAll=%s", count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one row stamped with the current time and stores phones exactly as given; failures
     * are logged and not rethrown.
     */
    public void insert(String phones)
    {
        try {
            ContentResolver resolver = AppConfigure.getAppContext().getContentResolver();
            ContentValues values = new ContentValues();
            values.put("date", System.currentTimeMillis());
            values.put("phones", phones);
            resolver.insert(DBAdapter.CONFRENCELOG_URI, values);

        }catch (Exception e){
            NLog.e(TAG, "-------insert Exception:%s",e.getMessage());
        }
    }

}
