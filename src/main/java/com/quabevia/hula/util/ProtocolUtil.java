/*
 * Builds the common request parameter map. Also turns any parameter map into one deterministic
 * string: entries written as key=value, sorted, joined without separators, with a caller-supplied
 * code appended.
 */
package com.quabevia.hula.util;

import android.content.Context;

import com.quabevia.framework.util.AndroidUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class ProtocolUtil {

    public static Map<String, String> baseParams(Context context) {
        HashMap<String, String> values = new HashMap<>();
        values.put("bid", Constant.PRODUCT);
        values.put("cp", Constant.OS);
        values.put("cv", AndroidUtil.getVersionName(context));
        values.put("pkgname", context.getPackageName());
        values.put("imei", SystemUtil.getImei(context));
        values.put("imsi", SystemUtil.getImsi(context));
        values.put("netmode", SystemUtil.getNetworkName(context));
        // The timestamp is in whole seconds, not milliseconds.
        values.put("ts", String.valueOf(System.currentTimeMillis() / 1000));
        return values;
    }

    /**
     * Sorting compares the whole key=value text. {ts=5, bid=zxt} with code K gives bid=zxtts=5K,
     * and key a1 sorts before key a because 1 is lower than =. A null or empty map returns null
     * without the code.
     */
    public static String getSortParam(Map<String, String> map, String code) {
        if (map == null || map.isEmpty())
            return null;
        ArrayList<String> array = new ArrayList<>();
        Set<Map.Entry<String, String>> set = map.entrySet();
        for (Map.Entry entry : set) {
            array.add(entry.getKey() + "=" + entry.getValue());
        }
        Comparator<String> comparator = new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareTo(s2);
            }
        };
        Collections.sort(array, comparator);
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.size(); i++) {
            builder.append(array.get(i));
        }
        builder.append(code);
        return builder.toString();
    }
}
