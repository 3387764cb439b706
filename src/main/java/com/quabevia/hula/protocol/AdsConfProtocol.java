/*
 * Fetches ad and icon configuration and, on a code-0 reply, caches each section in OtherConfApp
 * and asks ADManager to download the assets it references. The constructor fills the request
 * parameters once, including the etag saved from the previous successful reply. onResponse stores
 * the new etag only after every section has been handled.
 */
package com.quabevia.hula.protocol;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.hula.app.ADManager;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.protocol.pojo.FindPojo;
import com.quabevia.hula.util.Encrypt;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdsConfProtocol extends BasePostEntityProvider<FindPojo> {

    private Map<String, String> mParams;

    public AdsConfProtocol(String uid, String pwd, IProviderCallback<FindPojo> callback) {
        super(callback);
        mParams = getBaseParams();
        mParams.put("uid", uid);
        mParams.put("pwd", Encrypt.getMD5Str(pwd));
        mParams.put("etag", OtherConfApp.getAdEtag(AppConfigure.getAppContext()));
    }

    @Override
    public Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public void onResponse(String resp) {
        try {
            JSONObject object = new JSONObject(resp);
            if (object.getInt("code") == 0) {
                JSONObject ads = object.getJSONObject("ads");
                OtherConfApp.saveADS(AppConfigure.getAppContext(), ads.toString());
                ADManager.getInstance().downAds(ads);
                JSONArray discov_icons = object.getJSONArray("discovery_conf");
                OtherConfApp.saveDiscovery(AppConfigure.getAppContext(), discov_icons.toString());
                // The discovery_conf, merchant_conf and merchant_top arrays are each handed to
                // downImg with the field name icon.
                ADManager.getInstance().downImg(discov_icons, "icon");
                JSONArray merchant_icons = object.getJSONArray("merchant_conf");
                OtherConfApp.saveBusiness(AppConfigure.getAppContext(), merchant_icons.toString());
                ADManager.getInstance().downImg(merchant_icons, "icon");
                JSONArray merchant_banner = object.getJSONArray("merchant_top");
                OtherConfApp.saveBusinessBanner(AppConfigure.getAppContext(), merchant_banner.toString());
                ADManager.getInstance().downImg(merchant_banner, "icon");
                OtherConfApp.saveAdEtag(AppConfigure.getAppContext(), object.getString("etag"));
                // The result carries no parsed fields. The reply's data lives only in OtherConfApp
                // storage and the ADManager downloads, and setResult is reached only when every
                // step above succeeds.
                FindPojo pojo = new FindPojo();
                setResult(pojo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getURL() {
        return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_ADS_CONF);
    }

}
