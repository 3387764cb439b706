/*
 * Sends a dial request for one callee and hands the Gson-parsed DialPojo to setResult; the raw
 * password is not put in the map, only the value returned by Encrypt.getMD5Str.
 */
package com.quabevia.hula.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.hula.protocol.pojo.DialPojo;
import com.quabevia.hula.util.Encrypt;
import com.google.gson.Gson;

import java.util.Map;

/**
 * 拨号信息对象类
 */
public class DialProtocol extends BasePostEntityProvider<DialPojo> {

	private Map<String, String> mParams;
	public DialProtocol(String uid, String pwd, String callee, boolean display, boolean fastcall,
                        IProviderCallback<DialPojo> callback) {
		super(callback);

		mParams = getBaseParams();
		mParams.put("uid", uid);
		mParams.put("pwd", Encrypt.getMD5Str(pwd));
		mParams.put("callee", callee);
		// Booleans become "1" or "0"; for example display=true with fastcall=false sends display=1
		// and fast=0.
		mParams.put("display", String.valueOf(display ? 1 : 0));
		mParams.put("fast", String.valueOf(fastcall ? 1 : 0));
	}

    @Override
    public String getURL() {
        return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_DIAL);
    }

	@Override
	public Map<String, String> getParams() {
        return mParams;
	}

    @Override
	public void onResponse(String resp) {
        try {
            // A parse exception is only printed, so setResult is skipped for that reply.
            setResult(new Gson().fromJson(resp, DialPojo.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
	}
}
