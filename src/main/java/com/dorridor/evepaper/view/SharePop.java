/*
 * Shows a full-screen popup with four share targets (QZone, Sina Weibo, WeChat Moments and WeChat
 * friends), posts through the share service held by EvePaperApplication, and reports each
 * successful share to the server. The caller builds it, sets the URL and title with the setters,
 * then calls show, which dims the host activity's window. A tap in onClick builds content for one
 * platform, hands it to the shared service with setShareMedia, calls postShare and closes the
 * popup. The result arrives later in a listener, which shows a toast and, on success, calls
 * OnShareComplte with a platform code. Closing the popup restores the window's brightness.
 */
package com.dorridor.evepaper.view;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dorridor.evepaper.R;
import com.dorridor.evepaper.base.EvePaperApplication;
import com.dorridor.evepaper.tools.Results;
import com.dorridor.evepaper.tools.ShowPrompt;
import com.dorridor.evepaper.tools.VolleyTools;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi")
public class SharePop extends PopupWindow implements View.OnClickListener {
	/**
	 * Used to inflate the layout, read resource strings, show toasts and send the report request;
	 * activity supplies the window that gets dimmed and is the context for the WeChat posts and
	 * the QZone handler.
	 */
	private Context context;
	private Activity activity;
	private View shareView;
	/**
	 * Both stay null until the setters run, so they must be set before the user taps a target or
	 * the posts carry null URL and title.
	 */
	private String shareUrl;
	private String shareTitle;
	/**
	 * type and share_infomation_id are not read here except to be sent unchanged as request
	 * parameters in OnShareComplte.
	 */
	private String type;
	private String share_infomation_id;
	/**
	 * Starts true and only the QZone listener clears it, so that path reports at most one success
	 * for each popup instance.
	 */
	private boolean isLock;

