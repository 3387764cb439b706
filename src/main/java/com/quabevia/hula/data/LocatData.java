/*
 * ORMLite entity for the locat table that maps a mobile key to an area number and a type, all
 * stored as strings.
 */
package com.quabevia.hula.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * locat表
 */
@DatabaseTable(tableName = "locat")
public class LocatData {
    /**
     * Primary key; ORMLite rejects a row whose mobile is null.
     */
    @DatabaseField(id = true, canBeNull = false)
    public String mobile;
    @DatabaseField
    public String areanum;
    @DatabaseField
    public String type;
}
