/*
 * Fetches ad images for a fixed set of page keys into the image loader's disk cache, then builds
 * ad views for pages from those cached images. downAds walks each page's JSON array, and downImg
 * loads every image synchronously and then publishes an AdsEvent through the notification center,
 * so listeners registered with subscriber can rebuild their ads. getAdView later reads one ad's
 * JSON and returns a view only if that earlier download cached its image, so downloads must come
 * first. Each view carries the ad type and target URL as tags. One instance is shared through
 * getInstance.
 */
package com.quabevia.hula.app;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.notification.NotificationCenter;
import com.quabevia.framework.notification.Subscriber;
import com.quabevia.hula.data.AdsEvent;
import com.quabevia.hula.view.DynamicImageView;
import com.quabevia.zxt.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告管理器
 */
public class ADManager {
    public static final String TYPE_INNER = "inner";
    public static final String TYPE_APP = "in-app";
    public static final String TYPE_OUTER = "outer";
    private static final String TYPE_SDK = "sdk";
    private static final String SDK_QQ = "qq";

    /**
     * Page codes serve both as keys of the ads JSON that downAds reads and as the position
     * argument that picks a layout in createSelfAd.
     */
    public static final String PAGE_TAB_DIAL = "001";
    public static final String PAGE_CALL_WAIT = "002";
    public static final String PAGE_LOAD = "003";
    public static final String PAGERECHARGE = "004";
    public static final String PAGERECHATRECORD = "005";
    public static final String PAGEMORE = "006";
    public static final String PAGE_CALLLOG_DETAIL = "007";
    public static final String PAGE_TAB_FIND = "008";
    public static final String PAGE_TAB_ACCOUNT = "009";
    private static final String TAG = "ADManager";

    private ADManager() {
    }

    /**
     * Options for the synchronous downloads, built lazily by getOptions with disk caching only.
     */
    private DisplayImageOptions options;

    /**
     * The holder class is loaded on the first call, which creates the single instance at that
     * point.
     */
    public static ADManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Listeners receive the AdsEvent published after each downImg pass; pair every subscriber call
     * with unsubscriber so the center drops the listener.
     */
    public void subscriber(Subscriber<AdsEvent> l) {
        NotificationCenter.defaultCenter().subscriber(AdsEvent.class, l);
    }

    public void unsubscriber(Subscriber<AdsEvent> l) {
        NotificationCenter.defaultCenter().unsubscribe(AdsEvent.class, l);
    }

