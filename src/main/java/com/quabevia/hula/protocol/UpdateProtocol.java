/*
 * Builds an update-check POST request from the base parameters plus the caller's uid, and turns
 * the JSON reply into an UpdatePojo. The constructor fills mParams, getURL and getParams supply
 * the request, and onResponse parses the reply and hands it to setResult.
 */
package com.quabevia.hula.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.hula.protocol.pojo.UpdatePojo;
import com.google.gson.Gson;

import java.util.Map;

public class UpdateProtocol extends BasePostEntityProvider<UpdatePojo> {

	private Map<String, String> mParams = getBaseParams();

	public UpdateProtocol(String uid, IProviderCallback<UpdatePojo> callback) {
		super(callback);

		mParams.put("uid", uid);
	}

	@Override
	public String getURL() {
		return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_UPDATE);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}

	@Override
	public void onResponse(String response) {
		try {
			Gson gson = new Gson();
			UpdatePojo result = gson.fromJson(response, UpdatePojo.class);
			setResult(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
