package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's BaseReq (the SDK can't be had here): a request from WeChat, used as a type only. */
public abstract class BaseReq {
}
