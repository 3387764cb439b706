package com.quabevia.hula.db;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * Base of the OrmLite DAOs over the location database. Each DAO holds the shared helper until
 * close() releases it.
 */
public abstract class BaseDao<T, ID> {

    protected Context mContext;
    private LocatDBHelper mHelper;

    public BaseDao(Context context) {
        mContext = context;
        mHelper = OpenHelperManager.getHelper(context, LocatDBHelper.class);
    }

    public abstract Dao<T, ID> getDao() throws SQLException;

    protected LocatDBHelper getHelper() {
        return mHelper;
    }

    public List<T> query(String column, String value) throws SQLException {
        return getDao().queryForEq(column, value);
    }

    /**
     * A class without an id field cannot be updated by id, so its rows are only created.
     */
    public void save(T t) throws SQLException {
        Dao<T, ID> dao = getDao();
        if (((BaseDaoImpl<T, ID>) dao).getTableInfo().getIdField() == null) {
            dao.create(t);
        } else {
            dao.createOrUpdate(t);
        }
    }

    public long countOf() throws SQLException {
        return getDao().countOf();
    }

    public void close() {
        if (mHelper != null) {
            OpenHelperManager.releaseHelper();
            mHelper = null;
        }
    }
}
