/*
 * Submits a password reset with phone, uid, verification code and new password, and hands the
 * Gson-parsed BasePojo to setResult.
 */
package com.quabevia.hula.protocol;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.hula.app.SystemConfApp;
import com.quabevia.hula.protocol.pojo.BasePojo;
import com.quabevia.hula.util.Encrypt;
import com.google.gson.Gson;

import java.util.Map;

/**
 *忘记密码（替换密码）接口
 */
public class ResetSubmitProtocol extends BasePostEntityProvider<BasePojo> {

	private Map<String,String> mParams;
	public ResetSubmitProtocol(String phone, String uid, String newPwd, String code,  IProviderCallback<BasePojo> callback) {
		super(callback);
		mParams = getBaseParams();
		mParams.put("phone", phone);
		mParams.put("uid", uid);

		// The new password is sent as new_pwd after Encrypt.rc4toHex with the sign key read from
		// SystemConfApp at construction, the same scheme as registration; the raw password is not
		// placed in the map.
		String pwdHex = Encrypt.rc4toHex(newPwd, SystemConfApp.getSignKey(AppConfigure.getAppContext()));
		mParams.put("new_pwd", pwdHex);

		mParams.put("code", code);
	}

    @Override
    public String getURL() {
        return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_RESET_SUBMIT);
    }

	@Override
	public Map<String, String> getParams() {
        return mParams;
	}

    @Override
	public void onResponse(String resp) {
        try {
            setResult(new Gson().fromJson(resp, BasePojo.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
