/*
 * Asks the query_user path about one account and gives the Gson-parsed QueryUserPojo to setResult.
 */
package com.quabevia.hula.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.hula.protocol.pojo.QueryUserPojo;
import com.google.gson.Gson;

import java.util.Map;

public class QueryUserProtocol extends BasePostEntityProvider<QueryUserPojo> {

	private Map<String, String> mParams;
	public QueryUserProtocol(String acct, IProviderCallback<QueryUserPojo> callback) {
		super(callback);

		mParams = getBaseParams();
		mParams.put("acct", acct);
	}

    @Override
    public String getURL() {
        return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_QUERY_USER);
    }

	@Override
	public Map<String, String> getParams() {
        return mParams;
	}

    @Override
	public void onResponse(String resp) {
        try {
            // When parsing throws, the exception is printed and setResult is not reached, so no
            // result is set for this reply.
            setResult(new Gson().fromJson(resp, QueryUserPojo.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
