/*
 * Builds the locat.db schema from the LocatData and AreaData mappings through OrmLite. BaseDao
 * obtains this helper through OpenHelperManager, keeping it apart from the database DBProvider
 * uses.
 */
package com.quabevia.hula.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.quabevia.hula.data.AreaData;
import com.quabevia.hula.data.LocatData;

/**
 * OrmLite helper of the number location database (tables locat and area). It has its own file,
 * apart from the one DBAdapter opens.
 */
public class LocatDBHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "locat.db";
    private static final int DATABASE_VERSION = 1;

    public LocatDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // createTableIfNotExists lets onUpgrade rerun this method without failing on tables
            // that already exist.
            TableUtils.createTableIfNotExists(connectionSource, LocatData.class);
            TableUtils.createTableIfNotExists(connectionSource, AreaData.class);
        } catch (java.sql.SQLException e) {
            // This override cannot pass on OrmLite's checked SQLException, so a schema failure
            // surfaces as an unchecked exception instead.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        // An upgrade only adds missing tables. Existing tables are left as they are, whatever
        // columns the entity classes now declare.
        onCreate(database, connectionSource);
    }
}
