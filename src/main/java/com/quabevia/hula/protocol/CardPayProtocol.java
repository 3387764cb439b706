/*
 * Builds a pay request from uid, pwd, pay type, goods id, card number, cps and a second uid, and
 * relies on BasePayProtocol to parse the reply into a PayPojo. The isFlow flag chooses the
 * endpoint.
 */
package com.quabevia.hula.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.hula.protocol.pojo.PayPojo;
import com.quabevia.hula.util.Encrypt;

import java.util.Map;

public class CardPayProtocol extends BasePayProtocol {

    private Map<String, String> mParams;
    private boolean isFlow = false;
    
    public CardPayProtocol(String uid, String pwd, String paytype, String goods, String cardid, String cps, 
                String number, boolean isFlow, IProviderCallback<PayPojo> callback) {
        super(callback);
        mParams = getBaseParams();
        mParams.put("uid", uid);
        mParams.put("pwd", Encrypt.getMD5Str(pwd));
        mParams.put("paytype", paytype);
        mParams.put("goods_id", goods);
        mParams.put("cno", cardid);
        mParams.put("cps", cps);
        // The number argument is sent under the key frd_uid.
        mParams.put("frd_uid", number);
        this.isFlow = isFlow;
    }

    @Override
    public Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public String getURL() {
        // isFlow true selects PATH_FLOW_PAY and false selects PATH_CARD_PAY; the same parameters
        // go to either endpoint.
        return isFlow ? HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_FLOW_PAY) : HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_CARD_PAY);
    }
}
