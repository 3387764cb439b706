/*
 * Builds a POST request for one conference action and parses its reply. The constructor fills the
 * parameter map, and getURL and getParams supply the target and body. onResponse turns the server
 * text into a ConferencePojo passed to setResult. The event chosen at construction sets both the
 * "event" parameter and how the reply is parsed.
 */
package com.quabevia.hula.protocol;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.hula.protocol.pojo.ConferencePojo;
import com.quabevia.hula.util.Encrypt;
import com.google.gson.Gson;

import java.util.Map;

import org.json.JSONObject;

/**
 * 会议相关操作接口
 */
public class ConferenceProtocol extends BasePostEntityProvider<ConferencePojo> {

	private Map<String, String> mParams;
	private EventType mEvent;
	public ConferenceProtocol(String uid, String pwd, EventType event, String callee, IProviderCallback<ConferencePojo> callback) {
		super(callback);

		mParams = getBaseParams();
		mParams.put("uid", uid);
		mParams.put("pwd", Encrypt.getMD5Str(pwd));
        // An enum's toString returns its constant name, so renaming a constant in EventType
        // changes the value sent to the server.
        mParams.put("event", event.toString());
		mParams.put("callee", callee);
        mEvent = event;
	}

    @Override
    public String getURL() {
        return HttpURLManager.getInstance().getURLPath(HttpURLConfig.PATH_CONFERENCE);
    }

    public EventType getEventType() {
        return mEvent;
    }

	@Override
	public Map<String, String> getParams() {
        return mParams;
	}

    @Override
	public void onResponse(String resp) {
        try {
            if (mEvent == EventType.list) {
                setResult(new Gson().fromJson(resp, ConferencePojo.class));
            } else {
                // Events other than list read only code and msg; if either key is missing, getInt
                // or getString throws, the catch prints it and setResult is not called.
                ConferencePojo cp = new ConferencePojo();
                JSONObject jsonObj = new JSONObject(resp);
                cp.code = jsonObj.getInt("code");
                cp.msg = jsonObj.getString("msg");
                setResult(cp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    public static enum EventType{
        create,
        invite,
        kick,
        mute,
        unmute,
        list,
        end
    }
}
