/*
 * Submits a registration with phone, verification code and password, then passes the Gson-parsed
 * RegUidPojo to setResult.
 */
package com.quabevia.hula.protocol;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.hula.app.SystemConfApp;
import com.quabevia.hula.protocol.pojo.RegUidPojo;
import com.quabevia.hula.util.Encrypt;
import com.google.gson.Gson;

import java.util.Map;

/**
 * 注册UID
 */
public class RegUidProtocol extends BasePostEntityProvider<RegUidPojo> {

	private Map<String, String> mParams;
	public RegUidProtocol(String phone, String pwd, String vcode, IProviderCallback<RegUidPojo> callback) {
		super(callback);

		mParams = getBaseParams();
		mParams.put("phone", phone);
		mParams.put("vcode", vcode);

		// Unlike the login and balance requests, which use Encrypt.getMD5Str, the password here
		// goes through Encrypt.rc4toHex keyed by the sign key from SystemConfApp. The value sent
		// therefore depends on the key stored when the constructor runs.
		String pwdHex = Encrypt.rc4toHex(pwd, SystemConfApp.getSignKey(AppConfigure.getAppContext()));
		mParams.put("pwd", pwdHex);
	}

    @Override
    public String getURL() {
        return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_REG_UID);
    }

	@Override
	public Map<String, String> getParams() {
        return mParams;
	}

    @Override
	public void onResponse(String resp) {
        try {
            setResult(new Gson().fromJson(resp, RegUidPojo.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
