/*
 * Fetches service messages newer than lastTime, records the query time and the server's new
 * lasttime, and inserts each message as rows through the content resolver at
 * DBAdapter.SERVERMSGS_URI. Gson parsing gives the summary used for checks and for setResult.
 * org.json reparses the raw reply to read each message body.
 */
package com.quabevia.hula.protocol;

import android.content.ContentValues;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.hula.db.DBAdapter;
import com.quabevia.hula.protocol.pojo.ServiceMsgPojo;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceMsgProtocol extends BasePostEntityProvider<ServiceMsgPojo> {

	private Map<String, String> mParams;
	public ServiceMsgProtocol(String uid, String lastTime, IProviderCallback<ServiceMsgPojo> callback) {
		super(callback);

		mParams = getBaseParams();
		mParams.put("uid", uid);
		mParams.put("lasttime", lastTime);
	}

    @Override
    public String getURL() {
        return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_SERVICE_MSG);
    }

	@Override
	public Map<String, String> getParams() {
        return mParams;
	}

    @Override
	public void onResponse(String resp) {
        // Gson runs outside every try, so a malformed reply throws out of onResponse and setResult
        // is not reached. An empty reply gives null, which skips storage and is still passed to
        // setResult.
        ServiceMsgPojo pojo = new Gson().fromJson(resp, ServiceMsgPojo.class);
        if (pojo != null) {
            try {
                if (pojo.code == 0) {
                    // Both times are saved whenever code is 0, so they advance even when no
                    // messages arrive or every insert fails.
                    OtherConfApp.saveSMGQueryTime(AppConfigure.getAppContext(), System.currentTimeMillis());
                    OtherConfApp.saveSMGLastTime(AppConfigure.getAppContext(), pojo.lasttime);

                    if (pojo.service_msg != null && pojo.service_msg.size() > 0) {
                        // 保存新消息
                        OtherConfApp.saveNewNotice(AppConfigure.getAppContext(), true);
                        int i;
                        JSONObject jsonObject = new JSONObject(resp);
                        JSONArray array = jsonObject.getJSONArray("service_msg");

                        String accountId = UserConfApp.getUid(AppConfigure.getAppContext());
                        String date2;
                        String type;
                        JSONArray news;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        // Every loop variable is reset to null at the start of each pass, so a
                        // value from one message does not carry into the next.
                        for (i = 0, jsonObject = null, news = null, date2 = null, type = null;
                             i < array.length();
                             i++, jsonObject = null, news = null, date2 = null, type = null) {
                            // An unreadable message is skipped, and the rest still stored.
                            try {
                                jsonObject = array.getJSONObject(i);
                                date2 = jsonObject.getString("time");
                                type = jsonObject.getString("type");
                                // From here jsonObject holds the message body, and below it is
                                // reused again for each news item.
                                jsonObject = jsonObject.getJSONObject("body");
                                if (!jsonObject.isNull("news")) {
                                    news = jsonObject.getJSONArray("news");
                                    for (int j = 0; j < news.length(); j++) {
                                        jsonObject = news.getJSONObject(j);
                                        ContentValues values = new ContentValues();
                                        // 发布时间只记录在第一条图文消息上
                                        if (date2 != null) {
                                            // Clearing date2 after its first use means a message
                                            // with three news items gives three rows, and only the
                                            // first of them has date2.
                                            values.put("date2", sdf.parse(date2).getTime());
                                            date2 = null;
                                        }
                                        values.put("type", type);
                                        values.put("accountid", accountId);
                                        // date is the local insert time in milliseconds. date2 is
                                        // the server's time string parsed in the device's default
                                        // locale and time zone.
                                        values.put("date", System.currentTimeMillis());
                                        values.put("title", jsonObject.getString("title"));
                                        values.put("describe", jsonObject.getString("des"));
                                        values.put("actionurl", jsonObject.getString("url"));
                                        values.put("imgurl", jsonObject.getString("img_url"));
                                        AppConfigure.getAppContext().getContentResolver().insert(DBAdapter.SERVERMSGS_URI,
                                                values);
                                    }
                                } else {
                                    // A message without news becomes one row whose describe is the
                                    // body's msg field. A time that does not match yyyy-MM-dd
                                    // HH:mm:ss makes parse throw, and that message is skipped.
                                    ContentValues values = new ContentValues();
                                    values.put("type", type);
                                    values.put("date2", sdf.parse(date2).getTime());
                                    values.put("accountid", accountId);
                                    values.put("date", System.currentTimeMillis());
                                    values.put("describe", jsonObject.getString("msg"));
                                    AppConfigure.getAppContext().getContentResolver().insert(DBAdapter.SERVERMSGS_URI,
                                            values);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // setResult runs after storage whatever the code was, so callers also receive non-zero
        // codes and the null from an empty reply.
        setResult(pojo);
	}
}
