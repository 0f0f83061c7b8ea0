// Stand-in for the Umeng social SDK's WeiXinShareContent (WeChat friend).
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
	public WeiXinShareContent(String text) {
	}
}