    /**
     * Missing or null ad_type, url and img become empty strings; the result is null when the image
     * is not cached, or when reading the JSON or building the view throws.
     */
    public View getAdView(final Activity context, Handler handler, final String position, JSONObject adjson) {
        try {
            final String adType = adjson.isNull("ad_type") ? "" : adjson.getString("ad_type");
            final String url = adjson.isNull("url") ? "" : adjson.getString("url");
            final String img = adjson.isNull("img") ? "" : adjson.getString("img");
            return createSelfAd(context, position, adType, url, img);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                return null;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    private ImageView createSelfAd(Activity context, String position, String adType, String url, String img) throws Exception {
        ImageView view = null;
        // The image must already be in the image loader's disk cache, where downImg puts it.
        File file = DiskCacheUtils.findInCache(img, ImageLoader.getInstance().getDiskCache());
        // only show ads whose image is already cached locally
        if (file == null) {
            return view;
        }
        // Load-page ads fill their parent and stretch to fit, showing tab_bg while the image
        // decodes.
        if (position.equals(PAGE_LOAD)) {
            view = new ImageView(context);
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            // The ad type and target URL are stored on the view with string resource ids as tag
            // keys, for the code that handles the view.
            view.setTag(R.string.tag_adtype, adType);
            view.setTag(R.string.tag_adurl, url);
            ImageLoader.getInstance().displayImage(img, view, new DisplayImageOptions.Builder().cacheOnDisk(true).showImageOnLoading(R.drawable.tab_bg).resetViewBeforeLoading(false).build());
            return view;
        }
        // Dial-tab and call-wait ads use the same full-size stretched layout but a transparent
        // placeholder.
        if (position.equals(PAGE_TAB_DIAL) || position.equals(PAGE_CALL_WAIT)) {
            view = new ImageView(context);
            view.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setTag(R.string.tag_adtype, adType);
            view.setTag(R.string.tag_adurl, url);
            ImageLoader.getInstance().displayImage(img, view,
                    new DisplayImageOptions.Builder().cacheOnDisk(true)
                    .showImageOnLoading(R.drawable.transparent)
                    .resetViewBeforeLoading(false).build());
            return view;
        }
        // Any other page gets a DynamicImageView, loaded with the image loader's default display
        // options.
        DynamicImageView dynamicView = new DynamicImageView(context, null);
        view = dynamicView;
        dynamicView.setTag(R.string.tag_adtype, adType);
        dynamicView.setTag(R.string.tag_adurl, url);
        ImageLoader.getInstance().displayImage(img, view);

        return view;
    }

    public void showAD(Context context){

    }

    /**
     * Only these page keys are fetched, and absent or null keys are skipped. An exception
     * stops the keys that follow it.
     */
    public void downAds(JSONObject data) {
        // Each present key runs its own downImg pass, so one call publishes one AdsEvent for every
        // non-null array.
        JSONArray array;
        try {
            String[] adkeys = {ADManager.PAGE_TAB_DIAL, ADManager.PAGE_LOAD, ADManager.PAGE_TAB_FIND, ADManager.PAGE_CALL_WAIT, ADManager.PAGE_CALLLOG_DETAIL, ADManager.PAGE_TAB_ACCOUNT};
            for (String adkey : adkeys) {
                array = data.isNull(adkey) ? null : data.getJSONArray(adkey);
                if (array != null) {
                    downImg(array, "img");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Blocks the calling thread while each image loads, since loadImageSync is synchronous, so
     * keep it off the main thread. Entries whose URL is absent, null or at most ten characters
     * long are skipped. The event is published after the loop even if no image loaded, but an
     * entry that is not a JSON object throws first, and then nothing is published.
     */
    public void downImg(JSONArray array, String key) throws JSONException {
        int length = array.length();
        JSONObject adjson;
        for (int i = 0; i < length; i++) {
            adjson = array.getJSONObject(i);
            String imgUrl = adjson.isNull(key) ? "" : adjson.getString(key);
            if (imgUrl != null && imgUrl.length() > 10) {
                // The load result is ignored; a failed image stays out of the cache, and getAdView
                // later returns null for that ad.
                if (loadImg(imgUrl)) {
                }
            }
        }
        NotificationCenter.defaultCenter().publish(new AdsEvent());
    }

    private boolean loadImg(String link) {
        // Success means the loader returned a bitmap, and with these options the loader also
        // stores the file in its disk cache.
        return ImageLoader.getInstance().loadImageSync(link, getOptions()) != null;
    }

    private DisplayImageOptions getOptions() {
        // Built once on first use and reused for every later download.
        if (options == null) {
            options = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
        }
        return options;
    }
    private boolean downimg(String link) {
        URL url = null;
        boolean rel = false;
        int byteread = 0;
        HttpURLConnection conn = null;
        InputStream ins = null;
        try {
            url = new URL(link);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(false);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Connection", "close");
            conn.setRequestMethod("GET");

            if (conn.getResponseCode() != 200)
                return false;
            rel = true;
            ins = conn.getInputStream();
            String httpPath = AppConfigure.getDir(YXDirType.image) + File.separator + generate(link);
            File outFile = new File(httpPath);
            FileOutputStream outs = new FileOutputStream(outFile);
            byte[] buffer = new byte[2048];
            while ((byteread = ins.read(buffer, 0, buffer.length)) != -1) {
                outs.write(buffer, 0, byteread);
            }
            outs.flush();
            outs.close();
            ins.close();
        } catch (Exception e) {
            e.printStackTrace();
            rel = false;
        } finally {
            try {
                if (ins != null) {
                    ins.close();
                }
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return rel;
    }


    private String generate(String imageUri) {
        byte[] md5 = getMD5(imageUri.getBytes());
        BigInteger bi = new BigInteger(md5).abs();
        final int RADIX = 10 + 26; // 10 digits + 26 letters
        return bi.toString(RADIX);
    }

    private byte[] getMD5(byte[] data) {
        byte[] hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            hash = digest.digest();
        } catch (NoSuchAlgorithmException e) {
        }
        return hash;
    }

    /**
     * Initialized when the holder is first accessed, which the class loader does only once even if
     * several threads call getInstance.
     */
    private static class InstanceHolder {
        public static volatile ADManager INSTANCE = new ADManager();
    }
}
