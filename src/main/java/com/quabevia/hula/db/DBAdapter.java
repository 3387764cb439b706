/*
 * Declares the content URIs, MIME types and schemas for the confrencelogs and servermsgs SQLite
 * tables, and opens and closes the database that holds them. DatabaseHelper creates both tables
 * the first time the database is opened and names the database file after AUTHORITY. DBAdapter
 * owns one helper and uses a flag to record whether open has been called since the last close.
 */
package com.quabevia.hula.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DBAdapter {
    public static final String AUTHORITY = "com.quabevia.zxt.db";
    public static final String CONFRENCELOGS_TABLE_NAME = "confrencelogs";
    public static final String SERVERMSGS_TABLE_NAME = "servermsgs";
    public static final Uri CONFRENCELOG_URI = Uri.parse("content://" + AUTHORITY + "/" + CONFRENCELOGS_TABLE_NAME);
    /**
     * The ID base URI ends with a slash so that a row id can be appended to its text to address a
     * single row.
     */
    public static final Uri CONFRENCELOG_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/" + CONFRENCELOGS_TABLE_NAME + "/");
    public static final String BASE_DIR_TYPE = "vnd.android.cursor.dir/vnd.com.deyx.zx";
    public static final String BASE_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.deyx.zx";
    /**
     * These types follow the Android cursor MIME convention: dir types describe a set of rows and
     * item types describe one row.
     */
    public static final String CONFRENCELOG_CONTENT_TYPE = BASE_DIR_TYPE + ".confrencelog";
    public static final String CONFRENCELOG_CONTENT_ITEM_TYPE = BASE_ITEM_TYPE + ".confrencelog";
    
    public static final Uri SERVERMSGS_URI = Uri.parse("content://" + AUTHORITY + "/" + SERVERMSGS_TABLE_NAME);
    public static final Uri SERVERMSGS_ID_URI_BASE = Uri.parse("content://" + AUTHORITY + "/" + SERVERMSGS_TABLE_NAME + "/");
    /**
     * Both CREATE statements use IF NOT EXISTS, so running them on an existing database leaves
     * current tables and rows untouched; onUpgrade relies on this.
     */
    private static final String TABLE_CONFRENCELOGS_CREATE = 
            "CREATE TABLE IF NOT EXISTS " + CONFRENCELOGS_TABLE_NAME + " (" + 
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "phones TEXT," +
            "date INTEGER," +
            "data TEXT," +
            "data1 TEXT);";
    private static final String TABLE_SERVERMSGS_CREATE = 
            "CREATE TABLE IF NOT EXISTS " + SERVERMSGS_TABLE_NAME + " (" + 
            "id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "accountid INTEGER," +
            "type INTEGER," +
            "title TEXT," +
            "describe TEXT," +
            "imgurl TEXT," +
            "actionurl TEXT," +
            "read INTEGER," +
            "date INTEGER," +
            "date2 INTEGER," +
            "data TEXT," +
            "data1 TEXT);";
    public static final String SERVERMSGS_CONTENT_TYPE = BASE_DIR_TYPE + ".servermsgs";
    public static final String SERVERMSGS_CONTENT_ITEM_TYPE = BASE_ITEM_TYPE + ".servermsgs";
    
    /**
     * Passed to SQLiteOpenHelper; raising it makes the helper call onUpgrade for databases created
     * at a lower version.
     */
    private static final int DATABASE_VERSION = 1;
    
    private final Context context; 
    private DatabaseHelper databaseHelper;
    private boolean opened = false;
    
    public static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // AUTHORITY doubles as the database file name, and no cursor factory is given.
            super(context, AUTHORITY, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(TABLE_CONFRENCELOGS_CREATE);
            db.execSQL(TABLE_SERVERMSGS_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Upgrading only reruns the CREATE statements, which add any table that is missing but
            // leave the columns of existing tables as they are.
            onCreate(db);
        }
    }
        
    public DBAdapter(Context aContext) {
        context = aContext;
        databaseHelper = new DatabaseHelper(context);
    }

        public DBAdapter open() throws SQLException {
            // The returned handle is discarded; the call is made so the database is created or
            // upgraded through onCreate or onUpgrade. If it throws, opened stays false because the
            // flag is set afterwards.
            databaseHelper.getWritableDatabase();
            opened = true;
            return this;
        }

        public void close() {
            databaseHelper.close();
            opened = false;
        }
        
        /**
         * Reports the flag set by open and cleared by close, not the state of the underlying
         * database.
         */
        public boolean isOpen() {
            return opened;
        }
}
