/*
 * Serializable system message holding id, title, description, image and action URLs, time and
 * type, built empty or from all seven values at once. The TYPE constants give type values 0 to 4
 * for text, image, voice, location and service messages. The FIELD strings name storage columns,
 * and date2, read, accountid, data and data1 have no matching field in this class.
 */
package com.quabevia.hula.data;

import java.io.Serializable;

/**
 * 系统消息
 */
public class ServiceMsg implements Serializable {
    // 调用父类Serializable序列化版本
    private static final long serialVersionUID = 1L;

    public static final int TYPE_TEXT_MSG = 0;
    public static final int TYPE_IMAGE_MSG = 1;
    public static final int TYPE_VOICE_MSG = 2;
    public static final int TYPE_LOCATION_MSG = 3;
    public static final int TYPE_SERVICE_MSG = 4;


    public int id;// 消息id

    public String title;// 消息标题

    public String describe;// 消息描述

    public String imgUrl;// 消息图片URL

    public String actionUrl;// 消息跳转URL

    /**
     * A primitive long, so a message built with the empty constructor has date 0, not null.
     */
    public long date;// 消息时间

    public int type;// 消息类型

    public ServiceMsg() {
    }

    /**
     * Assigns each argument in order with no checks, so null strings are kept as given.
     */
    public ServiceMsg(int id, String title, String describe, String imgUrl, String actionUrl, long date, int type) {
        this.id = id;
        this.title = title;
        this.describe = describe;
        this.imgUrl = imgUrl;
        this.actionUrl = actionUrl;
        this.date = date;
        this.type = type;
    }

    public static final String FIELD_ID = "id";

    public static final String FIELD_TITLE = "title";

    public static final String FIELD_DESCRIBE = "describe";

    /**
     * Column names are lower case, so imgUrl maps to "imgurl" and actionUrl to "actionurl", unlike
     * the Java field names.
     */
    public static final String FIELD_IMG_URL = "imgurl";

    public static final String FIELD_ACTION_URL = "actionurl";

    public static final String FIELD_DATE = "date";

    public static final String FIELD_TYPE = "type";

    public static final String FIELD_DATE2 = "date2";

    public static final String FIELD_READ = "read";

    public static final String FIELD_ACCOUNT_ID = "accountid";

    public static final String FIELD_DATA = "data";

    public static final String FIELD_DATA1 = "data1";

}
