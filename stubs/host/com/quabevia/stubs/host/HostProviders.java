/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts) and call-log
 * provider (authority call_log). Both belong to the Android host, and Robolectric has neither.
 * Each keeps its rows in an in-memory SQLite database and serves only the URIs, columns,
 * selections and sort orders that ContactManager, CallLogManager and the contact photo loader
 * use. register() installs both with Robolectric; addContact and addCall write through a
 * ContentResolver, as the phone's own apps would.
 */
package com.quabevia.stubs.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import org.robolectric.Robolectric;

public class HostProviders {

    /**
     * Installs fresh, empty contacts and call-log providers. Robolectric forgets its providers
     * after each test, so a test calls this before it touches either.
     */
    public static void register() {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
    }

    /**
     * Adds a contact with a display name and mobile numbers, as a raw contact with one name row
     * and one row per number. Returns the contact's id.
     */
    public static long addContact(ContentResolver resolver, String name, String... phones) {
        long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, id);
        values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(Data.CONTENT_URI, values);
        for (String phone : phones) {
            values.clear();
            values.put(Data.RAW_CONTACT_ID, id);
            values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            values.put(Phone.NUMBER, phone);
            values.put(Phone.TYPE, Phone.TYPE_MOBILE);
            resolver.insert(Data.CONTENT_URI, values);
        }
        return id;
    }

    /**
     * Adds a call-log row. type is a CallLog.Calls type (1 incoming, 2 outgoing, 3 missed), date
     * in milliseconds, duration in seconds. Returns the row's URI.
     */
    public static Uri addCall(ContentResolver resolver, String number, int type, long date, long duration) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, duration);
        return resolver.insert(CallLog.Calls.CONTENT_URI, values);
    }

    private static SQLiteDatabase openInMemory(Context context, final String... schema) {
        return new SQLiteOpenHelper(context, null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String sql : schema) {
                    db.execSQL(sql);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /**
     * Contacts: one contact per raw contact, with the same id. Served: contacts (query),
     * contacts/#/photo (query), data (query, insert), data/phones (query), raw_contacts (insert).
     */
    public static class ContactsProvider extends ContentProvider {
        private static final int CONTACTS = 1;
        private static final int CONTACT_PHOTO = 2;
        private static final int DATA = 3;
        private static final int PHONES = 4;
        private static final int RAW_CONTACTS = 5;

        private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

        static {
            MATCHER.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
            MATCHER.addURI(ContactsContract.AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
            MATCHER.addURI(ContactsContract.AUTHORITY, "data", DATA);
            MATCHER.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
            MATCHER.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
        }

        private static final HanyuPinyinOutputFormat SORT_FORMAT = new HanyuPinyinOutputFormat();

        static {
            SORT_FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
            SORT_FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
            SORT_FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
        }

        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = openInMemory(getContext(),
                    "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, sort_key TEXT)",
                    "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                            + " mimetype TEXT, data1 TEXT, data2 TEXT, data15 BLOB)",
                    "CREATE VIEW view_contacts AS SELECT r._id AS _id,"
                            + " (SELECT COALESCE(d.data1, d.data2) FROM data d WHERE d.raw_contact_id = r._id"
                            + " AND d.mimetype = '" + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name,"
                            + " r.sort_key AS sort_key,"
                            + " EXISTS (SELECT 1 FROM data d WHERE d.raw_contact_id = r._id"
                            + " AND d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number,"
                            + " (SELECT d._id FROM data d WHERE d.raw_contact_id = r._id"
                            + " AND d.mimetype = '" + Photo.CONTENT_ITEM_TYPE + "' AND d.data15 IS NOT NULL) AS photo_id"
                            + " FROM raw_contacts r",
                    "CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                            + " d.raw_contact_id AS contact_id, d.mimetype AS mimetype, d.data1 AS data1,"
                            + " d.data2 AS data2, d.data15 AS data15, c.display_name AS display_name,"
                            + " c.photo_id AS photo_id FROM data d JOIN view_contacts c ON c._id = d.raw_contact_id");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            switch (MATCHER.match(uri)) {
                case CONTACTS:
                    return db.query("view_contacts", projection, selection, selectionArgs, null, null, sortOrder);
                case CONTACT_PHOTO:
                    return db.query("view_data", projection,
                            DatabaseUtils.concatenateWhere("contact_id = ? AND mimetype = ?", selection),
                            args(selectionArgs, uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE),
                            null, null, sortOrder);
                case DATA:
                    return db.query("view_data", projection, selection, selectionArgs, null, null, sortOrder);
                case PHONES:
                    return db.query("view_data", projection,
                            DatabaseUtils.concatenateWhere("mimetype = ?", selection),
                            args(selectionArgs, Phone.CONTENT_ITEM_TYPE),
                            null, null, sortOrder);
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }

        /**
         * The arguments of the stand-in's own condition, followed by the caller's.
         */
        private static String[] args(String[] selectionArgs, String... own) {
            return selectionArgs == null ? own : DatabaseUtils.appendSelectionArgs(own, selectionArgs);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri row;
            switch (MATCHER.match(uri)) {
                case RAW_CONTACTS:
                    row = ContentUris.withAppendedId(RawContacts.CONTENT_URI, db.insertOrThrow("raw_contacts", "sort_key", values));
                    break;
                case DATA:
                    row = ContentUris.withAppendedId(Data.CONTENT_URI, db.insertOrThrow("data", null, values));
                    if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(Data.MIMETYPE))) {
                        updateSortKey(values.getAsString(Data.RAW_CONTACT_ID));
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI " + uri);
            }
            // The phone reports a change on the authority, which reaches observers of every
            // contacts URI below it. Robolectric reaches only observers of the URI itself or of a
            // URI above it, so the vCard URI that ContactManager watches is named too.
            ContentResolver resolver = getContext().getContentResolver();
            resolver.notifyChange(ContactsContract.AUTHORITY_URI, null);
            resolver.notifyChange(Contacts.CONTENT_VCARD_URI, null);
            return row;
        }

        /**
         * Contacts sort by their names as the phone sorts them: a Chinese character by its
         * pinyin, other letters without regard to case.
         */
        private void updateSortKey(String rawContactId) {
            String name;
            Cursor c = db.query("view_contacts", new String[]{"display_name"}, "_id = ?", new String[]{rawContactId},
                    null, null, null);
            try {
                name = c.moveToFirst() ? c.getString(0) : null;
            } finally {
                c.close();
            }
            StringBuilder key = new StringBuilder();
            if (name != null) {
                for (char ch : name.toCharArray()) {
                    String[] pinyin = null;
                    try {
                        pinyin = PinyinHelper.toHanyuPinyinStringArray(ch, SORT_FORMAT);
                    } catch (Exception e) {
                        // not a Chinese character
                    }
                    if (pinyin != null && pinyin.length > 0) {
                        key.append(pinyin[0]).append(' ').append(ch).append(' ');
                    } else {
                        key.append(Character.toUpperCase(ch));
                    }
                }
            }
            ContentValues values = new ContentValues();
            values.put("sort_key", key.toString());
            db.update("raw_contacts", values, "_id = ?", new String[]{rawContactId});
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException("update " + uri);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            throw new UnsupportedOperationException("delete " + uri);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * Call log: calls (query, insert, update, delete). Every change is reported on
     * CallLog.Calls.CONTENT_URI.
     */
    public static class CallLogProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = openInMemory(getContext(),
                    "CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT,"
                            + " date INTEGER, type INTEGER, duration INTEGER DEFAULT 0, new INTEGER DEFAULT 0)");
            return true;
        }

        private static void check(Uri uri) {
            if (!CallLog.Calls.CONTENT_URI.equals(uri)) {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
        }

        private void notifyChange() {
            getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            check(uri);
            return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            check(uri);
            long id = db.insertOrThrow("calls", null, values);
            notifyChange();
            return ContentUris.withAppendedId(CallLog.Calls.CONTENT_URI, id);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            check(uri);
            int count = db.update("calls", values, selection, selectionArgs);
            if (count > 0) {
                notifyChange();
            }
            return count;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            check(uri);
            // "1" makes SQLite count the rows when everything is deleted.
            int count = db.delete("calls", selection == null ? "1" : selection, selectionArgs);
            if (count > 0) {
                notifyChange();
            }
            return count;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
