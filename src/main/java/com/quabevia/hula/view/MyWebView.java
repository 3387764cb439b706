/*
 * A WebView that applies a fixed group of settings in every constructor through init and setting.
 * These enable JavaScript, zoom, caching and form saving. Geolocation gets a private storage
 * directory. Database and DOM storage are switched on only above an API level check, and content
 * access above a second check.
 */
package com.quabevia.hula.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MyWebView extends WebView {

private void init(final Context context) {
		
        //获得webview的设置对象  
    	setting(context, getSettings());
    }
	
	private void setting(Context context, WebSettings ws){
		 	
		 ws.setGeolocationEnabled(true);//启用地理定位
		 ws.setJavaScriptEnabled(true);//启用js
		 ws.setLightTouchEnabled(true);
		 ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//适应内容大小
		 ws.setJavaScriptCanOpenWindowsAutomatically(true);//js打开Windows
		 ws.setLoadsImagesAutomatically(true);//自动加载图片
		 // Overview mode together with the wide viewport below lets a page load zoomed out to fit
		 // the screen width.
		 ws.setLoadWithOverviewMode(true);
		 ws.setSaveFormData(true);//保存表单数据
		 ws.setUseWideViewPort(true);
		 ws.setBuiltInZoomControls(true);
		 ws.setSupportZoom(true);//支持缩放
		 ws.setRenderPriority(WebSettings.RenderPriority.HIGH);
		 ws.setCacheMode(WebSettings.LOAD_DEFAULT);   
		 ws.setDefaultFontSize(16);//默认字体大小  
		 ws.setDefaultFixedFontSize(13);//默认固定字体大小  
		 ws.setNeedInitialFocus(false);//不需要初始焦点  
		 ws.setSupportMultipleWindows(true);  
		 ws.setAppCacheEnabled(true);//启用app缓存  
		 // getDir creates the directory if it is missing.
		 String cacheDirPath = context.getDir("geolocation", Context.MODE_PRIVATE).getPath();   
		 ws.setGeolocationDatabasePath(cacheDirPath);
		 // setDefaultZoom and the database and DOM storage calls run only on API levels at or
		 // above ECLAIR_MR1.
		 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1)
		 {   
			 ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);//默认缩放模式 
			 ws.setDatabaseEnabled(true);  
			 ws.setDomStorageEnabled(true);  
			 // The database directory, like the geolocation one, comes from getDir in private
			 // mode.
			 String databasePath = context.getDir("websearchDB", Context.MODE_PRIVATE).getPath();  
			 ws.setDatabasePath(databasePath);  
		 }
		 // setAllowContentAccess runs only on API levels at or above HONEYCOMB.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)  
		    ws.setAllowContentAccess(true);
	}
	
	public MyWebView(Context context, AttributeSet attrs, int defStyle) {  
	    super(context, attrs, defStyle);  
	    init(context);  
	}  
  
    public MyWebView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
        init(context);  
    }  
  
    public MyWebView(Context context) {  
        super(context);  
        init(context);  
    }

}
