/*
 * Serializable call-log entry for one phone number. The constructor stores name, raw and filtered
 * numbers, type and timestamp, and formats the timestamp once through DateUtil, so getDate returns
 * a cached string. Single calls are appended as Record items through addRecord. getDisplayPhone
 * runs the filtered number through PhoneUtil on every call.
 */
package com.quabevia.hula.data;

import com.quabevia.hula.util.DateUtil;
import com.quabevia.hula.util.PhoneUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CallLogData implements Serializable {
    // 调用父类Serializable序列化版本
    private static final long serialVersionUID = 1L;
    // 成员
    private String mName;
    private String mPhone;
    private String mFilterPHone;
    private long mDateTime;
    private String mDate;
    private int mType;
    public int mId;

    /**
     * Created with the object so addRecord and getRecordCount work at once; the count starts at 0.
     * getRecordList returns this live list, so callers that change it change this entry.
     */
    private List<Record> mRecordList = new ArrayList<Record>();

    // 构造函数
    public CallLogData(int id, String name, String phone, long date, int type, String filterPhone) {
        mId = id;
        mName = name;
        mPhone = phone;
        mDateTime = date;
        // setDate keeps mDateTime and the formatted mDate in step; it is private, so the date is
        // fixed after construction.
        setDate(date);
        mType = type;
        mFilterPHone = filterPhone;
    }

    // get,set方法
    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getFilterPhone() {
        return mFilterPHone;
    }

    public String getDisplayPhone() {
        return PhoneUtil.phoneSubsection(mFilterPHone);
    }

    public int getType() {
        return mType;
    }


    private void setDate(long date) {
        mDateTime = date;
        mDate = DateUtil.dfCallLog(date);
    }

    public String getDate() {
        return mDate;
    }

    public long getDateTime() {
        return mDateTime;
    }

    public void addRecord(int id, int type, long time, long duration) {
        Record record = new Record();
        record.id = id;
        record.type = type;
        record.time = time;
        record.duration = duration;
        mRecordList.add(record);
    }

    public List<Record> getRecordList() {
        return mRecordList;
    }

    public int getRecordCount() {
        return mRecordList.size();
    }

    /**
     * Record is a non-static inner class, so serializing a Record also serializes its enclosing
     * CallLogData, and creating one needs an outer instance, which addRecord supplies.
     */
    public class Record implements Serializable {
        // 调用父类Serializable序列化版本
        private static final long serialVersionUID = 1L;
        // 成员
        public int id;
        public int type;
        public long time;
        public long duration;
    }
}
