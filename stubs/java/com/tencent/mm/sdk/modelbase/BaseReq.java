package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's BaseReq: the common type of the requests handed to WeChat (IWXAPI.sendReq).
 */
public abstract class BaseReq {
}
