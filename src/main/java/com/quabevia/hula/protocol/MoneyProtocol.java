/*
 * Queries the account balance: uid and the Encrypt.getMD5Str form of the password are posted to
 * the money path, and the reply, parsed by Gson into a MoneyPojo, goes to setResult.
 */
package com.quabevia.hula.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.hula.protocol.pojo.MoneyPojo;
import com.quabevia.hula.util.Encrypt;
import com.google.gson.Gson;

import java.util.Map;

/**
 * 余额查询接口
 */
public class MoneyProtocol extends BasePostEntityProvider<MoneyPojo> {

	private Map<String, String> mParams;
	public MoneyProtocol(String uid, String pwd, IProviderCallback<MoneyPojo> callback) {
		super(callback);

		mParams = getBaseParams();
		mParams.put("uid", uid);
		mParams.put("pwd", Encrypt.getMD5Str(pwd));
	}

    @Override
    public String getURL() {
        return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_MONEY);
    }

	@Override
	public Map<String, String> getParams() {
        return mParams;
	}

    @Override
	public void onResponse(String resp) {
        try {
            // Parse failures print a stack trace and leave the result unset.
            setResult(new Gson().fromJson(resp, MoneyPojo.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
