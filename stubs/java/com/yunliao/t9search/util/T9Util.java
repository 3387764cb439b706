/*
 * Stand-in for the T9 matcher of the T9/pinyin contact-search library (com.yunliao.t9search),
 * which no reachable registry serves. Keys 2=abc 3=def 4=ghi 5=jkl 6=mno 7=pqrs 8=tuv 9=wxyz;
 * digits in a name match themselves.
 */
package com.yunliao.t9search.util;

import com.yunliao.t9search.model.PinyinSearchUnit;

public class T9Util {

    /**
     * True when the keys spell the pinyin of consecutive characters of the parsed name, by
     * initials, full spellings or a mix, starting at any character (张三丰: "973", "94264",
     * "9472"). The unit's match keyword is reset and, on a match, holds the matched characters.
     */
    public static boolean match(PinyinSearchUnit unit, String keyword) {
        if (unit == null) {
            return false;
        }
        unit.getMatchKeyword().setLength(0);
        return PinyinUtil.match(unit.getPinyinUnits(), keyword, true, unit.getMatchKeyword());
    }
}
