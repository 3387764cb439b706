/*
 * Exposes two SQLite tables through content URIs. The UriMatcher maps a URI to a match code,
 * getTable turns that code into a table name, and itemSelection with itemArgs narrow an item URI
 * to the row whose id ends the path. Query, insert, delete and update all go through these
 * helpers. A change that touches rows notifies observers of the given URI, which query also
 * registers as the cursor's notification URI. The database helper is built once in onCreate and
 * serves every call.
 */
package com.quabevia.hula.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Provider of the tables confrencelogs and servermsgs kept by DBAdapter.DatabaseHelper.
 * Item URIs end with the row id.
 */
public class DBProvider extends ContentProvider {

    private static final int CONFRENCELOGS = 1;
    /**
     * CONFRENCELOG_ID and SERVERMSG_ID mark item URIs, the two codes isItem tests for.
     */
    private static final int CONFRENCELOG_ID = 2;
    private static final int SERVERMSGS = 3;
    private static final int SERVERMSG_ID = 4;

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(DBAdapter.AUTHORITY, DBAdapter.CONFRENCELOGS_TABLE_NAME, CONFRENCELOGS);
        // "#" matches only a numeric path segment, so ".../confrencelogs/7" is an item URI, while
        // a non-numeric last segment gives NO_MATCH and reaches the default branches, which throw.
        sUriMatcher.addURI(DBAdapter.AUTHORITY, DBAdapter.CONFRENCELOGS_TABLE_NAME + "/#", CONFRENCELOG_ID);
        sUriMatcher.addURI(DBAdapter.AUTHORITY, DBAdapter.SERVERMSGS_TABLE_NAME, SERVERMSGS);
        sUriMatcher.addURI(DBAdapter.AUTHORITY, DBAdapter.SERVERMSGS_TABLE_NAME + "/#", SERVERMSG_ID);
    }

    private DBAdapter.DatabaseHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new DBAdapter.DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case CONFRENCELOGS:
                return DBAdapter.CONFRENCELOG_CONTENT_TYPE;
            case CONFRENCELOG_ID:
                return DBAdapter.CONFRENCELOG_CONTENT_ITEM_TYPE;
            case SERVERMSGS:
                return DBAdapter.SERVERMSGS_CONTENT_TYPE;
            case SERVERMSG_ID:
                return DBAdapter.SERVERMSGS_CONTENT_ITEM_TYPE;
            default:
                // Any URI outside the four patterns is rejected with an exception rather than
                // answered with null.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // getTable throws for an unknown URI before the database is touched. For an item URI, the
        // id condition is prepended to the selection and the id to the arguments.
        Cursor c = db.query(getTable(uri), projection, itemSelection(uri, selection),
                itemArgs(uri, selectionArgs), null, null, sortOrder);
        // Lets whoever holds the cursor see later changes that are notified on this URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only table URIs are accepted, since SQLite assigns the new row id.
        if (isItem(uri)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        long rowId = db.insert(getTable(uri), null, values);
        // SQLiteDatabase.insert returns -1 on failure. The caller then gets null and no
        // notification goes out.
        if (rowId < 0) {
            return null;
        }
        // For example, inserting into .../servermsgs as row 12 returns .../servermsgs/12, while
        // observers of the table URI are the ones notified.
        Uri rowUri = ContentUris.withAppendedId(uri, rowId);
        getContext().getContentResolver().notifyChange(uri, null);
        return rowUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = db.delete(getTable(uri), itemSelection(uri, selection), itemArgs(uri, selectionArgs));
        // Observers are told only when a row was actually removed, so a selection that matches
        // nothing stays silent.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = db.update(getTable(uri), values, itemSelection(uri, selection), itemArgs(uri, selectionArgs));
        // As with delete, a notification is sent only when at least one row changed.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    private String getTable(Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case CONFRENCELOGS:
            case CONFRENCELOG_ID:
                return DBAdapter.CONFRENCELOGS_TABLE_NAME;
            case SERVERMSGS:
            case SERVERMSG_ID:
                return DBAdapter.SERVERMSGS_TABLE_NAME;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private boolean isItem(Uri uri) {
        int match = sUriMatcher.match(uri);
        return match == CONFRENCELOG_ID || match == SERVERMSG_ID;
    }

    /**
     * For an item URI the selection is limited to its row; the id goes first in the arguments.
     */
    private String itemSelection(Uri uri, String selection) {
        if (!isItem(uri)) {
            return selection;
        }
        // Example: an item URI ending in 5, with selection "type=?" and args {"1"}, becomes "id=?
        // AND (type=?)" with args {"5","1"}. The parentheses keep an OR in the caller's selection
        // from escaping the id limit.
        return TextUtils.isEmpty(selection) ? "id=?" : "id=? AND (" + selection + ")";
    }

    private String[] itemArgs(Uri uri, String[] selectionArgs) {
        if (!isItem(uri)) {
            return selectionArgs;
        }
        // A null argument array counts as empty, so the result always holds the id as its first
        // element.
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        // parseId reads the last path segment, which the matcher has already required to be
        // numeric.
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }
}
