/*
 * Stand-in for the WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (billing, not rebuilt here).
 * This is not the vendor's code: only the base type that IWXAPI.sendReq takes.
 */
package com.tencent.mm.sdk.modelbase;

/**
 * Empty here; the SDK's BaseReq has transaction and openId fields and abstract methods.
 */
public abstract class BaseReq {
}
