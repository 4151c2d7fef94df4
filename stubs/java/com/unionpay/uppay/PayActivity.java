// Stand-in for com.unionpay.uppay.PayActivity of the UnionPay payment plug-in (a billing service;
// not served). It answers unpaid: the caller's onActivityResult gets "pay_result" = "cancel", as
// when the user cancels in the real plug-in.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", "cancel"));
        finish();
    }
}
