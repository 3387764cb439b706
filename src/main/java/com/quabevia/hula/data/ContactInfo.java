/*
 * Serializable contact with name, phones, photo id and index letter, plus per-search state for
 * pinyin and T9 matching: search type, matched keywords, match start, match length, source length
 * and type length. A search step writes this state through the setters, and result lists are then
 * sorted with mSearchComparator or mT9Comparator. The constructor resets the state to no type,
 * empty keywords, start -1 and length 0, and clearMatchKeywords empties the keywords between
 * searches.
 */
package com.quabevia.hula.data;

import com.yunliao.t9search.model.PinyinSearchUnit;
import com.yunliao.t9search.model.PinyinUnit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 联系人类
 */
public class ContactInfo implements Serializable {
    // 调用父类Serializable序列化版本
    private static final long serialVersionUID = 1L;
    /**
     * 一些需要使用的id
     */
    public String id;
    /**
     * 显示名
     */
    public String displayName = "";
    /**
     * 电话号码
     */
    public ArrayList<String> phones = new ArrayList<String>();
    /**
     * 显示用
     */
    public String displayPhone = "";
    /**
     * 头像id
     */
    public int photoId;
    /**
     * 索引字符
     */
    public String index;
    /**
     * 索引字符
     */
    public char alpha;
    /**
     * 中文拼音的描述容器
     */
    public List<PinyinUnit> pinyinUnits = new ArrayList<PinyinUnit>();
    /**
     * T9搜索类型
     */
    private SearchByType mSearchByType;
    /**
     * 匹配的关键字
     */
    private StringBuffer mMatchKeywords;
    /**
     * 若是中文，返回该中文的全拼描述搜索
     */
    private PinyinSearchUnit mNamePinyinSearchUnits;
    /**
     * 匹配起始的位置
     */
    private int mMatchStartIndex;
    /**
     * 匹配的长度
     */
    private int mMatchLength;
    /**
     * 原文的字符长度
     */
    private int mSourceLength;
    /**
     * 对比类型的长度
     */
    private int mTypeLength;

    /**
     * 构造函数
     */
    public ContactInfo() {
        // A start of -1 sorts this contact ahead of any real match under mSearchComparator, which
        // compares raw start values.
        setSearchByType(SearchByType.SearchByNull);
        mMatchKeywords = new StringBuffer();
        mMatchKeywords.delete(0, mMatchKeywords.length());
        setMatchStartIndex(-1);
        setMatchLength(0);
    }

    /**
     * 获取当前搜索类型
     *
     * @return 搜索类型
     */
    public SearchByType getSearchByType() {
        return mSearchByType;
    }

    /**
     * 设置当前搜索类型
     *
     * @param searchByType 当前搜索类型
     */
    public void setSearchByType(SearchByType searchByType) {
        mSearchByType = searchByType;
    }

    /**
     * 清空已匹配的关键字
     */
    public void clearMatchKeywords() {
        mMatchKeywords.delete(0, mMatchKeywords.length());
    }

    /**
     * 返回联系人名拼音数据编码
     *
     * @return 拼音数据编码
     */
    public PinyinSearchUnit getNamePinyinSearchUnits() {
        return mNamePinyinSearchUnits;
    }

    /**
     * 设置联系人名拼音数据编码
     *
     * @param namePinyinSearchUnits 拼音数据编码
     */
    public void setNamePinyinSearchUnits(PinyinSearchUnit namePinyinSearchUnits) {
        mNamePinyinSearchUnits = namePinyinSearchUnits;
    }

    /**
     * 返回匹配到的关键字
     *
     * @return 匹配关键字
     */
    public StringBuffer getMatchKeywords() {
        // Returns the live buffer, so a caller that appends to it changes this contact's stored
        // keywords.
        return mMatchKeywords;
    }

    /**
     * 设置匹配关键字
     *
     * @param matchKeywords 匹配到的关键字
     */
    public void setMatchKeywords(String matchKeywords) {
        // Clearing and appending keeps the same buffer object, so references taken earlier see the
        // new text; a null argument appends the text "null".
        mMatchKeywords.delete(0, mMatchKeywords.length());
        mMatchKeywords.append(matchKeywords);
    }

    /**
     * 设置匹配的起始位置
     *
     * @param matchStartIndex 匹配的起始位置
     */
    public void setMatchStartIndex(int matchStartIndex) {
        mMatchStartIndex = matchStartIndex;
    }

    /**
     * 设置匹配的长度
     *
     * @param matchLength 匹配的长度
     */
    public void setMatchLength(int matchLength) {
        mMatchLength = matchLength;
    }

    /**
     * 设置原先字符串的长度
     *
     * @param length 设置原先字符串的长度
     */
    public void setSourceLength(int length) {
        mSourceLength = length;
    }

    /**
     * 设置比较类型的长度
     *
     * @param length 设置比较类型的长度
     */
    public void setTypeLength(int length) {
        mTypeLength = length;
    }

    /**
     * 快速搜索比较器
     */
    public static Comparator<ContactInfo> mSearchComparator = new Comparator<ContactInfo>() {
        @Override
        public int compare(ContactInfo lhs, ContactInfo rhs) {
            // Ascending by match start: with starts 0 and 3 the result is -3, so the contact
            // matched at 0 comes first.
            return lhs.mMatchStartIndex - rhs.mMatchStartIndex;
        }
    };

    /**
     * T9搜索比较器
     */
    public static Comparator<ContactInfo> mT9Comparator = new Comparator<ContactInfo>() {
        @Override
        public int compare(ContactInfo lhs, ContactInfo rhs) {
            // Orders by larger mTypeLength first, then smaller match start, then shorter source,
            // and returns 0 only when all three tie. For example, type lengths 2 and 1 give -3, so
            // lhs comes first. With equal types and starts 1 and 0 the result is 2, so rhs comes
            // first. Only the sign matters to a sort, not the 3, 2 or 1.
            return lhs.mTypeLength < rhs.mTypeLength ? 3 : lhs.mTypeLength > rhs.mTypeLength ? -3
                    : lhs.mMatchStartIndex > rhs.mMatchStartIndex ? 2 : lhs.mMatchStartIndex < rhs.mMatchStartIndex ? -2
                    : lhs.mSourceLength > rhs.mSourceLength ? 1 : lhs.mSourceLength < rhs.mSourceLength ? -1 : 0;
        }
    };

    /**
     * The field and its accessors use SearchByType; SearchType has the same three constants.
     */
    public enum SearchType {
        /**
         * 默认无类型
         */
        SearchByNull,
        /**
         * 中文
         */
        SearchByName,
        /**
         * 电话号码
         */
        SearchByPhoneNumber
    }

    public enum SearchByType {
        /**
         * 默认无类型
         */
        SearchByNull,
        /**
         * 中文
         */
        SearchByName,
        /**
         * 电话号码
         */
        SearchByPhoneNumber

    }
}
