/*
 * Holds the app's process-wide state in static fields, filled once in onCreate and read everywhere
 * through static getters, which return null or zero until onCreate has run. Startup reads saved
 * values (font size, user id, openid, launch-image sha1, forbidden flag) from the "system.config"
 * preferences, sets the push alias and tags from the user id, and configures the image loader with
 * two display option sets. It also fires async HTTP requests whose callbacks later fill html and
 * apkUrl and refresh the launch image. Several setters write both the static field and the
 * preferences so the value survives a restart, and a connectivity receiver keeps networkStatue
 * current after the first check.
 */
package com.dorridor.evepaper.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.dorridor.evepaper.R;
import com.dorridor.evepaper.db.EvePaperDatabaseOpenHelper;
import com.dorridor.evepaper.model.Classify;
import com.dorridor.evepaper.model.User;
import com.dorridor.evepaper.model.UserBalance;
import com.dorridor.evepaper.tools.Contact;
import com.dorridor.evepaper.tools.FontsOverride;
import com.dorridor.evepaper.tools.ImageDownload;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.Utils;
import com.dorridor.evepaper.tools.VolleyTools;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as a Thread.UncaughtExceptionHandler; its handler shows a toast and then kills the
 * current process.
 */
public class EvePaperApplication extends Application implements Thread.UncaughtExceptionHandler {
	/**
	 * Page size for list loading; EvePaperBaseActivity seeds lastListSize with it and showfoot
	 * compares adapter counts against it.
	 */
	public static final int PAGE_NUMBER = 5;

	private static boolean isDeBug;			//测试开关
	// 屏幕宽度
	private static int screen_width;
	// 屏幕高度
	private static int screen_height;
	// 数据库
	private static EvePaperDatabaseOpenHelper openHelper;
	// 本地配置
	private static SharedPreferences sp;
	// 图片加载器参数
	private static DisplayImageOptions options;
	private static DisplayImageOptions optionsRound;
	// 文件路径
	private File imageFile;
	// 当前用户id
	private static String userId;
	// 分类列表
	private static List<Classify> classifylist;
	// 设置全局上下文
	private static Context context;
	// 网络的上下网状态
	private static boolean networkStatue;
	// 当前的登录用户
	private static User mUser;
	// 当前用户的余额
	private static UserBalance mUserBalance;
	private static String extra;
	// 字体大小
	private static String textSize;
	private static boolean effect;
	// 微信开放平台用户唯一标识
	private static String openId;
	// 微信api
	private static IWXAPI iwxapi;
	// 支付金额
	private static String payMoney;
	// 纬度
	private static double latitude;
	// 经度
	private static double lontitude;
	// html
	private static String html;
	// 是否被封号
	private static boolean is_forbidden;
	// 更新的url
	private static String apkUrl;
	// 短信验证码计数
	public static int registerSMS = 0;
	public static int forgetpwdSMS = 0;
	public static int passwordSMS = 0;
	// 验证码发送次数计数器
	public static int sendeValidateCount = 1;
	public static int forgetpwdValdateCount = 1;
	public static int registerValdateCount = 1;
	/**
	 * Hash of the launch image saved with the last download, or "-1" when none is saved;
	 * setAdImage compares it with the server's value.
	 */
	private String sha1;

	// 友盟
	private static UMSocialService umShareService;
	private static UMSocialService umLoginService;

