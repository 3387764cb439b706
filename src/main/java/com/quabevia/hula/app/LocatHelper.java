package com.quabevia.hula.app;

import android.content.Context;
import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.hula.data.AreaData;
import com.quabevia.hula.data.CallLogData;
import com.quabevia.hula.data.ContactInfo;
import com.quabevia.hula.data.LocatData;
import com.quabevia.hula.data.LocatEvent;
import com.quabevia.hula.db.AreaDao;
import com.quabevia.hula.db.LocatDao;
import com.quabevia.hula.util.PhoneUtil;
import com.quabevia.zxt.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 号码归属地
 * Phone number location lookup over the locat and area tables. Texts are cached in memory by
 * mobile prefix or area code; lookups, the first data load and cache warming all run in order on
 * one background thread, so no lookup runs before the data is there.
 */
public class LocatHelper {

    private static final String TAG = "LocatHelper";
    private static final String AREA_FIELD = "areanum";
    private static final String MOBILE_FIELD = "mobile";
    /**
     * Returned by getArea while the lookup is still running.
     */
    private static final String PENDING = " ";
    private static final String TYPE_FIXED = "固话";

    private LocatDao mLocatDao;
    private AreaDao mAreaDao;
    private final Map<String, String> mCache = new ConcurrentHashMap<String, String>();
    private final Map<String, Boolean> mPending = new ConcurrentHashMap<String, Boolean>();
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    private LocatHelper() {
    }

    private static class InstanceHolder {
        public static volatile LocatHelper INSTANCE = new LocatHelper();
    }

    public static LocatHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Opens the tables; on the first run the data file is loaded in the background.
     */
    public void init() {
        try {
            Context context = AppConfigure.getAppContext();
            mLocatDao = new LocatDao(context);
            mAreaDao = new AreaDao(context);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        });
    }

    public void subscriber(Subscriber<LocatEvent> subscriber) {
        NotificationCenter.defaultCenter().subscriber(LocatEvent.class, subscriber);
    }

    public void unsubscriber(Subscriber<LocatEvent> subscriber) {
        NotificationCenter.defaultCenter().unsubscribe(LocatEvent.class, subscriber);
    }

    /**
     * Returns the cached location text, "" for an unknown number, or " " while the lookup runs;
     * a LocatEvent with the text follows when it is done.
     */
    public String getArea(String phone) {
        final String key = getKey(phone);
        if (key == null || mLocatDao == null) {
            return "";
        }
        String area = mCache.get(key);
        if (area != null) {
            return area;
        }
        if (mPending.put(key, Boolean.TRUE) == null) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    String text = lookup(key);
                    mPending.remove(key);
                    LocatEvent event = new LocatEvent();
                    event.locatArea = text;
                    NotificationCenter.defaultCenter().publish(event);
                }
            });
        }
        return PENDING;
    }

    /**
     * The dialling code of a mobile number with its leading 0, e.g. "010", or "" if unknown.
     */
    public String queryCodeForMobile(String phone) {
        String mobile7 = PhoneUtil.getMobile7(phone);
        if (mobile7 == null || mLocatDao == null) {
            return "";
        }
        LocatData ld = mLocatDao.getLocal(MOBILE_FIELD, mobile7);
        if (ld == null || TextUtils.isEmpty(ld.areanum)) {
            return "";
        }
        return "0" + ld.areanum;
    }

    /**
     * Fills the cache for the numbers of all contacts.
     */
    public void cacheContact() {
        List<String> phones = new ArrayList<String>();
        for (ContactInfo info : ContactManager.getInstance().getSortedContactList()) {
            if (info.phones != null) {
                phones.addAll(info.phones);
            }
        }
        cachePhones(phones);
    }

    /**
     * Fills the cache for the numbers of the call log.
     */
    public void cacheCallLog() {
        List<String> phones = new ArrayList<String>();
        for (CallLogData data : CallLogManager.getInstance().getCallLogData()) {
            phones.add(data.getFilterPhone());
        }
        cachePhones(phones);
    }

    private void cachePhones(final List<String> phones) {
        if (mLocatDao == null) {
            return;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (String phone : phones) {
                    String key = getKey(phone);
                    if (key != null && !mCache.containsKey(key)) {
                        lookup(key);
                    }
                }
            }
        });
    }

    /**
     * "m" + the 7-digit mobile prefix, or "a" + the area code of a landline, or null.
     */
    private String getKey(String phone) {
        String mobile7 = PhoneUtil.getMobile7(phone);
        if (mobile7 != null) {
            return "m" + mobile7;
        }
        String areanum = PhoneUtil.getAreaNumber(phone);
        if (areanum != null) {
            return "a" + areanum;
        }
        return null;
    }

    /**
     * Looks the key up in the tables and caches the text: "北京 移动" for a mobile, "北京 固话"
     * for a landline, "" if unknown.
     */
    private String lookup(String key) {
        String text = "";
        try {
            String value = key.substring(1);
            if (key.charAt(0) == 'm') {
                LocatData ld = mLocatDao.getLocal(MOBILE_FIELD, value);
                if (ld != null) {
                    AreaData ad = mAreaDao.getArea(AREA_FIELD, ld.areanum);
                    if (ad != null) {
                        text = ad.areaname + " " + ld.type;
                    }
                }
            } else {
                AreaData ad = mAreaDao.getArea(AREA_FIELD, value);
                if (ad != null) {
                    text = ad.areaname + " " + TYPE_FIXED;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mCache.put(key, text);
        return text;
    }

    /**
     * Loads res/raw/locat.txt into the tables when the locat table is empty. Lines with two
     * fields are areas (areanum,areaname), lines with three are mobile prefixes
     * (mobile7,areanum,type); lines starting with '#' are comments.
     */
    private void loadData() {
        BufferedReader reader = null;
        try {
            if (mLocatDao.count() > 0) {
                return;
            }
            mAreaDao.clear();
            InputStream in = AppConfigure.getAppContext().getResources().openRawResource(R.raw.locat);
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            int areaId = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] fields = line.split(",");
                if (fields.length == 2) {
                    AreaData ad = new AreaData();
                    ad.id = ++areaId;
                    ad.areanum = Integer.parseInt(fields[0].trim());
                    ad.areaname = fields[1].trim();
                    mAreaDao.create(ad);
                } else if (fields.length == 3) {
                    LocatData ld = new LocatData();
                    ld.mobile = fields[0].trim();
                    ld.areanum = fields[1].trim();
                    ld.type = fields[2].trim();
                    mLocatDao.create(ld);
                }
            }
            NLog.d(TAG, "-----loadData areas=%s", areaId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
