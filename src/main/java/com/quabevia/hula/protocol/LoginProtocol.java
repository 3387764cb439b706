/*
 * Posts a login with uid and the Encrypt.getMD5Str form of the password to the user_login path,
 * then hands the Gson-parsed LoginPojo to setResult.
 */
package com.quabevia.hula.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.hula.protocol.pojo.LoginPojo;
import com.quabevia.hula.util.Encrypt;
import com.google.gson.Gson;

import java.util.Map;

public class LoginProtocol extends BasePostEntityProvider<LoginPojo> {

	private Map<String, String> mParams;
	public LoginProtocol(String phone, String uid, String pwd, String vcode, IProviderCallback<LoginPojo> callback) {
		super(callback);

		mParams = getBaseParams();
		mParams.put("uid", uid);
		mParams.put("pwd", Encrypt.getMD5Str(pwd));
	}

    @Override
    public String getURL() {
        return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_NEW_LOGIN);
    }

	@Override
	public Map<String, String> getParams() {
        return mParams;
	}

    @Override
	public void onResponse(String resp) {
        try {
            // A reply Gson cannot parse is only logged, so no result reaches setResult.
            setResult(new Gson().fromJson(resp, LoginPojo.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
