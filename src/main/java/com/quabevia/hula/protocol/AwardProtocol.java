/*
 * Posts uid, the Encrypt.getMD5Str form of pwd and an ad id to the award endpoint, and parses the
 * reply into a BasePojo with Gson.
 */
package com.quabevia.hula.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.hula.protocol.pojo.BasePojo;
import com.quabevia.hula.util.Encrypt;
import com.google.gson.Gson;

import java.util.Map;

public class AwardProtocol extends BasePostEntityProvider<BasePojo> {

    private Map<String, String> mParams;
    
    public AwardProtocol(String uid, String pwd, String adid, IProviderCallback<BasePojo> callback) {
        super(callback);
        mParams = getBaseParams();
        mParams.put("uid", uid);
        mParams.put("pwd", Encrypt.getMD5Str(pwd));
        mParams.put("adid", adid);
    }

    @Override
    public String getURL() {
        return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_AWARD);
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
