/*
 * Wraps BaseDao for the LocatData table: getDao selects the table, and the other methods count,
 * look up, clear and insert rows. Lookup, clear, create and close print their failures instead of
 * throwing them to the caller.
 */
package com.quabevia.hula.db;

import android.content.Context;

import com.quabevia.hula.data.LocatData;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;

public class LocatDao extends BaseDao<LocatData, Integer> {

    public LocatDao(Context context) {
        super(context);
    }

    @Override
    public Dao<LocatData, Integer> getDao() throws SQLException {
        return getHelper().getDao(LocatData.class);
    }
    
    /**
     * Unlike the other helpers, count passes SQLException on to the caller.
     */
    public long count() throws SQLException {
        return countOf();
    }
    
    /**
     * Gives the first element of the inherited query(key, value) result, or null when the list is
     * null or empty or an SQLException occurs.
     */
    public LocatData getLocal(String key, String value) {
        try {
            ArrayList<LocatData> adList = (ArrayList<LocatData>) this
                    .query(key, value);
            if (null != adList && adList.size() > 0) {
                return adList.get(0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public void clear() {
        try {
            // clearTable deletes every LocatData row but keeps the table.
            TableUtils.clearTable(getDao().getConnectionSource(), LocatData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void create(LocatData ld) {
        try {
            this.save(ld);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        try {
            super.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
