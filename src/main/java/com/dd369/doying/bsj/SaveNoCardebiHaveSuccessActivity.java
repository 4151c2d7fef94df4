package com.dd369.doying.bsj;

/**
 * 赠送成功 after e-coupons were given to a customer's existing account; SaveNoCardebiHaveActivity
 * takes 101 and 55.
 */
public class SaveNoCardebiHaveSuccessActivity extends SaveNoCardebiSuccessActivity {
	{
		doneCode = 101;
		againCode = 55;
	}
}
