/*
 * Sends a password change to its endpoint. Both the old and new values are encoded with
 * Encrypt.rc4toHex under the SystemConfApp sign key rather than passed through Encrypt.getMD5Str,
 * and an errorCode-0 reply is parsed into a BasePojo.
 */
package com.quabevia.hula.protocol;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.hula.app.SystemConfApp;
import com.quabevia.hula.protocol.pojo.BasePojo;
import com.quabevia.hula.util.Encrypt;
import com.google.gson.Gson;

import java.util.Map;

public class ChangePwdProtocol extends BasePostEntityProvider<BasePojo> {

    private Map<String, String> mParams;
    
    public ChangePwdProtocol(String uid, String old_pwd, String new_pwd, IProviderCallback<BasePojo> callback) {
        super(callback);
        // The key is read once here, so a key changed later does not affect these two fields,
        // while getHeaders reads the key again when it signs the request.
        String key = SystemConfApp.getSignKey(AppConfigure.getAppContext());
        mParams = getBaseParams();
        mParams.put("uid", uid);
        mParams.put("old_pwd", Encrypt.rc4toHex(old_pwd, key));
        mParams.put("new_pwd", Encrypt.rc4toHex(new_pwd, key));
    }

    @Override
    public String getURL() {
        return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_CHANGE_PWD);
    }

    @Override
    public Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public void onResponse(String resp) {
        try {
            Gson gson = new Gson();
            BasePojo pojo = gson.fromJson(resp, BasePojo.class);
            setResult(pojo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
