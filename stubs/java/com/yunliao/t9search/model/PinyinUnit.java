/*
 * Stand-in for the pinyin unit model of the T9/pinyin contact-search library
 * (com.yunliao.t9search), which no reachable registry serves. One unit is one Chinese character
 * with its toneless pinyin readings, or one run of letters or of digits kept as typed.
 */
package com.yunliao.t9search.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PinyinUnit implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String original;
    private final boolean pinyin;
    private final ArrayList<String> readings;

    /**
     * @param original the characters of the name this unit stands for
     * @param pinyin   true for a Chinese character, false for a run of letters or digits
     * @param readings lower-case spellings, never empty: the pinyin readings, or the run itself
     */
    public PinyinUnit(String original, boolean pinyin, List<String> readings) {
        this.original = original;
        this.pinyin = pinyin;
        this.readings = new ArrayList<String>(readings);
    }

    public String getOriginal() {
        return original;
    }

    public boolean isPinyin() {
        return pinyin;
    }

    public List<String> getReadings() {
        return readings;
    }
}
