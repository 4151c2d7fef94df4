// Stand-in for com.tencent.mm.sdk.constants.ConstantsAPI of the WeChat SDK (a billing service; the served
// opensdk has another package).
package com.tencent.mm.sdk.constants;

public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
