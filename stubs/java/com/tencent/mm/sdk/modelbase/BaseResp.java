// Stand-in for com.tencent.mm.sdk.modelbase.BaseResp of the WeChat SDK (a billing service; the served
// opensdk has another package).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;
    public String errStr;

    public abstract int getType();
}
