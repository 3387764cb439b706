/*
 * Stand-in for the typed-text matcher of the T9/pinyin contact-search library
 * (com.yunliao.t9search), which no reachable registry serves.
 */
package com.yunliao.t9search.util;

import com.yunliao.t9search.model.PinyinUnit;

import java.util.List;

public class QwertyMatchPinyinUnits {

    /**
     * True when the text matches the name by pinyin (initials, full spellings or a mix, case
     * insensitive, starting at any character) or is a part of the name ignoring case. The matched
     * original characters of the name are appended to outKeyword.
     */
    public static boolean matchPinyinUnits(List<PinyinUnit> units, String baseData, String search, StringBuffer outKeyword) {
        if (search == null || search.length() == 0) {
            return false;
        }
        if (PinyinUtil.match(units, search, false, outKeyword)) {
            return true;
        }
        if (baseData != null) {
            for (int i = 0; i + search.length() <= baseData.length(); i++) {
                if (baseData.regionMatches(true, i, search, 0, search.length())) {
                    outKeyword.append(baseData, i, i + search.length());
                    return true;
                }
            }
        }
        return false;
    }
}
