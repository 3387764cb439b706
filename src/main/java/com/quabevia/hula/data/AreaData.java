/*
 * ORMLite entity mapped to the area table, with each annotated public field stored as a column of
 * the same name.
 */
package com.quabevia.hula.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * area表
 */
@DatabaseTable(tableName = "area")
public class AreaData {
    @DatabaseField
    public int id;
    @DatabaseField
    public String areaname;
    @DatabaseField
    public int areanum;
}
