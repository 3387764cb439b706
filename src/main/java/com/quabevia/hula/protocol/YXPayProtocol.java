/*
 * Builds a card payment POST request. The constructor copies uid, card number, cps and frd_uid
 * into the base parameter map, together with the result of Encrypt.getMD5Str on the card password
 * rather than the password itself. isFlow then picks which of two endpoints getURL returns.
 */
package com.quabevia.hula.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.hula.protocol.pojo.PayPojo;
import com.quabevia.hula.util.Encrypt;

import java.util.Map;

public class YXPayProtocol extends BasePayProtocol {

	private Map<String, String> mParams = getBaseParams();
	private boolean isFlow;

	public YXPayProtocol(String uid, String cardPassword, String cardNumber, String cps, String frd_uid, boolean isFlow,
        IProviderCallback<PayPojo> callback) {
		super(callback);
		mParams.put("uid", uid);
		mParams.put("pwd", Encrypt.getMD5Str(cardPassword));
		mParams.put("cno", cardNumber);
		mParams.put("cps", cps);
		mParams.put("frd_uid", frd_uid);
		this.isFlow = isFlow;
	}

	@Override
	public String getURL() {
		// isFlow true sends the request to PATH_FLOW_PAY; false sends it to PATH_OEM_PAY.
		return isFlow ? HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_FLOW_PAY) : HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_OEM_PAY);
	}

	@Override
	public Map<String, String> getParams() {
		return mParams;
	}

}