	public SharePop(final Context context, final Activity activity,
			String type, String share_infomation_id) {
		this.context = context;
		this.activity = activity;
		this.type = type;
		this.share_infomation_id = share_infomation_id;
		this.isLock = true;
		shareView = View.inflate(context, R.layout.sharepop, null);
		// The popup covers the whole screen, so taps around the share tiles land on the popup's
		// own root view instead of the activity.
		this.setWidth(EvePaperApplication.getScreen_width());
		this.setHeight(EvePaperApplication.getScreen_height());
		this.setContentView(shareView);
		final LinearLayout weixin = (LinearLayout) shareView
				.findViewById(R.id.weixin_circle);
		final LinearLayout weibo = (LinearLayout) shareView.findViewById(R.id.weibo);
		final LinearLayout qq = (LinearLayout) shareView.findViewById(R.id.qq);
		LinearLayout weixin_friend = (LinearLayout) shareView
				.findViewById(R.id.weixin_friend);
		weixin.setOnClickListener(this);
		weibo.setOnClickListener(this);
		qq.setOnClickListener(this);
		weixin_friend.setOnClickListener(this);
		// 设置弹出窗体可点击
		this.setTouchable(true);
		this.setFocusable(true);

		// The clickable tiles consume their own touches, so this listener mostly sees touches on
		// the empty area; it closes the popup and returns true so the touch goes no further.
		shareView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v != weixin && v != weibo && v != qq) {
					dismiss();
				}
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// 微信分享
		String appID = "WECHAT_APP_ID";
		// IWXAPI 是第三方app和微信通信的openapi接口
		final IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, appID);
		switch (v.getId()) {
		case R.id.qq:
			// QZone is offered only when the QQ package is present; otherwise the user gets an
			// install prompt and the popup stays open.
			if (EvePaperApplication.isApkInstalled(context, "com.tencent.mobileqq")) {
				QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity,
						context.getString(R.string.qq_app_id),
						context.getString(R.string.qq_app_key));
				// The SSO handler is registered with the app id and key from resources before the
				// post, since postShare goes through it.
				qZoneSsoHandler.addToSocialSDK();
				QZoneShareContent qzone = new QZoneShareContent();
				qzone.setShareContent("来自于示例应用的分享");
				qzone.setTargetUrl(shareUrl);
				qzone.setTitle(shareTitle);
				qzone.setShareMedia(new UMImage(context,R.drawable.icon));
				EvePaperApplication.getShareUMService().setShareMedia(qzone);
				// The service holds one media object, so setShareMedia must come right before
				// postShare or the post would carry whatever content was set last.
				EvePaperApplication.getShareUMService().postShare(context,SHARE_MEDIA.QZONE, new SocializeListeners.SnsPostListener() {
					
					@Override
					public void onStart() {
						Log.e("share", "arg1 = ");
						
					}
					@Override
					public void onComplete(SHARE_MEDIA platform, int status,
							SocializeEntity entity) {
						String showText = platform.toString();
						Log.e("share", "status = "+status);
						// This path counts only status 40000 as success, while the other three
						// platforms check for 200.
						if (status == 40000
								) {
							showText += "分享成功";
							// Clearing the flag before the call stops a repeated success callback
							// from sending a second report.
							if (isLock) {
								isLock = false;
								OnShareComplte("2");
							}
						} else {
							showText += "分享失败";
						}
						Toast.makeText(SharePop.this.context, showText,
								Toast.LENGTH_SHORT).show();
						dismiss();
					}
				});
				ShowPrompt.showDeBugToast(context, "QQ分享被点击了");
				// The popup closes as soon as the post starts. The listener runs later, and its
				// own dismiss then finds the popup closed and does nothing.
				this.dismiss();
			} else {
				ShowPrompt.showToast(context, "请先安装QQ");
			}
			break;
		case R.id.weibo:
			SinaShareContent sinaShareContent = new SinaShareContent();
			sinaShareContent.setShareContent(shareTitle + shareUrl);
			sinaShareContent.setTitle("来自示例媒体的分享");
			sinaShareContent.setTargetUrl(shareUrl);
			EvePaperApplication.getShareUMService().setShareMedia(sinaShareContent);
			EvePaperApplication.getShareUMService().postShare(context, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {

				@Override
				public void onStart() {

				}

				@Override
				public void onComplete(SHARE_MEDIA platform, int status,
						SocializeEntity entity) {
					String showText = platform.toString();
					// Weibo reports platform code "1" and QZone reports "2".
					if (status == 200) {
						showText += "分享成功";
						OnShareComplte("1");
					} else {
						showText += "分享失败";
					}
					Toast.makeText(SharePop.this.context, showText,
							Toast.LENGTH_SHORT).show();
					dismiss();
				}
			});
			ShowPrompt.showDeBugToast(context, "微博分享被点击了");
			this.dismiss();
			break;
		case R.id.weixin_circle:
			if (iwxapi.isWXAppInstalled()) {
				CircleShareContent circleMedia = new CircleShareContent();
				UMImage urlImage = new UMImage(activity,R.drawable.icon);
				circleMedia.setShareContent("来自示例应用的分享");
				circleMedia.setTitle(shareTitle);
				circleMedia.setTargetUrl(shareUrl);
				circleMedia.setShareMedia(urlImage);
				EvePaperApplication.getShareUMService().setShareMedia(circleMedia);
				EvePaperApplication.getShareUMService().postShare(activity, SHARE_MEDIA.WEIXIN_CIRCLE, new SocializeListeners.SnsPostListener() {
					
					@Override
					public void onStart() {
						
					}
					
					@Override
					public void onComplete(SHARE_MEDIA platform, int status,
							SocializeEntity entity) {
						String showText = platform.toString();
						if (status == 200) {
							showText += "分享成功";
							// Moments and WeChat friends both report code "3", so the server
							// cannot tell them apart.
							OnShareComplte("3");
						} else {
							showText += "分享失败";
						}
						Toast.makeText(SharePop.this.context, showText,
								Toast.LENGTH_SHORT).show();
						dismiss();
					}
				});
				ShowPrompt.showDeBugToast(context, "微信分享被点击了");
				this.dismiss();
			} else {
				ShowPrompt.showToast(context, "请先安装微信");
			}

			break;
		case R.id.weixin_friend:
			if (iwxapi.isWXAppInstalled()) {
				WeiXinShareContent content = new WeiXinShareContent(shareTitle);
				UMImage image = new UMImage(context,R.drawable.icon);
				content.setTargetUrl(shareUrl);
				content.setShareContent("来自示例应用的分享");
				content.setTitle(shareTitle);
				content.setShareImage(image);
				EvePaperApplication.getShareUMService().setShareMedia(content);
				EvePaperApplication.getShareUMService().postShare(activity, SHARE_MEDIA.WEIXIN, new SocializeListeners.SnsPostListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int status,
							SocializeEntity entity) {
						String showText = platform.toString();
						if (status == 200) {
							showText += "分享成功";
							OnShareComplte("3");
						} else {
							showText += "分享失败";
						}
						Toast.makeText(SharePop.this.context, showText,
								Toast.LENGTH_SHORT).show();
						dismiss();
					}
				});
				ShowPrompt.showDeBugToast(context, "微信分享被点击了");
				this.dismiss();
			} else {
				ShowPrompt.showToast(context, "请先安装微信");
			}

			break;
		default:
			break;
		}

	}

	public void show(View parent) {
		// Centered with no offset; lightOff runs after the popup is shown, so the dim fades in
		// behind it.
		showAtLocation(parent, Gravity.CENTER, 0, 0);
		lightOff();
	}

	@Override
	public void dismiss() {
		// 已关闭时不再重放变亮动画
		if (isShowing()) {
			super.dismiss();
			lightOn();
		}
	}

	/**
	 * Fades the activity window's alpha from 0.3 back to 1.0 over 300 ms, the reverse of lightOff.
	 */
	public void lightOn() {
		// The same LayoutParams object is changed and set again on each frame, because changing
		// alpha alone does not update the window until setAttributes is called.
		final WindowManager.LayoutParams lp = this.activity.getWindow()
				.getAttributes();
		ValueAnimator anim = ValueAnimator.ofFloat(0.3f, 1.0f);
		anim.setDuration(300);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float currentValue = (Float) animation.getAnimatedValue();
				lp.alpha = currentValue;
				SharePop.this.activity.getWindow().setAttributes(lp);

			}
		});
		anim.start();
	}

	public void lightOff() {
		final WindowManager.LayoutParams lp = this.activity.getWindow()
				.getAttributes();
		// Takes the window from full opacity down to 0.3 over 300 ms; dismiss calls lightOn to
		// undo it.
		ValueAnimator anim = ValueAnimator.ofFloat(1.0f, 0.3f);
		anim.setDuration(300);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float currentValue = (Float) animation.getAnimatedValue();
				lp.alpha = currentValue;
				SharePop.this.activity.getWindow().setAttributes(lp);

			}
		});
		anim.start();
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	/**
	 * Sends the content type, platform code, current user id and content id through VolleyTools,
	 * asking for a Boolean under the "results" key.
	 */
	public void OnShareComplte(String share){
		String url = "http://203.0.113.1:8012/evening_paper/index.php/post/share_infomation";
		Map<String, String> params = new HashMap<String, String>();
		params.put("share_info_type", type);
		params.put("share_platform",share);
		params.put("share_user_id",EvePaperApplication.getCurrentUserId());
		params.put("share_infomation_id", share_infomation_id);
		final VolleyTools<Boolean> volleyTools = new VolleyTools<Boolean>(context);
		// The callback ignores the result, so the user sees the success toast even if the report
		// does not reach the server.
		volleyTools.getClass(context, url, params,
				Boolean.class, "results", new VolleyTools.GetClassForHttp<Boolean>() {
					
					
					@Override
					public void getClass(Results<Boolean> result) {
					}
				});
	}
}
