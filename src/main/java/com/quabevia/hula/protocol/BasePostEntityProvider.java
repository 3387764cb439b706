/*
 * Adds app-specific behaviour to NewPostEntityProvider for the protocol classes. Replies with
 * errorCode 0 go to a one-argument onResponse, and requests start from the ProtocolUtil base
 * parameters. Headers carry a sign built from the parameters, and each reconnect switches the
 * server URL, up to a fixed limit.
 */
package com.quabevia.hula.protocol;

import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.network.http.NewPostEntityProvider;
import com.quabevia.hula.app.SystemConfApp;
import com.quabevia.hula.util.Encrypt;
import com.quabevia.hula.util.ProtocolUtil;

import java.util.HashMap;
import java.util.Map;

public abstract class BasePostEntityProvider<T> extends NewPostEntityProvider<T> {

    private static int sMaxCounter = 3;
    private int mCurReconn;

    public abstract void onResponse(String resp);

    public BasePostEntityProvider(IProviderCallback<T> callback) {
        super(callback);
        mCurReconn = 1;
    }

    @Override
    public void onResponse(String resp, int errorCode) {
        if (errorCode == 0) {
            onResponse(resp);
        }
    }

    protected Map<String, String> getBaseParams() {
        return ProtocolUtil.baseParams(AppConfigure.getAppContext());
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = null;
        if (supportHeaders()) {
            String key = SystemConfApp.getSignKey(AppConfigure.getAppContext());
            // The sign is built from getParams combined with the SystemConfApp key, so subclasses
            // must fill their parameter map before headers are requested.
            String sign = ProtocolUtil.getSortParam(getParams(), key);
            headers = new HashMap<String, String>();
            headers.put("sign", Encrypt.getMD5Str(sign));
            String url = getURL();
            // Only URLs containing HttpURLConfig.PATH_NEW_LOGIN also get a crc header, made with
            // Encrypt.rc4toHex over the same sign string.
            if (!TextUtils.isEmpty(url) && url.contains(HttpURLConfig.PATH_NEW_LOGIN)) {  // add crc
                headers.put("crc", Encrypt.rc4toHex(sign, key));
            }
        }
        return headers;
    }

    @Override
    public boolean supportReconnect() {
        // mCurReconn starts at 1 and increases on every call, so with sMaxCounter at 3 the first
        // two calls return whatever swichURL returns, and the third and later calls return false.
        return mCurReconn++ < sMaxCounter ? HttpURLManager.getInstance().swichURL() : false;
    }

    protected boolean supportHeaders() {
        return true;
    }
}
