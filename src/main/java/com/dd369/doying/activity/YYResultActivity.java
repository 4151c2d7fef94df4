/*
 * Declares an Activity subclass that adds no fields or methods.
 */
package com.dd369.doying.activity;

import android.app.Activity;

public class YYResultActivity extends Activity {

}
