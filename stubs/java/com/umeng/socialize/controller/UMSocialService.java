// Stand-in for the Umeng social SDK's UMSocialService: share and third-party sign-in without any network.
// Nothing is done unless a test sets the outcome: sign-in calls back onCancel, share a status that is no success.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
	private static Bundle identity;
	private static int shareStatus = -1;

	/**
	 * For tests only. identity: what sign-in returns, keys as the callers read them (uid, screen_name,
	 * profile_image_url; WeChat: openid, uid, nickname, headimgurl); null means cancelled. status: the
	 * share status (SharePop reads 200 as success, 40000 for QZone); -1 means not shared.
	 */
	public static void setTestOutcome(Bundle identity, int status) {
		UMSocialService.identity = identity;
		UMSocialService.shareStatus = status;
	}

	public void setShareMedia(BaseShareContent content) {
	}

	/**
	 * Unlike the Umeng SDK, this stub shows no share panel; the listener is answered at once with
	 * the set status.
	 */
	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(platform, shareStatus, new SocializeEntity());
	}

	/**
	 * No platform sign-in opens in this stub. The answer comes at once from the set identity, and
	 * onComplete gets a copy of it, so changes by a listener don't reach later calls.
	 */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		if (identity == null) {
			listener.onCancel(platform);
		} else {
			listener.onComplete(new Bundle(identity), platform);
		}
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		Map<String, Object> info = new HashMap<String, Object>();
		if (identity != null) {
			for (String key : identity.keySet()) {
				info.put(key, identity.get(key));
			}
		}
		// This stub always returns the set identity's keys, and status -1 with an empty map when
		// no identity is set.
		listener.onComplete(identity == null ? -1 : 200, info);
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		listener.onComplete(200, new SocializeEntity());
	}
}
