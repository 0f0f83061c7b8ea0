/*
 * Downloads an update package from the app's server inside a started Service, then opens the
 * system installer on it. startDownLoad stores the URL, target path and a Context in static fields
 * and starts the service. onCreate then calls prepare, which runs a one-second counter thread and
 * a download thread. The download thread reports progress, completion or failure as DOWNLOAD,
 * COMPLATE or FAIL messages to a main-looper Handler, which redraws one notification, launches the
 * installer or gives up.
 */
package com.dorridor.evepaper.tools;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dorridor.evepaper.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 下载apk并提示安装
 * 
 */
@SuppressLint("NewApi")
public class ApkDownload extends Service {
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service can only be started, never bound.
		return null;
	}

	/**
	 * These statics must be set by startDownLoad before the service is created, because prepare
	 * and the handler read them from worker and main threads.
	 */
	private static String httpUrl;
	private static Context context;
	private static Intent intent;

	private static Notification notification;
	private static NotificationManager manager;
	/**
	 * One fixed id makes every notify call replace the same notification instead of adding new
	 * ones.
	 */
	private static int notificationId;

	/**
	 * Keeps the counter thread looping; COMPLATE and FAIL set it false, which ends that thread.
	 */
	private static boolean hasDownload;// 是否开启下载

	/**
	 * apkSize comes from Content-Length and downloadSize is the running byte total; both are
	 * written on the download thread and read by the handler.
	 */
	private int apkSize;
	private int downloadSize;
	/**
	 * Advanced once a second by the counter thread and also by the download loop after each
	 * progress message it sends.
	 */
	private int count;// 秒数
	private static String filePath;

	private static final int DOWNLOAD = 0x0000;
	private static final int COMPLATE = 0x0001;
	private static final int FAIL = 0x0002;

	public static void startDownLoad(String httpUrl, String filePath,
			Context context) {
		// The argument is a path relative to the server root, and the joined URL goes through
		// Utils.redirect before it is stored.
		ApkDownload.httpUrl = Utils.redirect("http://203.0.113.10:8012/" + httpUrl);
		ApkDownload.filePath = filePath;
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notificationId = 0x1217E;
		ApkDownload.context = context;
		hasDownload = true;
		// The same intent object is kept so that the FAIL case and the end of startDownload can
		// stop the service.
		intent = new Intent("com.dorridor.evepaper.tools.ApkDownload");
		context.startService(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		prepare();
	}

	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				hasDownload = true;
				// Percent is computed in float: 1000 of 3000 bytes gives "33.333334", which is cut
				// to "33.33%", while "25.0" is short enough to become "25.0%". Values at or above
				// 100 show as 99.00 until COMPLATE replaces the notification.
				String progress = (float) downloadSize/apkSize*100+"";
				if(Float.valueOf(progress) >= 100){
					progress = "99.00";
				}
				if (progress.length() > 4) {
					progress = progress.substring(0, progress.indexOf('.') + 3)+ "%";
				} else {
					progress += "%";
				}
				Log.e("apkdown", "count = " + count);
				notification = new Notification.Builder(context)
						.setSmallIcon(R.drawable.icon)
						.setProgress(apkSize, downloadSize, false)
						.setTicker("开始下载！").setContentTitle("正在下载:")
						.setContentText("已下载 ：" + progress).setNumber(1).setAutoCancel(false).build();
				notification.flags = Notification.FLAG_NO_CLEAR;// 不能通过点击清除
				manager.notify(notificationId, notification);
				break;
			case COMPLATE:
				hasDownload = false;
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The installer opens Contact.Name.APKPATH rather than filePath, so the new file
				// is installed only when callers pass that path.
				install.setDataAndType(Uri.fromFile(new File(Contact.Name.APKPATH)),
						"application/vnd.android.package-archive");
				notification = new Notification.Builder(context)
						.setSmallIcon(R.drawable.icon).setProgress(100, 100, false)
						.setTicker("下载完成！").setContentTitle("下载完成！")
						.setContentText("下载完成！").setNumber(1).setAutoCancel(true).build();
				context.startActivity(install);
				manager.notify(notificationId, notification);
				break;
			case FAIL:
				hasDownload = false;
				notification = new Notification.Builder(context)
						.setSmallIcon(R.drawable.icon)
						.setTicker("下载失败！").setContentTitle("下载失败！")
						.setContentText("下载失败！").setNumber(1).setAutoCancel(true).build();
				manager.notify(notificationId, notification);
				// startDownload also calls stopService after its own failures, so both paths end
				// the service.
				context.stopService(intent);
				break;
			}
		}

	};

	/**
	 * 准备下载
	 */
	private void prepare() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Counts whole seconds while hasDownload stays true; the download loop reads this
				// count to pace its progress messages.
				while (hasDownload) {
					count++;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(httpUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(10000);
					conn.setRequestMethod("GET");
					// This first request only checks the status and reads the size; startDownload
					// fetches the body again on a second connection.
					int code = conn.getResponseCode();
					Log.e("apkdown", String.valueOf(code));

					if (code == 200) {
						apkSize = conn.getContentLength();
						startDownload();
					} else {
						Log.e("apkdown", String.valueOf(code));
						System.out.printf("服务器错误!");
						handler.sendEmptyMessage(FAIL);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
					System.out.printf("服务器错误!");
					handler.sendEmptyMessage(FAIL);
				} catch (IOException e) {
					e.printStackTrace();
					System.out.printf("服务器错误!");
					handler.sendEmptyMessage(FAIL);
				}
			}

			public void startDownload() {
				InputStream inputStream = null;
				FileOutputStream fileOutputStream = null;
				try {
					// Sent first so the notification appears at 0% before any bytes arrive.
					handler.sendEmptyMessage(DOWNLOAD);
					URL url = new URL(httpUrl);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(1000000);
					conn.setRequestMethod("GET");
					int code = conn.getResponseCode();
					System.out.println("code:" + code);
					inputStream = conn.getInputStream();
					File file = new File(filePath);
					// An earlier file at the path is deleted so the download starts from an empty
					// file.
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					fileOutputStream = new FileOutputStream(
							file);
					byte[] buf = new byte[1024];
					int len = 0;
					while (true) {
						len = inputStream.read(buf);
						if (len == -1) {
							break;
						}
						fileOutputStream.write(buf, 0, len);
						downloadSize += len;
						// A progress message goes out when count % 5 == 1, or when the total is
						// off a 1024 boundary: after one short read of 700 bytes, 700 + 1024 =
						// 1724 stays off it, so every later chunk also posts until another short
						// read realigns the total.
						if (count % 5 == 1) {
							handler.sendEmptyMessage(DOWNLOAD);
							count++;
						}else{
							if(downloadSize%1024!=0){
								handler.sendEmptyMessage(DOWNLOAD);
								count++;
							}
						}
					}

					inputStream.close();
					fileOutputStream.close();
					// COMPLATE is posted only after both streams are closed.
					handler.sendEmptyMessage(COMPLATE);
				} catch (MalformedURLException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAIL);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAIL);
				} finally {
					// Closes the streams again in case an exception skipped the closes above.
					try {
						if (inputStream != null) {
							inputStream.close();
						}
						if (fileOutputStream != null) {
							fileOutputStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Runs after success and failure alike.
				context.stopService(intent);
			}
		}).start();
	}
	
	@Override
	public String getPackageName() {
		// The package name is looked up through the static context, and this literal is returned
		// if that lookup throws NameNotFoundException.
		String packageName = "com.dorridor.evepaper";
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			packageName = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageName;
	}
}
