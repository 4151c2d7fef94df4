package com.dd369.doying.activity;

import android.os.Bundle;

/**
 * The older Me page's "待付款" orders: ShangchengOrderActivity under the name that CopyMeFragment
 * opens and UnionBaseActivity reads ABPS, ORDER_ID and TOTAL_RMB from.
 */
public class SubmitActivity extends ShangchengOrderActivity {

	@Override
	protected void onCreate(Bundle arg0) {
		// ShangchengOrderActivity picks its tab from the string extra "id"; CopyMeFragment passes
		// the int "title" (1, the unpaid orders).
		getIntent().putExtra("id", "" + getIntent().getIntExtra("title", 1));
		super.onCreate(arg0);
	}
}