	/**
	 * 初始化各种参数
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set first, because setAliensAndTags, the receiver and the static helpers all
		// read the static context.
		context = this;
		setDeBug(false);
		JPushInterface.init(context);

		// "-1" means no newer version is known; upVersion replaces it only when the server reports
		// a higher version code.
		apkUrl = "-1";
		imageFile = new File(Contact.Name.IMAGEPATH);
		JPushInterface.setDebugMode(true);
		// 微信api注册
		iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		iwxapi.registerApp("YOUR_WECHAT_APP_ID");

		// Registers as guest before the saved user id is read; the call after the id is loaded
		// overrides this for a logged-in user.
		setAliensAndTags("", "guest");
		openHelper = EvePaperDatabaseOpenHelper.getDbOpenHelper(context);
		DisplayMetrics lMetrics = getResources().getDisplayMetrics();
		screen_width = lMetrics.widthPixels;
		screen_height = lMetrics.heightPixels;
		sp = getSharedPreferences("system.config", MODE_PRIVATE);
		// 从本地获取字体大小
		textSize = sp.getString("fontSize", "17");
		// "-1" is the sentinel for no logged-in user, checked by isLoginStatus, openCount and the
		// alias choice below.
		userId = sp.getString("userId", "-1");
		// openId
		openId = sp.getString("openid", "-1");
		// sha1
		sha1 = sp.getString("sha1", "-1");
		// umeng设置
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.openActivityDurationTrack(false);
		// 获取html
		setHtml();
		// setHtml above is async, so html stays null until its response arrives, while this flag
		// is available at once from preferences.
		is_forbidden = sp.getBoolean("is_forbidden", false);
		// 创建sd路径
		creatFilePath();
		Log.e("application", "id = " + userId);
		// A saved id of "42" gives alias "user_42" with tag "user"; the sentinel "-1" keeps the
		// empty alias and the "guest" tag.
		if (userId.equals("-1")) {
			setAliensAndTags("", "guest");
		} else {
			setAliensAndTags("user_" + userId, "user");
		}
		deleteDb();
		// 设置字体方式
		FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/textstyle.OTF");
		// 设置网络状态
		NetWorkStatue();
		// 设置启动图片
		setAdImage();
		// MyReceiver is registered for the life of the process and refreshes networkStatue on each
		// connectivity change after the one-off check above.
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(new MyReceiver(), filter);
		// 初始化Image参数
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
		.threadPoolSize(5)
		.discCacheSize(50*1024*1024).discCacheFileCount(100)
		.memoryCacheSize(2*1024*1024)
		.memoryCache(new WeakMemoryCache())
		.imageDownloader(new BaseImageDownloader(context) {
			@Override
			protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
				// Every image URL passes through Utils.redirect before the connection is opened,
				// so all loader downloads use the rewritten address.
				return super.createConnection(Utils.redirect(url), extra);
			}
		})
		.build();
		
		// Must run before any ImageLoader display call; the configuration uses 5 threads, a 50 MiB
		// disk cache capped at 100 files and a 2 MiB weak-reference memory cache.
		ImageLoader.getInstance().init(configuration);
		
		// General options: loadingimage is shown while loading, for an empty URI and on failure;
		// RGB_565 stores 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY)
		.showImageForEmptyUri(R.drawable.loadingimage)
		.showImageOnFail(R.drawable.loadingimage)
		.showImageOnLoading(R.drawable.loadingimage)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		// Avatar options: notheadimage is the placeholder, and RoundedBitmapDisplayer rounds
		// corners with a 250 px radius, so a small head image shows as a circle.
		optionsRound = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.notheadimage)
		.showImageOnFail(R.drawable.notheadimage)
		.showImageOnLoading(R.drawable.notheadimage)
		.imageScaleType(ImageScaleType.EXACTLY)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(250))
		.build();
		
		// Login and share use separate service instances, looked up by their own descriptor
		// strings.
		umLoginService = UMServiceFactory.getUMSocialService(
				"com.umeng.login");
		umShareService = UMServiceFactory.getUMSocialService(
				"com.umeng.share");
		// 统计开屏次数
		openCount();
		// 检查更新
		upVersion();
	}

	/**
	 * 创建Contact.Name.FILEPATH目录
	 */
	private void creatFilePath() {
		// mkdirs also creates missing parent folders; its boolean result is not checked.
		File file = new File(Contact.Name.FILEPATH);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * umshare和umlogin分享登录服务
	 * @return
	 */
	public static UMSocialService getShareUMService() {
		return umShareService;
	}

	public static UMSocialService getLoginUMServicr() {
		return umLoginService;
	}

	public static Context getContext() {
		return context;
	}

	public static SharedPreferences getSp() {
		return sp;
	}
	public static boolean isDeBug() {
		return isDeBug;
	}

	/**
	 * onCreate always resets this to false, so any earlier value does not survive a process start.
	 */
	public static void setDeBug(boolean isDeBug) {
		EvePaperApplication.isDeBug = isDeBug;
	}

	/**
	 * 获得一个数据库的对象
	 * @return
	 */
	public static EvePaperDatabaseOpenHelper getDbOpenHelper() {
		return openHelper;
	}

	public static int getScreen_width() {
		return screen_width;
	}

	public static void setScreen_width(int screen_width) {
		EvePaperApplication.screen_width = screen_width;
	}

	public static int getScreen_height() {
		return screen_height;
	}

	public static void setScreen_height(int screen_height) {
		EvePaperApplication.screen_height = screen_height;
	}

	public static DisplayImageOptions getOptions() {
		return options;
	}

	public static String getCurrentUserId() {
		return userId;
	}

	/**
	 * Updates memory, the push alias and preferences together; unlike onCreate it does not treat
	 * "-1" as a guest, so passing it gives alias "user_-1".
	 */
	public static void setUserId(String userId) {
		EvePaperApplication.userId = userId;
		setAliensAndTags("user_"+userId, "user");
		// commit writes synchronously on the calling thread and returns only after the write
		// finishes.
		sp.edit().putString("userId", userId).commit();
	}

	public static List<Classify> getClassifylist() {
		return classifylist;
	}

	public static void setClassifylist(List<Classify> classifylist) {
		EvePaperApplication.classifylist = classifylist;
	}

	public static boolean isNetworkStatue() {
		return networkStatue;
	}

	/**
	 * 接收网络的上下网状态
	 */
	private void NetWorkStatue(){
		// Counts the device as online whenever an active network is reported, without checking
		// NetworkInfo.isConnected().
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null){
			networkStatue = true;
		}else{
			networkStatue = false;
		}
	}

