/*
 * Sets up the process-wide services when the app starts and tears them down when the user exits.
 * onCreate publishes the instance in the static field and then runs init, which configures error
 * handling and logging, registers the phone-state receiver, stores three values from NativeHelper,
 * builds the image loader, and starts the managers in a fixed sequence. exit runs the reverse
 * path: it closes screens and services, releases the managers and the receiver, and then kills the
 * process.
 */
package com.quabevia.hula;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.log.NLog;
import com.quabevia.framework.log.TUncaughtExceptionHandler;
import com.quabevia.hula.activity.BaseActivity;
import com.quabevia.hula.app.CallLogManager;
import com.quabevia.hula.app.ContactManager;
import com.quabevia.hula.app.LocatHelper;
import com.quabevia.hula.app.SipConfApp;
import com.quabevia.hula.app.SipManager;
import com.quabevia.hula.app.SystemConfApp;
import com.quabevia.hula.app.UEManager;
import com.quabevia.hula.app.YXDirType;
import com.quabevia.hula.app.YXDirectroyContext;
import com.quabevia.hula.protocol.HttpURLManager;
import com.quabevia.hula.receiver.AutoAnswerReceiver;
import com.quabevia.hula.service.BaseService;
import com.quabevia.hula.util.BugUtil;
import com.quabevia.hula.util.NativeHelper;
import com.quabevia.hula.util.YXImageDownloader;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class YXApplication extends Application {

    /**
     * Static handle to the running Application, assigned in onCreate before init runs, so code
     * called during init can already reach it.
     */
    public static YXApplication main = null;

    /**
     * Kept so exit can unregister the same receiver instance that registerReceiver added.
     */
    private AutoAnswerReceiver mReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        main = this;
        init();
    }

    private void init() {
        Context context = this.getApplicationContext();
        // 初始化友盟统计
        UEManager.init(this);
        // 初始化网络库
        initAppConfigure(context);
        // Runs after initAppConfigure, so the crash handler and log settings are in place before
        // the remaining setup steps.
        registerReceiver();
        // Must run before the HTTP and SIP managers start, because it saves the values they are
        // likely to read from SystemConfApp.
        initSO(context);
        initImageLoader(context);
        HttpURLManager.getInstance().init();
        CallLogManager.getInstance().init();
        // 初始化联系人处理类
        ContactManager.getInstance().init();
        LocatHelper.getInstance().init();
        SipManager.initSip();
        BugUtil.report();
    }

    private void initAppConfigure(Context context) {
        // 设置错误日志类型，启用OOM调试
        AppConfigure.init(context, new YXDirectroyContext(context), new TUncaughtExceptionHandler(context) {
            @Override
            protected boolean handleException(Thread thread, Throwable ex) {
                NLog.d("test", "handleExceptionhandleException");
                MobclickAgent.reportError(context, ex);
                BugUtil.report();
                return super.handleException(thread, ex);
            }
        });
        AppConfigure.setLogType(3);
        AppConfigure.setOOMDumpEnable();
        SipConfApp.saveLogLevel(context, 5);
    }
    
    
    /**
     * Listens for phone-state broadcasts at the highest priority an IntentFilter accepts. A
     * failure here is only printed, so startup continues without auto-answer.
     */
    private void registerReceiver(){
        try {
            IntentFilter itFilter = new IntentFilter("android.intent.action.PHONE_STATE");
            itFilter.setPriority(Integer.MAX_VALUE);
            mReceiver = new AutoAnswerReceiver();
            registerReceiver(mReceiver, itFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the three strings that NativeHelper returns into SystemConfApp, in the order URL,
     * sign key, password key.
     */
    private void initSO(Context context) {
        SystemConfApp.saveHttpUrl(context, NativeHelper.getStr0());
        SystemConfApp.saveSignKey(context, NativeHelper.getStr1());
        SystemConfApp.savePwdKey(context, NativeHelper.getStr2());
    }

    private void initImageLoader(Context context) {
        try {
            // Uses the image directory that AppConfigure manages, so it relies on initAppConfigure
            // having run first.
            File cacheDir = AppConfigure.getDir(YXDirType.image);
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
            builder.imageDownloader(new YXImageDownloader(context, 20 * 1000, 30 * 1000));
            builder.threadPriority(Thread.NORM_PRIORITY - 2);
            builder.denyCacheImageMultipleSizesInMemory();
            builder.diskCacheSize(200 * 1024 * 1024);// 缓存限制200M
            // The disk cache limit is 200 * 1024 * 1024 = 209,715,200 bytes, and
            // Md5FileNameGenerator hashes each image URL into its file name.
            builder.diskCache(new LruDiskCache(cacheDir, new Md5FileNameGenerator(), 200 * 1024 * 1024));
            builder.memoryCacheSizePercentage(20);
            builder.memoryCacheSize(2 * 1024 * 1024); /* 图片缓存大小 */
            // The LruMemoryCache passed here holds 2 * 1024 * 1024 = 2,097,152 bytes of decoded
            // images.
            builder.memoryCache(new LruMemoryCache(2 * 1024 * 1024));
            // With LIFO order the most recently requested image loads first, which favours the
            // views on screen now over rows already scrolled past.
            builder.tasksProcessingOrder(QueueProcessingType.LIFO);

            ImageLoaderConfiguration config = builder.build();
            ImageLoader.getInstance().init(config);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order matters: activities and services stop before the managers they use are destroyed, and
     * MobclickAgent.onKillProcess runs before killProcess so analytics can save its session state.
     */
    public void exit() {
        BaseActivity.finishActivityStack();
        BaseService.stopAllService();
        CallLogManager.getInstance().destory();
        // 销毁联系人处理类
        ContactManager.getInstance().destory();
        unregisterReceiver(mReceiver);
        MobclickAgent.onKillProcess(this);
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
