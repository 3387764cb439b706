/*
 * Resolves request URLs against the base URL stored by SystemConfApp, and can replace that base
 * with a working alternative. Each protocol's getURL goes through getURLPath, so a successful
 * swichURL redirects every later request. swichURL and checkURL block on network probes, so they
 * belong off the Android main thread.
 */
package com.quabevia.hula.protocol;

import android.text.TextUtils;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.hula.app.SystemConfApp;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP协议的URL管理者
 */

public class HttpURLManager {

	private static String sSperator = ",";

	private HttpURLManager() {

	}

	private static class InstanceHolder{
		/**
		 * The holder class is loaded only on the first getInstance call, which creates the single
		 * instance lazily without explicit locking.
		 */
		public static volatile HttpURLManager INSTANCE = new HttpURLManager();
	}

	public static HttpURLManager getInstance(){
		return InstanceHolder.INSTANCE;
	}

	/**
	 * 执行初始化
	 */
    public void init() {

	}

	/**
	 * 获取URL路径
	 * 
	 * @param path
	 * @return
	 */
	public String getURLPath(String path) {
		String baseUrl = SystemConfApp.getHttpUrl(AppConfigure.getAppContext());
		// Adds a separator only when it is missing, so a base of X/api and a base of X/api/ both
		// give X/api/dial for the dial path.
		if (!baseUrl.endsWith("/")) {
			baseUrl += "/";
		}
		return baseUrl + path;
	}

	/**
	 * 切换URL
	 * @return           true切换URL成功
	 *                   false切换URL失败
	 */
	public boolean swichURL() {
		boolean result = true;

		// 优先检查当前URL是否可用
		String currUrl = SystemConfApp.getHttpUrl(AppConfigure.getAppContext());
		if( !checkURL(currUrl)) {
			// 当前URL不可用，则尝试可替代的URL
			String urls = SystemConfApp.getHttpUrls(AppConfigure.getAppContext());
			// The alternates are stored as one comma-separated string; the current URL is skipped
			// so it is not probed twice.
			String urlArry[] = urls.split(sSperator);
			if (urlArry == null || urlArry.length == 0){
				result = false;
			} else {
				for (String url : urlArry) {
					if (!currUrl.equals(url)){
						// The first alternate that answers is saved as the new base and the method
						// returns true; later entries are not tried.
						if (checkURL(url)) {
							// 查找到一个可用的URL
							SystemConfApp.saveHttpUrl(AppConfigure.getAppContext(), url);
							return result;
						}
					}
				}
				return false;
			}
		}

		return  result;
	}

	/**
	 * 检查URL可用性
	 * @param httpUrl
	 * @return
	 */
	private boolean checkURL(String httpUrl) {
        if (TextUtils.isEmpty(httpUrl)) {
            return false;
        }

        String httpsrc = httpUrl;
        if (!httpsrc.endsWith("/")) {
            httpsrc += "/";
        }
        // Availability is probed at app_test under the base. Only HTTP 200 counts, and any
        // exception, including a ten-second connect or read timeout, yields false.
        httpsrc += "app_test";

        boolean result = false;

        try {
            URL url = new URL(httpsrc);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.connect();
            int code = urlConnection.getResponseCode();
            urlConnection.disconnect();
            if (code == HttpURLConnection.HTTP_OK) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
	}
}
