// Stand-in for the old WeChat SDK's BaseResp: a response handed to IWXAPIEventHandler.onResp.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
}
