package com.tencent.mm.sdk.openapi;

/** Stand-in for the WeChat SDK's IWXAPI (the SDK can't be had here): used as a type only. */
public interface IWXAPI {
}
