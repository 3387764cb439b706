/*
 * Fetches notices for a uid and, when the reply holds any, stores them through OtherConfApp before
 * passing the parsed MsgPojo to setResult.
 */
package com.quabevia.hula.protocol;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.protocol.pojo.MsgPojo;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

public class MsgProtocol extends BasePostEntityProvider<MsgPojo> {

	private Map<String, String> mParams;
	public MsgProtocol(String uid, IProviderCallback<MsgPojo> callback) {
		super(callback);

		mParams = getBaseParams();
		mParams.put("uid", uid);
	}

    @Override
    public String getURL() {
        return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_MSG);
    }

	@Override
	public Map<String, String> getParams() {
        return mParams;
	}

    @Override
	public void onResponse(String resp) {
        try {
            MsgPojo pojo = new Gson().fromJson(resp, MsgPojo.class);

            // Notices are stored only when code is 0 and data is non-empty. A null pojo from Gson,
            // as for an empty reply, skips storage but is still passed to setResult.
            if (pojo != null && pojo.code == 0
                    && pojo.data != null && pojo.data.size() > 0) {
                // 存储公告
                JSONObject jsonObject = new JSONObject(resp);
                // The raw data array is reparsed with org.json and saved as text, so fields that
                // MsgPojo does not map are kept as well.
                String notices = jsonObject.getJSONArray("data").toString();
                OtherConfApp.saveNotice(AppConfigure.getAppContext(), notices);
                OtherConfApp.saveNewNotice(AppConfigure.getAppContext(), true);
            }

            setResult(pojo);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
