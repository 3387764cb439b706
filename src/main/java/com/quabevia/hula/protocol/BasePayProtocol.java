/*
 * Gives the pay requests a shared response handler: subclasses supply the URL and parameters, and
 * each errorCode-0 reply is parsed into a PayPojo with Gson.
 */
package com.quabevia.hula.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.hula.protocol.pojo.PayPojo;
import com.google.gson.Gson;

abstract class BasePayProtocol extends BasePostEntityProvider<PayPojo> {

    public BasePayProtocol(IProviderCallback<PayPojo> callback) {
        super(callback);
    }

    @Override
    public void onResponse(String resp) {
        try {
            Gson gson = new Gson();
            PayPojo pojo = gson.fromJson(resp, PayPojo.class);
            setResult(pojo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
