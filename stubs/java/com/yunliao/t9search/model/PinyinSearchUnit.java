/*
 * Stand-in for the search-unit model of the T9/pinyin contact-search library
 * (com.yunliao.t9search), which no reachable registry serves. It holds a name, its pinyin units
 * (filled by PinyinUtil.parse) and the characters of the name that the last T9 match covered.
 */
package com.yunliao.t9search.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PinyinSearchUnit implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String baseData;
    private final ArrayList<PinyinUnit> pinyinUnits = new ArrayList<PinyinUnit>();
    private final StringBuffer matchKeyword = new StringBuffer();

    /**
     * @param baseData the name to search in; may be null
     */
    public PinyinSearchUnit(String baseData) {
        this.baseData = baseData;
    }

    public String getBaseData() {
        return baseData;
    }

    public List<PinyinUnit> getPinyinUnits() {
        return pinyinUnits;
    }

    /**
     * The original characters of the name matched by the last T9Util.match, empty after a miss.
     */
    public StringBuffer getMatchKeyword() {
        return matchKeyword;
    }
}
