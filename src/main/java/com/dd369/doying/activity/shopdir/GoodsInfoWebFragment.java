package com.dd369.doying.activity.shopdir;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.doying.R;

/**
 * 图文详情: the product's HTML description, pulled up below the product info in GoodsInfoFragment.
 */
public class GoodsInfoWebFragment extends Fragment {
    private WebView wv_goods_detail;

    public static GoodsInfoWebFragment newInstance(String html) {
        GoodsInfoWebFragment fragment = new GoodsInfoWebFragment();
        Bundle args = new Bundle();
        args.putString("html", html);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods_info_web, container, false);
        wv_goods_detail = (WebView) view.findViewById(R.id.wv_goods_detail);
        wv_goods_detail.getSettings().setDefaultTextEncodingName("utf-8");
        wv_goods_detail.loadDataWithBaseURL(null, getHtml(), "text/html", "utf-8", null);
        return view;
    }

    protected String getHtml() {
        return getArguments().getString("html");
    }

    /**
     * Back to the top of the description when the info page slides closed. The view may not be
     * made yet right after the fragment is added.
     */
    public void setToTop() {
        if (wv_goods_detail != null) {
            wv_goods_detail.scrollTo(0, 0);
        }
    }
}
