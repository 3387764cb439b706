/*
 * Posts a phone number with its verification code to the find path and passes the reply, parsed by
 * Gson into a FindPojo, to setResult.
 */
package com.quabevia.hula.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.hula.protocol.pojo.FindPojo;
import com.google.gson.Gson;

import java.util.Map;

public class FindProtocol extends BasePostEntityProvider<FindPojo> {

	private Map<String, String> mParams;
	public FindProtocol(String phone, String vcode, IProviderCallback<FindPojo> callback) {
		super(callback);

		mParams = getBaseParams();
		mParams.put("phone", phone);
		mParams.put("vcode", vcode);
	}

    @Override
    public String getURL() {
        return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_FIND);
    }

	@Override
	public Map<String, String> getParams() {
        return mParams;
	}

    @Override
	public void onResponse(String resp) {
        try {
            // If Gson throws on a malformed reply, the stack trace is printed and no result is
            // set.
            setResult(new Gson().fromJson(resp, FindPojo.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
