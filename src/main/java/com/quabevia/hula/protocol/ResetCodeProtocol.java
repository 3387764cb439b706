/*
 * Requests a reset verification code for a uid and phone pair and passes the Gson-parsed BasePojo
 * to setResult.
 */
package com.quabevia.hula.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.hula.protocol.pojo.BasePojo;
import com.google.gson.Gson;

import java.util.Map;

/**
 * 找回取回支付密码验证码对象类
 */
public class ResetCodeProtocol extends BasePostEntityProvider<BasePojo> {

	private Map<String, String> mParams;
	public ResetCodeProtocol(String phone, String uid, IProviderCallback<BasePojo> callback) {
		super(callback);

		mParams = getBaseParams();
		mParams.put("uid", uid);
		mParams.put("phone", phone);
	}

    @Override
    public String getURL() {
        return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_RESET_CODE);
    }

	@Override
	public Map<String, String> getParams() {
        return mParams;
	}

    @Override
	public void onResponse(String resp) {
        try {
            // A malformed reply makes Gson throw; the trace is printed and setResult is skipped.
            setResult(new Gson().fromJson(resp, BasePojo.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
