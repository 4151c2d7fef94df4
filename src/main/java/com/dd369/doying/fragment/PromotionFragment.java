/*
 * Shows a promotional web page inside a tab. A factory stores an integer tab code in the
 * arguments, and onCreateView maps that code to a title string and a page address, fills the
 * action bar, then configures and loads the WebView. A WebViewClient sends product links to the
 * product details screen, sends dial links to the dialer, and loads other links in the same view,
 * while a WebChromeClient drives the progress bar. Page scripts can also call openImage through a
 * JavaScript bridge to open the details screen.
 */
package com.dd369.doying.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class PromotionFragment extends Fragment {
    private static final String BUNDLE_FLAG = "title";
    /**
     * Kept only when there is no arguments bundle, in which case tabText and url stay empty.
     */
    private int mTitle = 111;

    @ViewInject(R.id.action_bar_logo)
    private ImageView action_bar_logo;
    @ViewInject(R.id.action_bar_text)
    private TextView action_bar_text;
    @ViewInject(R.id.webview_action)
    private WebView webview_action;
    @ViewInject(R.id.web_url_pro)
    private ProgressBar findpass_pro;

    //标签名称
    private String tabText = "";
    private String url = "";

    //将需要显示的数据传递给fragment
    public static PromotionFragment newInstance(int title) {
        Bundle bundle = new Bundle();
        // The key must match the one read in onCreateView.
        bundle.putInt(BUNDLE_FLAG, title);
        PromotionFragment fragment = new PromotionFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // getInt returns 0 when the key is absent, which matches no branch, so the title and
            // address stay empty.
            mTitle = arguments.getInt(BUNDLE_FLAG);
            if (mTitle == 0x0000006f) {
                tabText = getResources().getString(R.string.tab_main_find);
                url="http://eqxiu.com/s/0zkX7dE3";
            } else if (mTitle == 0x00000070) {
                tabText=getResources().getString(R.string.tab_main_duobao);
                url="http://eqxiu.com/s/1RSAuep5";
            } else if (mTitle == 0x00000071) {
                // This code sets only the title, so url stays "" and an empty address is loaded
                // below.
                tabText=getResources().getString(R.string.tab_main_find);
            }
        }

        View view = inflater.inflate(R.layout.fragment_main_webview, container, false);
        // Must run before any annotated view field is used, because those fields are null until
        // injection.
        ViewUtils.inject(this, view);
        //文字显示
        action_bar_logo.setVisibility(View.GONE);
        action_bar_text.setText(tabText);
        action_bar_text.setVisibility(View.VISIBLE);

        //webview设置
        webview_action.getSettings().setDefaultTextEncodingName("utf-8");
        webview_action.getSettings().setBlockNetworkImage(false);
        WebSettings webSettings = webview_action.getSettings();
        // 设置Web视图
        webSettings.setJavaScriptEnabled(true);
        webview_action.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        //设置缓存
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // 开启数据库存储功能
        webSettings.setDatabaseEnabled(true);
        //设置数据库路径
        String databasePath = getActivity().getDir("database",0).getPath();
        webSettings.setDatabasePath(databasePath);

        // 开启 application Cache 功能
        webSettings.setAppCacheEnabled(true);
        String appCaceDir = getActivity().getDir("cache", 0).getPath();
        webSettings.setAppCachePath(appCaceDir);
        webSettings.setAppCacheEnabled(true);


        webview_action.loadUrl(url);

        // Page scripts reach openImage through the object named imagelistner.
        webview_action.addJavascriptInterface(new scriptInterface(getActivity()), "imagelistner");
        webview_action.setWebViewClient(new MyWebViewClient());
        webview_action.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                findpass_pro.setProgress(newProgress);
                // The bar is hidden at 100 and is not made visible again here for later pages.
                if(newProgress == 100){
                    findpass_pro.setVisibility(View.GONE);
                }
                super.onProgressChanged(webView, newProgress);
            }
        });
        return view;
    }


    //webview
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            // This is a substring test, so the marker may appear anywhere in the address.
            if(url != null && url.contains("http://m.shop.example/productBrief")) {
                // 获取地址中的id值
                String productId = url.substring(url.lastIndexOf("/") + 1);

                Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                intent.putExtra("productId", productId);
                startActivity(intent);
            } else {
                // Any address that contains "tel:" goes to the dialer, which only fills in the
                // number.
                if (url.indexOf("tel:") < 0) {
                    webView.loadUrl(url);

                } else {
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                }
            }
            // Returning true stops the WebView's own navigation, so ordinary links load only
            // through the explicit loadUrl call above.
            return true;
        }
    }

    //js注入，
    class scriptInterface {
        private Context context;

        public scriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void openImage(String img) {
            Intent intent = new Intent();
            // The value goes under "image", whereas the link route uses "productId".
            intent.putExtra("image", img);
            intent.setClass(context, ProductDetailsActivity.class);
            // Starts the activity from the context that was passed in when the bridge was built.
            context.startActivity(intent);
        }
    }
}
