package com.quabevia.hula.util;

import android.content.Context;

public class YXTimeUtil {

    /**
     * Short time text for list rows: "H:mm" today, "昨天" yesterday, else "M-d".
     */
    public static String getShortTime(Context context, long time) {
        return DateUtil.dfCallLog(time);
    }
}
