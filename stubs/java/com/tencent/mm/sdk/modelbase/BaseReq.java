// Stand-in for com.tencent.mm.sdk.modelbase.BaseReq of the WeChat SDK (a billing service; the served
// opensdk has another package).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
