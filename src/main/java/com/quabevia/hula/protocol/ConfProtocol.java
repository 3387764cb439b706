/*
 * Fetches general configuration, sending the etag cached in OtherConfApp. On a code-0 reply it
 * saves service details, SIP settings and feature flags, and stores the goods, flow goods and dial
 * message sections as JSON text. It then sets the result and publishes a ConfEvent. Gson gives
 * typed access to the reply, and org.json reads the same text again for the sections kept as text.
 * A change of SIP server triggers SipManager.initSip.
 */
package com.quabevia.hula.protocol;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.SipConfApp;
import com.quabevia.hula.app.SipManager;
import com.quabevia.hula.data.ConfEvent;
import com.quabevia.hula.protocol.pojo.ConfPojo;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

public class ConfProtocol extends BasePostEntityProvider<ConfPojo> {

    private Map<String, String> mParams;

    public ConfProtocol(String uid, IProviderCallback<ConfPojo> callback) {
        super(callback);
        mParams = getBaseParams();
        mParams.put("etag", OtherConfApp.getConfEtag(AppConfigure.getAppContext()));
        mParams.put("uid", uid);
    }

    @Override
    public String getURL() {
        return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_CONF);
    }

    @Override
    public Map<String, String> getParams() {
        return mParams;
    }

    @Override
    public void onResponse(String resp) {
        try {
            Gson gson = new Gson();
            ConfPojo pojo = gson.fromJson(resp, ConfPojo.class);
            // A non-zero code skips everything, including setResult and the ConfEvent.
            if (pojo.code == 0) {
                // Without a data object the service, SIP and flag settings keep their stored
                // values, but the goods, flow goods, dial test and dial message sections below are
                // still processed.
                if (pojo.data != null) {
                    OtherConfApp.saveExplainUrl(AppConfigure.getAppContext(), pojo.data.explain_url);
                    OtherConfApp.saveWapUrl(AppConfigure.getAppContext(), pojo.data.wap);
                    OtherConfApp.saveServicePhone(AppConfigure.getAppContext(), pojo.data.cs_phone);
                    OtherConfApp.saveQQ(AppConfigure.getAppContext(), pojo.data.cs_qq);
                    OtherConfApp.saveShare(AppConfigure.getAppContext(), pojo.data.sms_invite);
                    OtherConfApp.saveInviteUrl(AppConfigure.getAppContext(), pojo.data.invite_url);
                    OtherConfApp.saveWebSite(AppConfigure.getAppContext(), pojo.data.www);
                    // Only the exact string y stores true; any other value, including null, stores
                    // false.
                    OtherConfApp.saveOpenDirect(AppConfigure.getAppContext(), "y".equals(pojo.data.direct_dial));
                    OtherConfApp.saveTitleMsg(AppConfigure.getAppContext(), pojo.data.msg);

                    // sip conf
                    String curServer = SipConfApp.getServer(AppConfigure.getAppContext());
                    SipConfApp.saveServer(AppConfigure.getAppContext(), pojo.data.sip_proxy);
                    SipConfApp.saveRealm(AppConfigure.getAppContext(), pojo.data.sip_realm);
                    SipConfApp.savePort(AppConfigure.getAppContext(), pojo.data.sip_port);
                    SipConfApp.saveExprie(AppConfigure.getAppContext(), pojo.data.sip_exiire);
                    SipConfApp.saveTranstype(AppConfigure.getAppContext(), "tcp".equals(pojo.data.sip_protocol) ? 1 : 0);
                    // A backup list longer than five characters is split on commas, and one entry
                    // chosen at random replaces the sip_proxy just saved. For example, three
                    // entries give index 0, 1 or 2, because Math.random is below 1 and the cast
                    // truncates.
                    if (pojo.data.sip_proxy_bk != null && pojo.data.sip_proxy_bk.length() > 5) {
                        String[] sipbks = pojo.data.sip_proxy_bk.split(",");
                        int index = 0;
                        if (sipbks.length > 1) {
                            index = (int) (Math.random() * sipbks.length);
                        }
                        SipConfApp.saveServer(AppConfigure.getAppContext(), sipbks[index]);
                        SipConfApp.saveServerBk(AppConfigure.getAppContext(), pojo.data.sip_proxy_bk);
                    }
                    // initSip runs only when the stored server now differs from the one held
                    // before this reply, so receiving the same proxy again does not reinitialise
                    // SIP.
                    if (!SipConfApp.getServer(AppConfigure.getAppContext()).equals(curServer)) {
                        SipManager.initSip();
                    }
                    SipConfApp.savePrefixDisplay(AppConfigure.getAppContext(), pojo.data.show_prefix);
                    SipConfApp.savePrefixHide(AppConfigure.getAppContext(), pojo.data.hide_prefix);
                    SipConfApp.savePrefixP2P(AppConfigure.getAppContext(), pojo.data.p2p_prefix);

                    // The Wi-Fi toggle is saved as true only for the string 1.
                    if ("1".equals(pojo.data.wifitoggle)){
                        OtherConfApp.saveWifiToggle(AppConfigure.getAppContext(), true);
                    } else {
                        OtherConfApp.saveWifiToggle(AppConfigure.getAppContext(), false);
                    }
                    OtherConfApp.saveCompanyName(AppConfigure.getAppContext(), pojo.data.company);
                    OtherConfApp.saveCopyright(AppConfigure.getAppContext(), pojo.data.copyright);
                    OtherConfApp.saveWebStore(AppConfigure.getAppContext(), pojo.data.web_store);
                }
                // Reading the text again with org.json lets these sections be saved as JSON text;
                // the Gson fields only signal whether each section is present.
                JSONObject jsonObject = new JSONObject(resp);
                if (pojo.goods != null) {
                    String goods = jsonObject.getJSONArray("goods").toString();
                    OtherConfApp.saveGoods(AppConfigure.getAppContext(), goods);
                }

                if (pojo.flow_goods != null) {
                    String flow_goods = jsonObject.getJSONArray("flow_goods").toString();
                    OtherConfApp.saveFlowGoods(AppConfigure.getAppContext(), flow_goods);
                }
                if (pojo.dial_test != null) {
                    // dial_test is stored through its three fields rather than as JSON text.
                    OtherConfApp.setDialTest(AppConfigure.getAppContext(), pojo.dial_test.url, pojo.dial_test.interval, 
                            pojo.dial_test.timeout);
                }
                if (pojo.dial_msg != null) {
                    String dialmsg = jsonObject.getJSONObject("dial_msg").toString();
                    OtherConfApp.saveDialMsg(AppConfigure.getAppContext(), dialmsg);
                }
                // The ConfEvent is published only after every save above has been called and the
                // result has been set.
                setResult(pojo);
                NotificationCenter.defaultCenter().publish(new ConfEvent());
            }
        } catch (Exception e) {
            // Any exception stops processing where it occurs; saves made before it remain, and
            // neither the result nor the ConfEvent is produced.
            e.printStackTrace();
        }

    }
}
