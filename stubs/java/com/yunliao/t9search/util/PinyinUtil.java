/*
 * Stand-in for the pinyin parser of the T9/pinyin contact-search library (com.yunliao.t9search),
 * which no reachable registry serves. Readings come from pinyin4j. It also holds the matcher that
 * T9Util and QwertyMatchPinyinUnits share.
 */
package com.yunliao.t9search.util;

import com.yunliao.t9search.model.PinyinSearchUnit;
import com.yunliao.t9search.model.PinyinUnit;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PinyinUtil {

    // T9 key of each letter a..z
    private static final String T9_KEYS = "22233344455566677778889999";

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Fills the unit's pinyin units from its name: one unit per Chinese character (its distinct
     * toneless readings, ü written v), one per run of letters or of digits; anything else only
     * separates units. A null or empty name gives no units.
     */
    public static void parse(PinyinSearchUnit unit) {
        if (unit == null) {
            return;
        }
        List<PinyinUnit> units = unit.getPinyinUnits();
        units.clear();
        String name = unit.getBaseData();
        if (name == null) {
            return;
        }
        int i = 0;
        while (i < name.length()) {
            char c = name.charAt(i);
            List<String> readings = readings(c);
            if (readings != null) {
                units.add(new PinyinUnit(String.valueOf(c), true, readings));
                i++;
            } else if (Character.isLetter(c) || Character.isDigit(c)) {
                boolean digits = Character.isDigit(c);
                int end = i + 1;
                while (end < name.length() && sameRun(name.charAt(end), digits)) {
                    end++;
                }
                String run = name.substring(i, end);
                units.add(new PinyinUnit(run, false, Collections.singletonList(lower(run))));
                i = end;
            } else {
                i++;
            }
        }
    }

    /**
     * The first letter of the name's first unit, as one lower-case letter a..z, or null when the
     * name has no unit or its first unit does not start with such a letter.
     */
    public static String getFirstLetter(PinyinSearchUnit unit) {
        if (unit == null || unit.getPinyinUnits().isEmpty()) {
            return null;
        }
        char c = unit.getPinyinUnits().get(0).getReadings().get(0).charAt(0);
        return c >= 'a' && c <= 'z' ? String.valueOf(c) : null;
    }

    /**
     * Matches the keyword against consecutive units, starting at any unit. Each unit covers a
     * non-empty prefix of one of its spellings (so initials, full spellings and any mix match);
     * a Chinese character also matches itself. With t9, keyword holds keys 0-9 and a letter
     * matches its key; otherwise letters match case-insensitively. On a match the original
     * characters covered are appended to out: a whole Chinese character, or the covered part of
     * a run.
     */
    static boolean match(List<PinyinUnit> units, String keyword, boolean t9, StringBuffer out) {
        if (units == null || keyword == null || keyword.length() == 0) {
            return false;
        }
        String key = t9 ? keyword : lower(keyword);
        for (int start = 0; start < units.size(); start++) {
            if (matchFrom(units, start, key, 0, t9, out)) {
                return true;
            }
        }
        return false;
    }

    private static boolean matchFrom(List<PinyinUnit> units, int u, String key, int k, boolean t9, StringBuffer out) {
        PinyinUnit unit = units.get(u);
        List<String> spellings = new ArrayList<String>(unit.getReadings());
        if (unit.isPinyin()) {
            spellings.add(unit.getOriginal());
        }
        int at = out.length();
        for (String spelling : spellings) {
            int n = 0;
            while (n < spelling.length() && k + n < key.length() && same(spelling.charAt(n), key.charAt(k + n), t9)) {
                n++;
            }
            // Longest first: the rest of the keyword then goes on in the next unit.
            for (int len = n; len > 0; len--) {
                if (k + len == key.length()
                        || (u + 1 < units.size() && matchFrom(units, u + 1, key, k + len, t9, out))) {
                    out.insert(at, unit.isPinyin() ? unit.getOriginal() : unit.getOriginal().substring(0, len));
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean same(char spelled, char typed, boolean t9) {
        if (!t9) {
            return spelled == typed;
        }
        if (spelled >= 'a' && spelled <= 'z') {
            return T9_KEYS.charAt(spelled - 'a') == typed;
        }
        return spelled >= '0' && spelled <= '9' && spelled == typed;
    }

    private static List<String> readings(char c) {
        String[] all;
        try {
            all = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            return null;
        }
        if (all == null || all.length == 0) {
            return null;
        }
        List<String> readings = new ArrayList<String>();
        for (String r : all) {
            if (r.length() > 0 && !readings.contains(r)) {
                readings.add(r);
            }
        }
        return readings.isEmpty() ? null : readings;
    }

    private static boolean sameRun(char c, boolean digits) {
        if (digits) {
            return Character.isDigit(c);
        }
        return Character.isLetter(c) && readings(c) == null;
    }

    /**
     * Lower case character by character, so the result keeps the length of s.
     */
    static String lower(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }
}
