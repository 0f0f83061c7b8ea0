// Stand-in for the old WeChat SDK's WXAPIFactory, no network: WeChat counts as not installed, and a pay request
// is answered "unpaid" (errCode -2, cancelled) to the app's wxapi.WXPayEntryActivity, unless a test sets the outcome.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	private static boolean installed;
	private static int payErrCode = -2;

	/** For tests only: whether WeChat counts as installed, and the errCode a pay request answers (0 = paid). */
	public static void setTestOutcome(boolean installed, int payErrCode) {
		WXAPIFactory.installed = installed;
		WXAPIFactory.payErrCode = payErrCode;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public void registerApp(String appId) {
			}

			@Override
			public boolean isWXAppInstalled() {
				return installed;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return false;
				}
				// Unlike the WeChat SDK, which hands the request to the WeChat app, this stub
				// starts the app's own WXPayEntryActivity at once. The intent carries only the set
				// errCode, and the fields of the PayReq are ignored.
				Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
				intent.putExtra("_wxapi_baseresp_errcode", payErrCode);
				context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}
		};
	}
}
