/*
 * Serializable record of a local conference or call. id, date and a phones string are set by the
 * three-argument constructor, while the display fields are filled in afterwards for showing it.
 * The FIELD constants hold column name strings for id, date and phones plus two data columns.
 */
package com.quabevia.hula.data;

import java.io.Serializable;

/**
 * 会议/通话 (本地通话记录)
 */

public class Confrence implements Serializable {
    // 调用父类Serializable序列化版本
    private static final long serialVersionUID = 1L;
    // 成员
    public int id;
    /**
     * A boxed Long: the no-argument constructor leaves it null, so unboxing it before it is set
     * throws NullPointerException.
     */
    public Long date;
    public String phones;
    public String displayName;// 显示用
    public String displayPhone;// 显示用
    public boolean mute;// 显示用
    public boolean join;// 显示用
    public int photoId; // 显示用
    public int waitTime;// 显示用

    /**
     * 构造函数
     */
    public Confrence(int id, long date, String phones) {
        this.id = id;
        this.date = date;
        this.phones = phones;
    }

    /**
     * 构造函数
     */
    public Confrence() {
    }

    public static final String FIELD_ID = "id";
    public static final String FIELD_DATE = "date";
    public static final String FIELD_PHONES = "phones";
    public static final String FIELD_DATA = "data";
    public static final String FIELD_DATA1 = "data1";

}