	/**
	 * 如果登录了就返回true否则返回false
	 * @return
	 */
	public static boolean isLoginStatus(){
		// Relies on userId being non-null, which holds after onCreate because the preference
		// default is "-1".
		return !userId.equals("-1");
	}


	public static User getCurrentUser() {
		return mUser;
	}

	public static void setUser(User mUser) {
		EvePaperApplication.mUser = mUser;
	}

	public static DisplayImageOptions getRoundOptions(){
		return optionsRound;
	}

	public static UserBalance getUserBalance() {
		// Never returns null; when nothing is set it returns a fresh empty UserBalance, and
		// changes made to it are not stored here.
		return mUserBalance!=null?mUserBalance:new UserBalance();
	}

	public static void setUserBalance(UserBalance userBalance) {
		EvePaperApplication.mUserBalance = userBalance;
	}

	/**
	 * 设置标签和别名
	 * @param aliesName
	 * @param tag
	 */
	public static void setAliensAndTags(String aliesName , String ... tag){
		// Collecting into a HashSet drops duplicate tags, so ("a", "a") registers one tag.
		Set<String> tags = new HashSet<String>();
		for (String string : tag) {
			tags.add(string);
		}
		// The callback ignores the result code, so a failed alias or tag registration passes
		// silently.
		JPushInterface.setAliasAndTags(context, aliesName, tags, new TagAliasCallback() {

			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
			}
		});
	}
	public static String getExtra() {
		return extra;
	}

	public static void setExtra(String extra) {
		EvePaperApplication.extra = extra;
	}

	public static String getTextSize() {
		return textSize;
	}

	/**
	 * 设置字体大小
	 * @param textSize
	 */
	public static void setTextSize(String textSize) {
		// The field changes only when the commit succeeds, keeping memory and storage in step;
		// setOpenId, by contrast, sets its field regardless.
		if (sp.edit().putString("fontSize", textSize).commit()){
			EvePaperApplication.textSize = textSize;
		}
	}

	/**
	 * 获取微信openID
	 * @return
	 */
	public static String getOpenId() {
		Log.e("application", "openId = " + openId);
		return openId;
	}

	/**
	 * 设置微信openID
	 * @param openId
	 */
	public static void setOpenId(String openId) {
		// The field is set before the commit, so the new openid is used in memory even if the
		// write fails.
		EvePaperApplication.openId = openId;
		sp.edit().putString("openid", openId).commit();
		Log.e("application", "openId = " + EvePaperApplication.openId);
	}

	/**
	 * 获取微信api
	 * @return
	 */
	public static IWXAPI getIwxapi() {
		return iwxapi;
	}

	public static String getPayMoney() {
		return payMoney;
	}
	/**
	 * 设置支付金额
	 * @param payMoney
	 */
	public static void setPayMoney(String payMoney) {
		EvePaperApplication.payMoney = payMoney;
	}

	public static double getLatitude() {
		return latitude;
	}

	/**
	 * 设置纬度	
	 * @param latitude
	 */
	public static void setLatitude(double latitude) {
		EvePaperApplication.latitude = latitude;
	}

	public static double getLontitude() {
		return lontitude;
	}

	/**
	 * 设置经度
	 * @param lontitude
	 */
	public static void setLontitude(double lontitude) {
		EvePaperApplication.lontitude = lontitude;
	}

	public static String getHtml() {
		return html;
	}

	/**
	 * 删除数据库
	 */
	private void deleteDb(){
		// File.delete removes only a file or an empty directory, and its result is ignored.
		File file = new File(Contact.Name.FILEPATH);
		if (file.exists()){
			file.delete();
		}
	}

	/**
	 * 获取状态栏高度
	 * @return
	 */
	public static int getStatusBarHeight(){
		int statusBarHeight = 0;
		try {
			// Reads the status bar height through reflection on the internal dimen class; any
			// failure is printed and 0 is returned.
			Class<?> clazz = Class.forName("com.android.internal.R$dimen");
			Object obj = clazz.newInstance();
			int resID = Integer.parseInt(clazz.getField("status_bar_height")
					.get(obj).toString());
			statusBarHeight = context.getResources().getDimensionPixelSize(resID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	public static boolean isIs_forbidden() {
		return is_forbidden;
	}

	public static void setIs_forbidden(boolean is_forbidden) {
		// Persisted before the field is updated; the commit result is not checked.
		sp.edit().putBoolean("is_forbidden", is_forbidden).commit();
		EvePaperApplication.is_forbidden = is_forbidden;
	}

	public static String getApkUrl() {
		return apkUrl;
	}

	/**
	 * 监听未知异常
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The toast is queued and the process is then killed at once with its own pid.
		ShowPrompt.showToast(context, "程序出现异常，即将推出。。。");
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static String getRealFilePath(Uri uri ) {
		if ( null == uri ) return null;
		final String scheme = uri.getScheme();
		String data = null;
		if ( scheme == null )
			data = uri.getPath();
		else if ( ContentResolver.SCHEME_FILE.equals( scheme ) ) {
			data = uri.getPath();
		} else if ( ContentResolver.SCHEME_CONTENT.equals( scheme )) {
			Cursor cursor = context.getContentResolver().query( uri, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null );
			if ( null != cursor ) {
				if ( cursor.moveToFirst() ) {
					int index = cursor.getColumnIndex( MediaStore.Images.ImageColumns.DATA );
					if ( index > -1 ) {
						data = cursor.getString( index );
					}
				}
				// The cursor is closed whether or not a row was found.
				cursor.close();
			}
		}
		return data;
	}


	/**
	 * 获取启动图片
	 */
	private void setAdImage(){
		String url = "http://203.0.113.10:8012/evening_paper/index.php/get/ad_image";
		Map<String, String> params = new HashMap<String, String>();
		VolleyTools<JsonObject> tools = new VolleyTools<JsonObject>(context);
		// Requests the current launch-image data; the callback parses the data string as JSON
		// holding "sha1" and "start_image_url".
		tools.getClass(context, url, params, JsonObject.class, "results", new VolleyTools.GetClassForHttp<JsonObject>() {

			@Override
			public void getClass(Results<JsonObject> results) {
				try {
					final JSONObject jsonObject = new JSONObject(results.getDataStr());
					final String sha1byhttp = jsonObject.optString("sha1");		//网络获取到的sha1
					Log.e("sha1byhttp = " + sha1byhttp, "sha1bylocat = " + sha1);
					//判断sha1是否是最新的，或者本地数据被删除
					if (!sha1byhttp.equalsIgnoreCase(sha1) | !imageFile.exists()){
						// The download runs off the main thread, and the new hash is saved only
						// after startDownLoad returns; the in-memory sha1 field is not updated.
						new Thread(new Runnable() {

							@Override
							public void run() {
								final String imageUrl = jsonObject.optString("start_image_url");
								ImageDownload.startDownLoad(getApplicationContext(), imageUrl, Contact.Name.IMAGEPATH);
								sp.edit().putString("sha1", sha1byhttp).commit();
							}
						}).start();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}



			}
		});
	}
	/**
	 * 清除发送验证码的计数器
	 */
	public static void clearNum(){
		// Resets only the SMS counters; the three validate counters above keep their values and
		// start at 1.
		registerSMS = 0;
		passwordSMS = 0;
		forgetpwdSMS = 0;
	}
	/**
	 * 开屏
	 */
	private void openCount(){
		Map<String, String> params = new HashMap<String, String>();
		// A logged-out user is reported as "0" rather than the "-1" sentinel; device_type "1" is
		// sent with every request.
		params.put("user_id", userId.equals("-1")?"0":userId);
		params.put("device_type", "1");
		String url = "http://203.0.113.10:8012/evening_paper/index.php/post/app_open_count";
		VolleyTools<Boolean> tools = new VolleyTools<Boolean>(context);
		// The response is ignored; the request is only counted on the server.
		tools.getClass(context, url, params, Boolean.class, "results", new VolleyTools.GetClassForHttp<Boolean>() {

			@Override
			public void getClass(Results<Boolean> results) {
			}
		});
	}

	public static boolean isEffect() {
		return effect;
	}

	public static void setEffect(boolean effect) {
		EvePaperApplication.effect = effect;
	}

	/**
	 * 检查更新
	 */
	private void upVersion(){
		String url = "http://203.0.113.10:8012/evening_paper/index.php/get/update_infomation";
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "android");
		VolleyTools<JsonObject> tools = new VolleyTools<JsonObject>(this);
		tools.getClass(this, url, params, JsonObject.class, "results", new VolleyTools.GetClassForHttp<JsonObject>() {

			@Override
			public void getClass(Results<JsonObject> results) {
				try {
					JSONObject jObject = new JSONObject(results.getDataStr());
					Log.e("upVersion", "version = " + getVersionName() + " &&&&& newVersion = " + jObject.optInt("android_update_version"));
					// Compares the installed versionCode with the server's integer; optInt gives 0
					// when the key is missing, so no update is flagged. Example: local 12 and
					// server 13 set apkUrl.
					if (getVersionName() < jObject.optInt("android_update_version")){
						// Detail text and APK URL are joined by ':' into one string, which callers
						// must split apart again.
						apkUrl = jObject.optString("android_update_detail_text") + ":" + jObject.optString("android_apk_url");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
	/**
	 * Returns the integer versionCode, not the version name string; it throws if the package
	 * lookup fails, which upVersion catches.
	 */
	private int getVersionName() throws Exception
	{
		// 获取packagemanager的实例
		PackageManager packageManager = getPackageManager();
		// getPackageName()是你当前类的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		return packInfo.versionCode;
	}
	/**
	 * GET_UNINSTALLED_PACKAGES also finds packages removed but with data kept; a
	 * NameNotFoundException leaves the result false.
	 */
	public static final boolean isApkInstalled(Context context, String packageName) {
		boolean ret = false;
		try {
			context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			ret = true;
		} catch (PackageManager.NameNotFoundException e) {

		}

		return ret;
	}
	/**
	 * 获取Html
	 */
	private void setHtml(){
		Map<String, String> params = new HashMap<String, String>();
		String url = "http://203.0.113.10:8012/evening_paper/index.php/post/user_guide";
		VolleyTools<String> tools = new VolleyTools<String>(this);
		tools.getClass(this, url, params, String.class, "results", new VolleyTools.GetClassForHttp<String>() {

			@Override
			public void getClass(Results<String> results) {
				// Only code 0 is parsed; the data string must be a JSON object holding
				// "user_guide_text".
				if (results.getCode() == 0){
					try {
						html = new JSONObject(results.getData()).optString("user_guide_text");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * 判断service是否正在运行
	 * @param mContext
	 * @param serviceName
	 * @return
	 */
	public  static boolean isServiceWork(Context mContext, String serviceName) {
		// Looks at no more than 40 running services and matches the full class name exactly, e.g.
		// "com.example.FooService", not a short name.
		boolean isWork = false;
		ActivityManager myAM = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(40);
		if (myList.size() <= 0) {
			return false;
		}
		for (int i = 0; i < myList.size(); i++) {
			String mName = myList.get(i).service.getClassName().toString();
			if (mName.equals(serviceName)) {
				isWork = true;
				break;
			}
		}
		return isWork;
	}

	/**
	 * 接收网络的上下网状态
	 */
	public class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Same test as NetWorkStatue, but using the receiver's own context, so each broadcast
			// overwrites the shared static flag.
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null){
				networkStatue = true;
			}else{
				networkStatue = false;
			}
		}
	}

}
