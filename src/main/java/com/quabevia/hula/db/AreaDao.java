/*
 * Gives AreaData rows a small data-access layer on top of BaseDao: getDao binds the inherited
 * helpers to the AreaData table, and the other methods wrap inherited calls, printing failures
 * instead of throwing them to the caller.
 */
package com.quabevia.hula.db;

import android.content.Context;

import com.quabevia.hula.data.AreaData;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;

public class AreaDao extends BaseDao<AreaData, Integer> {

    public AreaDao(Context context) {
        super(context);
    }

    @Override
    public Dao<AreaData, Integer> getDao() throws SQLException {
        return getHelper().getDao(AreaData.class);
    }

    /**
     * Returns the first element of the inherited query(key, value) result, or null when that list
     * is null or empty or an SQLException is thrown.
     */
    public AreaData getArea(String key, String value) {
        try {
            ArrayList<AreaData> adList = (ArrayList<AreaData>) this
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

    /**
     * ORMLite TableUtils.clearTable deletes every AreaData row but keeps the table; any error is
     * only printed.
     */
    public void clear() {
        try {
            TableUtils.clearTable(getDao().getConnectionSource(), AreaData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void create(AreaData ad) {
        try {
            this.save(ad);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
