/*
 * Downloads one file at a time into the app cache directory on a worker thread. It reports
 * progress through a notification and a FORCED_PROGRESS broadcast, then opens the finished file
 * with an ACTION_VIEW intent. startDownload(String, String) checks storage and the URL, stops the
 * current DownloadInfo, and fills a new one. That object's run() streams the response body into a
 * RandomAccessFile. The worker never touches the UI itself: it posts messages to the singleton's
 * Handler, which reads the current di when each message is handled.
 */
package com.quabevia.hula.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.webkit.URLUtil;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.hula.activity.DownloadedActivity;
import com.quabevia.zxt.R;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtil {
	public final static int RESULT_SUCCESS=0;
	public final static int RESULT_NOSDCARD=1;
	public final static int RESULT_ERRORURL=2;
	
	public final static int MSG_DOWNLOADED=0;
	public final static int MSG_UPDATENOTIFICATION=1;

	static DownloadUtil instance = null;
	private final String SAVEPATH=AppConfigure.getDirPath("cache")+File.separator;
	private boolean isRun=false;

	public String installPath="";

	/**
	 * Created when the singleton is constructed, so getInstace must first be called on a thread
	 * with a Looper, such as the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_DOWNLOADED: {
					// Rebuilds the path from di rather than from installPath. If a newer download
					// has replaced di, the newer file is the one opened.
					File file=new File(di.savePath+di.fileNa+"."+di.fileEx);
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(android.content.Intent.ACTION_VIEW);
					String type=SystemUtil.getMIMEType(file);
					intent.setDataAndType(Uri.fromFile(file),type);
					AppConfigure.getAppContext().startActivity(intent);
					break;
				}
				case MSG_UPDATENOTIFICATION: {
					di.notification(AppConfigure.getAppContext());
					Intent intent=new Intent(Constant.FORCED_PROGRESS);
					intent.putExtra("curLength",di.curLength);
					intent.putExtra("fileLength",di.fileLength);
					AppConfigure.getAppContext().sendBroadcast(intent);
					break;
				}
			}
		}
	};

	static public DownloadUtil getInstace() {
		if (instance == null) {
			instance = new DownloadUtil();
		}
		return instance;
	}

	private DownloadUtil() {
	}

    DownloadInfo di=null;
    public DownloadInfo getDownloadInfo(){
        return di;
    }

	/**
	 * 返回状态: 0 成功,1 没sdcard 空间 2地址无效
	 * @param fileUrl
	 */
	public int startDownload(String fileUrl,String newName) {
        // RESULT_SUCCESS means the worker was started, not that the file arrived. Later failures
        // only stop the worker.
        int result;
		if (!SystemUtil.isSDCardEnable()) {
            result=RESULT_NOSDCARD;
		}
		else if (!URLUtil.isNetworkUrl(fileUrl)) {
			result=RESULT_ERRORURL;
		}
		else {

            //停止正在进行的下载,两个线程不同时写一个文件
            if(di!=null){
                di.stop();
            }
            di=new DownloadInfo();
			//得到存放下载档路径
			File file=new File(SAVEPATH);
			if(!file.exists()){
				file.mkdirs();
			}
            di.savePath=SAVEPATH;
            //得到原始文件来源路径
            di.fileUrl=fileUrl;
			//得到文件名称
            if(newName==null&&fileUrl.lastIndexOf(".")>fileUrl.lastIndexOf("/")){
				// With no newName and a dot in the last path segment, the name and a lowercased
				// extension are taken from that segment: .../app-1.2.APK gives app-1.2 and apk.
				di.fileEx=fileUrl.substring(fileUrl.lastIndexOf(".")+1,fileUrl.length()).toLowerCase();
				di.fileNa=fileUrl.substring(fileUrl.lastIndexOf("/")+1,fileUrl.lastIndexOf("."));
            }
            else {
                //地址末段没有后缀时以末段为名
                di.fileEx="apk";
				// Otherwise the extension is forced to apk. newName update gives update.apk, and a
				// URL ending in /app gives app.apk.
				di.fileNa=newName!=null?newName:fileUrl.substring(fileUrl.lastIndexOf("/")+1);
            }

            // Both counters are reset, so this path always fetches from byte 0. The Range branch
            // in run() applies only when a DownloadInfo is restarted with a nonzero curLength.
            di.curLength=0;
            di.fileLength=0;
            startDownload(di);
			result=RESULT_SUCCESS;
		}
        return result;
	}

	public void startDownload(DownloadInfo di) {
		di.start();
	}



	public class DownloadInfo implements Runnable {

		public String fileNa = "";// 文件名字
		public String fileEx = "";// 文件类型
		public String fileUrl = "";
		public int fileLength = 0;// 文件大小
		public int curLength = 0;// 当前长度
		public String savePath = "";// 保存路径
        /**
         * A fixed notification id, so every progress update replaces the same notification.
         */
        public int id=8692;

		private Thread thread=null;
        /**
         * stop() first interrupts any thread this object already started, before a new thread
         * replaces the reference.
         */
        public void start(){
            stop();
            thread=new Thread(this);
            //通过检查标志位决定是否执行下载
            if(isRun==false){
                thread.start();
                isRun=true;
            }
        }

        /**
         * Only sets the interrupt flag. The copy loop sees it at its next check, or when its sleep
         * throws, and then exits.
         */
        public void stop(){
            if(thread!=null){
                thread.interrupt();
            }
            isRun=false;
        }
		@Override
		public void run() {
			HttpURLConnection conn = null;
			try {
				File myTempFile = new File(savePath,fileNa+"."+fileEx);
				URL url = new URL(fileUrl);
				conn = (HttpURLConnection) url.openConnection();
				if (curLength != 0) {
                    conn.setRequestProperty("User-Agent", "NetFox");
                    // Resumes after the bytes already written: curLength 1000 requests
                    // bytes=1000-.
                    String sProperty = "bytes=" + curLength + "-";
					conn.setRequestProperty("Range", sProperty);
				}

				conn.connect();

				// The content length counts only the remaining bytes, so the bytes on disk are
				// added: 4000 remaining plus 1000 held gives 5000. An unknown length (-1) with
				// nothing held gives -1, and nothing is written.
				fileLength = conn.getContentLength() + curLength;

				// 已知文件大小的情况才开始操作
				if (fileLength > 0) {

					//文件已下载完成就跳过
					if(curLength>=fileLength){
						installPath=savePath+fileNa+"."+fileEx;
						handler.sendEmptyMessage(MSG_DOWNLOADED);

						isRun=false;
						return;
					}
					InputStream is = conn.getInputStream();

					if (is == null) {
						throw new RuntimeException("stream is null");
					}

					int respCode = conn.getResponseCode();

					if ((respCode == HttpURLConnection.HTTP_OK)
							|| (respCode == HttpURLConnection.HTTP_PARTIAL)) {
						RandomAccessFile raf = new RandomAccessFile(myTempFile,
								"rw");
						// Seeking to curLength appends after the saved bytes instead of
						// overwriting them.
						raf.seek(curLength);

						try {
                            //wifi下使用更大的缓冲
							int length=10*1024;
							if(SystemUtil.getNetworkName(AppConfigure.getAppContext()).equals("wifi")){
								length=10*10*1024;
							}
							byte[] buf = new byte[length];
							int numread = 0;
                            //节流
							long time=System.currentTimeMillis();
							//被stop()中断时结束
							while (!Thread.currentThread().isInterrupted()) {
								numread =is.read(buf);
								if(numread>0) {
									raf.write(buf, 0, numread);
									curLength += numread;
									if (curLength > 0) {
                                        //节流
                                        if((System.currentTimeMillis()-time)>200){
                                            // Progress messages go out at most once every 200 ms,
                                            // so the main thread is not flooded.
                                            handler.sendEmptyMessage(MSG_UPDATENOTIFICATION);
                                            time=System.currentTimeMillis();
                                        }
										if (curLength >= fileLength) {
											handler.sendEmptyMessage(MSG_UPDATENOTIFICATION);
											installPath=savePath+fileNa+"."+fileEx;
											// The open message is delayed 500 ms, so it follows
											// the final progress update.
											handler.sendEmptyMessageDelayed(MSG_DOWNLOADED,500);
											isRun=false;
											break;
										}
									}
								}else if(numread<0){
									//未到文件长度流已结束
									break;
								}else
								{
									Thread.currentThread();
									// A zero-byte read waits 500 ms. An interrupt during the sleep
									// throws, and the catch below ends the loop.
									Thread.sleep(500);
								}
							}
						}catch(Exception e){
                            // Any failure inside the copy stops this download. The file and stream
                            // are still closed below, and the partial bytes stay on disk.
                            stop();
						}
						raf.close();
						is.close();
					}
				}
			} catch (Exception e) {
                stop();
			} finally {
				// Also closes the response stream when the download could not start.
				if (conn != null) conn.disconnect();
			}
		}

		private NotificationCompat.Builder builder;
		private NotificationManager nitifiManager;
		/**
		 * Builds the notification once per DownloadInfo; later calls only change the percentage
		 * text. The percentage uses long math, so 5,000,000 of 20,000,000 bytes gives 25% without
		 * int overflow beyond about 21 MB. A zero fileLength throws, and the exception is only
		 * printed.
		 */
		public void notification(Context context){
			try {
				if(builder==null){
					builder = new NotificationCompat.Builder(context);
					Intent notifyIntent = new Intent(context,DownloadedActivity.class);
					// Tapping the notification opens DownloadedActivity, reusing it if it is
					// already on top.
					notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					PendingIntent appIntent = PendingIntent.getActivity(context, 0,
							notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					builder.setContentTitle(context.getString(R.string.app_name)).setContentText(curLength*100L/fileLength+"%")
							.setContentIntent(appIntent).setWhen(System.currentTimeMillis()).setSmallIcon(R.drawable.icon).build();
					nitifiManager = (NotificationManager) context
							.getSystemService(Context.NOTIFICATION_SERVICE);
					nitifiManager.notify(id, builder.build());
				}else{
					builder.setContentText(curLength*100L/fileLength+"%");
					nitifiManager.notify(id, builder.build());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
