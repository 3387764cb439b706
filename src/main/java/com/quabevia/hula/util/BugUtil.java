/*
 * Collects crash logs from the app's crash directory, or takes one log string directly, and
 * uploads them through BugReportProtocol. The no-argument report() runs on a new thread. It reads
 * crash files stamped later than the stored report time, deletes the rest, and sends the joined
 * text with the newest stamp. Both public entry points end in the private report(String, long).
 * Its success callback stores that stamp only when it is positive, so the next scan skips files
 * already sent.
 */
package com.quabevia.hula.util;

import android.os.Build;

import com.quabevia.framework.app.AppConfigure;
import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.util.AndroidUtil;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.hula.protocol.BugReportProtocol;
import com.quabevia.hula.protocol.pojo.BasePojo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class BugUtil {
	public static void report(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					File crashDir=new File(AppConfigure.getDirPath("crash"));
					if(!crashDir.exists())return ;

					final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.getDefault());
					File[] fileList=crashDir.listFiles();
					if(fileList.length==0)return ;

					try {
						// Waits three seconds before reading the files. An interrupt is only
						// printed, and the scan goes on.
						Thread.sleep(1000*3);
					} catch (Exception e) {
						e.printStackTrace();
					}

					long reportTime=OtherConfApp.getReportTime(AppConfigure.getAppContext());
					StringBuffer crash=new StringBuffer();
					long ctime=0;
					for (File f:fileList) {
						String fileName=f.getName();
						// Characters 6 to 24 of the name must hold the yyyy-MM-dd-HH-mm-ss stamp.
						// A shorter or unparsable name throws to the outer catch, which ends the
						// whole scan, so nothing is sent.
						long time=dateFormat.parse(fileName.substring(6,25)).getTime();
						if(time>reportTime){
							try (FileInputStream fin=new FileInputStream(f)) {
								byte[] bytes = new byte[fin.available()];
								fin.read(bytes);
								if(time>ctime){
									ctime=time;
								}
								crash.append(new String(bytes));
							}catch (FileNotFoundException e){
								e.printStackTrace();
							}catch (IOException e){
								e.printStackTrace();
							}catch (OutOfMemoryError e){
								// A file too large to buffer is deleted, so later scans do not
								// fail on it again.
								f.delete();
							}catch (Exception e){
								e.printStackTrace();
							}
						}else {
							try {
								f.delete();
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					}

					if(crash.length()!=0){
						report(crash.toString(),ctime);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}).start();

	}

	public static void report(String logInfo){
		// Prefixes the version name and brand, then passes ctime 0, so a successful upload leaves
		// the stored report time unchanged.
		logInfo=AndroidUtil.getVersionName(AppConfigure.getAppContext())+ Build.BRAND+logInfo;
		report(logInfo,0);
	}

	private static void report(String logInfo, final long ctime){
		BugReportProtocol protocol=new BugReportProtocol(UserConfApp.getUid(AppConfigure.getAppContext()), UserConfApp.getPwd(AppConfigure.getAppContext()), logInfo, new IProviderCallback<BasePojo>() {
			@Override
			public void onSuccess(BasePojo basePojo) {
				if (basePojo!=null&&basePojo.code==0&&ctime>0){
					OtherConfApp.saveReportTime(AppConfigure.getAppContext(),ctime);
				}
			}

			@Override
			public void onFailed(int errCode, String errMsg, Object userData) {

			}

			@Override
			public void onCancel() {

			}
		});
		protocol.send();
	}
}
