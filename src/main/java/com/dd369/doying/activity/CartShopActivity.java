/*
 * Hosts a CartNewFragment, created with argument "1", in the fl_content container. It is added
 * only on a fresh start, when savedInstanceState is null; on re-creation the fragment manager
 * restores the existing fragment, so adding it again would duplicate it.
 */
package com.dd369.doying.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.dd369.doying.fragment.CartNewFragment;
import com.example.doying.R;

public class CartShopActivity extends  FragmentActivity{
  
    private FrameLayout fl_content;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cart_shop);
    fl_content = (FrameLayout) findViewById(R.id.fl_content);
    if (savedInstanceState == null) getSupportFragmentManager()
    .beginTransaction()
    .add(R.id.fl_content, CartNewFragment.newInstance("1"))
    .commit();
  }
  
  
}
