/*
 * Requests a hangup of the call named by callid; the reply is parsed by Gson into a BasePojo and
 * handed to setResult.
 */
package com.quabevia.hula.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.hula.protocol.pojo.BasePojo;
import com.google.gson.Gson;

import java.util.Map;

public class HangupProtocol extends BasePostEntityProvider<BasePojo> {

	private Map<String, String> mParams;
	public HangupProtocol(String callid, IProviderCallback<BasePojo> callback) {
		super(callback);

		mParams = getBaseParams();
		mParams.put("callid", callid);
	}

    @Override
    public String getURL() {
        return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_HANGUP);
    }

	@Override
	public Map<String, String> getParams() {
        return mParams;
	}

    @Override
	public void onResponse(String resp) {
        // A reply Gson cannot parse is only printed, which leaves setResult uncalled.
        try {
            setResult(new Gson().fromJson(resp, BasePojo.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
