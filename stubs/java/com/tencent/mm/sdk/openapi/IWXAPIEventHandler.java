// Stand-in for com.tencent.mm.sdk.openapi.IWXAPIEventHandler of the WeChat SDK (a billing service; the served
// opensdk has another package).
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
