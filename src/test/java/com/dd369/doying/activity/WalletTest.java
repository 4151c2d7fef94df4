package com.dd369.doying.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dd369.doying.AppTest;
import com.example.doying.R;

import org.junit.Test;

public class WalletTest extends AppTest {

    /** The Me tab's header and the wallet show the balances that the server holds; a banner opens its guide. */
    @Test
    public void meTabAndWalletShowBalances() {
        login("test01", "123456");
        IndexMainActivity main = start(IndexMainActivity.class);
        main.findViewById(R.id.tab_main_wrapper3).performClick();
        waitFor(() -> main.findViewById(R.id.tv_e1) != null && ((TextView) main.findViewById(R.id.tv_e1)).getText().length() > 0);
        assertEquals("500.0", ((TextView) main.findViewById(R.id.tv_e1)).getText().toString());
        assertEquals("700.0", ((TextView) main.findViewById(R.id.Ayuenum)).getText().toString());
        assertEquals("300.00", ((TextView) main.findViewById(R.id.tv_e3)).getText().toString());

        main.findViewById(R.id.dysc_wallet_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        MyWalletActivity wallet = start(MyWalletActivity.class, next);
        TextView ab = wallet.findViewById(R.id.tv_ab);
        waitFor(() -> ab.getText().length() > 0);
        assertEquals("500.00", ab.getText().toString());
        assertEquals("1000.00", ((TextView) wallet.findViewById(R.id.tv_edian)).getText().toString());

        ViewPager pages = (ViewPager) ((ViewGroup) wallet.findViewById(R.id.banner_ban)).getChildAt(0);
        pages.getChildAt(0).performClick();
        Intent guide = shadowOf(wallet).getNextStartedActivity();
        assertEquals(InfoWebActivity.class.getName(), guide.getComponent().getClassName());
        InfoWebActivity web = start(InfoWebActivity.class, guide);
        assertEquals("A币和B币使用说明", ((TextView) web.findViewById(R.id.info_web_title)).getText().toString());
    }
}
