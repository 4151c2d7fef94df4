/*
 * Builds a shop home screen: a banner carousel, a category grid and a paged product list with sort
 * bars, all inside a pull-to-refresh scroll view. When the device is online, onCreateView starts
 * three loads: lb() for banners, like() for a product page and getFl() for categories. The xUtils
 * callbacks pass results as Messages to handlers (handl3, handle, handle1), which parse JSON with
 * Gson and update views and adapters, while getFl() updates the grid directly from its OkGo
 * callback. The flags lunbo, pinpai and live mark loads in flight. The refresh spinner stops only
 * when all three are false, and onRefresh starts new loads only in that state. Product paging is
 * driven by page and allNum, and likeSeq tags each like() call so that replies from superseded
 * requests are dropped.
 */
package com.dd369.doying.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dd369.doying.activity.AWebViewActivity;
import com.dd369.doying.activity.ErWeiMaActivity;
import com.dd369.doying.activity.JinXunActivity;
import com.dd369.doying.activity.LoginActivity;
import com.dd369.doying.activity.ScspActivity_new;
import com.dd369.doying.activity.SearchActivity;
import com.dd369.doying.activity.ShopEdFlActivity;
import com.dd369.doying.activity.ZSWebViewActivity;
import com.dd369.doying.activity.ZixunListActivity;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.adapter.AssortmentAdapter;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.CateBean;
import com.dd369.doying.domain.FLInfo;
import com.dd369.doying.domain.FLListInfo;
import com.dd369.doying.domain.LunboInfo;
import com.dd369.doying.domain.LunboListInfo;
import com.dd369.doying.domain.OrderByInfo;
import com.dd369.doying.domain.PinPaiInfo;
import com.dd369.doying.domain.PinPaiList;
import com.dd369.doying.domain.ProductAllInfo;
import com.dd369.doying.domain.ProductAllListInfo;
import com.dd369.doying.domain.SCShopinfo;
import com.dd369.doying.imageloader.GlideImageLoader1;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.BackPopupWindow;
import com.dd369.doying.ui.BorderScrollView;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.ui.OnBorderListener;
import com.dd369.doying.ui.ScrollViewListener1;
import com.dd369.doying.ui.ShopOrderView;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Implements the swipe-refresh callback and the scroll view's scroll listener, which drives the
 * back-to-top button and the floating sort bar.
 */
public class EdianFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener,
        ScrollViewListener1 {
    /**
     * Reports both scroll offsets (onScrollChanged) and reaching the bottom (onBottom); the bottom
     * event is what loads further product pages.
     */
    private BorderScrollView buy_scrollview;
    private LinearLayout buy_linearlayout;
    private MyGridView gv_fl_list;
    private LinearLayout ll_fl_conn;

    private LinearLayout ss_quanju;//全局搜索
    private LinearLayout linear_title_new_fx;//扫一扫
    private FloatingActionButton fab_up_slide;
    private SwipeRefreshLayout reflush;

    private LayoutInflater layinl;
    private BackPopupWindow menuWindow;

    /**
     * Replaced wholesale by each banner reply; banner clicks index into it by position, so it must
     * stay aligned with imageUrls, which is built from it in the same order.
     */
    private ArrayList<LunboInfo> luninfo = new ArrayList<LunboInfo>();
    private ArrayList<PinPaiInfo> pinPai = new ArrayList<PinPaiInfo>();
    private ArrayList<SCShopinfo> sclist = new ArrayList<SCShopinfo>();
    /**
     * Backing list of likeAdapter and of the product grid's click handler; replaced when page 1
     * arrives and appended to for later pages.
     */
    private ArrayList<ProductAllInfo> eblist = new ArrayList<ProductAllInfo>();

    private BitmapUtils bit = null;
    private Banner banner_ban;

    private boolean isContinue = true;
    private AtomicInteger what = new AtomicInteger(4000);
    private ImageView[] imageViews = null;

    /**
     * Three separate clients, one per request kind, each set up identically in onCreate.
     */
    HttpUtils httplb;
    HttpUtils httppin;
    HttpUtils httpplike;

    WindowManager windowManager;

    private List<String> imageUrls = new ArrayList<String>();

    private ImageView imageView = null;

    /**
     * Each flag is true while its request is outstanding. The starting values match what
     * onCreateView starts (banner and products, but not brands), so the spinner can stop once
     * those replies arrive.
     */
    private boolean lunbo = true;
    private boolean pinpai = false;
    private boolean live = true;

    private int perPage = 20;
    /**
     * Next 1-based page to request; it advances only after a page parses with STATE "0002".
     */
    private int page = 1;
    /**
     * Incremented by every like() call; a reply is applied only if it carries the current value.
     */
    private int likeSeq = 0;


    private View pinpaiZhuanqu = null;
    private View like = null;

    private MyGridView buy_pinpai_gridview;
    private MyGridView buy_like_gridview;

    /**
     * Total product count reported by the server; onBottom compares it with (page - 1) * 20 to
     * decide whether more pages exist.
     */
    private int allNum = 0;

    /**
     * Set back to true by onRefresh and cleared the first time the end-of-list toast is shown.
     */
    private boolean isfist = true;
    /**
     * Scroll offset that handle jumps to after page 1 loads, so that after a re-sort the list
     * reappears near the sort bar; it stays 0 until a sort bar is clicked, so the first load
     * scrolls to the top.
     */
    private int y;
    int topy;
    private ShopOrderView sov_hide;//悬浮排序条
    /**
     * The inline and floating bars are kept in the same state through synfun whenever either one
     * is clicked.
     */
    private ShopOrderView sov_hear;//列表排序条
    private FrameLayout fl_root;
    private ProgressBar pb_load;
    /**
     * Stays null until a sort is chosen; like() appends its type, and its flag as well when
     * sorting by price.
     */
    private OrderByInfo orderByInfo;

    public EdianFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each client caches responses for 10 seconds (10 * 1000 ms) and decodes response text as
        // GBK.
        bit = new BitmapUtils(getActivity());
        httplb = new HttpUtils();
        httplb.configCurrentHttpCacheExpiry(10 * 1000);
        httplb.configResponseTextCharset("GBK");

        httppin = new HttpUtils();
        httppin.configCurrentHttpCacheExpiry(10 * 1000);
        httppin.configResponseTextCharset("GBK");

        httpplike = new HttpUtils();
        httpplike.configCurrentHttpCacheExpiry(10 * 1000);
        httpplike.configResponseTextCharset("GBK");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View buyLayout = inflater.inflate(R.layout.flagment_ed_buy, container, false);
        buy_scrollview = (BorderScrollView) buyLayout.findViewById(R.id.buy_scrollview);
        buy_linearlayout = (LinearLayout) buyLayout.findViewById(R.id.buy_linearlayout);
        ss_quanju = (LinearLayout) buyLayout.findViewById(R.id.ss_quanju);
        linear_title_new_fx = (LinearLayout) buyLayout.findViewById(R.id.linear_title_new_fx);
        reflush = (SwipeRefreshLayout) buyLayout.findViewById(R.id.buy_swipe_container);
        gv_fl_list = (MyGridView) buyLayout.findViewById(R.id.gv_fl_list);
        ll_fl_conn = (LinearLayout) buyLayout.findViewById(R.id.ll_fl_conn);
        buyLayout.findViewById(R.id.buy_fl).setOnClickListener(titleListener);
        buyLayout.findViewById(R.id.buy_business).setOnClickListener(titleListener);
        buyLayout.findViewById(R.id.buy_tj).setOnClickListener(titleListener);
        buyLayout.findViewById(R.id.buy_zixun).setOnClickListener(titleListener);
        banner_ban = (Banner) buyLayout.findViewById(R.id.banner_ban);
        // The banner height is 40% of the app-wide width, for example 1080 px wide gives (int)
        // 432.0 = 432 px.
        banner_ban.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (MyApplication.width * 0.4)));
        sov_hear = (ShopOrderView) buyLayout.findViewById(R.id.sov_hear);
        sov_hide = (ShopOrderView) buyLayout.findViewById(R.id.sov_hide);
        pb_load = (ProgressBar) buyLayout.findViewById(R.id.pb_load);
        fl_root = (FrameLayout) buyLayout.findViewById(R.id.fl_root);
        fab_up_slide = (FloatingActionButton) buyLayout.findViewById(R.id.fab_up_slide);
        // Hidden until the user scrolls past one screen height (see onScrollChanged).
        fab_up_slide.hide();
        layinl = getActivity().getLayoutInflater();
        reflush.setOnRefreshListener(this);
        reflush.setColorScheme(android.R.color.holo_red_light,
                android.R.color.holo_blue_bright, android.R.color.holo_red_light,
                android.R.color.holo_blue_bright);
        windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // Screen size in pixels; sw sets the brand image size in pinpaiAdapter.
        sw = windowManager.getDefaultDisplay().getWidth();
        sh = windowManager.getDefaultDisplay().getHeight();

        // Must run before like() so that the product section and its grid exist when handle makes
        // them visible and refreshes the adapter.
        initView();
        buy_scrollview.smoothScrollTo(0, 0);
        // Both sort bars start hidden; handle shows sov_hear once page 1 arrives, and
        // onScrollChanged controls sov_hide.
        sov_hide.setVisibility(View.GONE);
        sov_hear.setVisibility(View.GONE);
        // When offline, all three flags are cleared so that a later pull-to-refresh passes
        // onRefresh's all-idle check and starts the loads.
        if (!Utils.ischeckConnection(getActivity())) {
            lunbo = false;
            pinpai = false;
            live = false;
            ToastUtil.toastshow1(getActivity(), "网络连接不到,下拉重试");
        } else {
            lb();
            like();
            getFl();
        }
        // 设置监听
        buy_scrollview.setScrollViewListener1(this);
        ss_quanju.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ss_quanju.setEnabled(false);
                Intent i = new Intent(getActivity(), SearchActivity.class);
                startActivity(i);
                ss_quanju.setEnabled(true);
            }
        });
        linear_title_new_fx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                linear_title_new_fx.setEnabled(false);
                // 检查网络
                if (!Utils.ischeckConnection(getActivity())) {
                    ToastUtil.toastshow1(getActivity(), "网络异常,请检查");
                    linear_title_new_fx.setEnabled(true);
                } else {
                    // The user counts as logged in only when both CUSTOMER_ID and STATE are
                    // non-empty; otherwise login is started with request code 101, which
                    // onActivityResult continues from.
                    SharedPreferences sp = getActivity().getSharedPreferences(
                            "loginInfo",
                            Activity.MODE_PRIVATE);
                    String cid = sp.getString("CUSTOMER_ID", "");
                    String sta = sp.getString("STATE", "");
                    // 登录过
                    if (cid != null && !"".equals(cid) && sta != null
                            && !"".equals(sta)) {

                        Intent i = new Intent(getActivity(), ErWeiMaActivity.class);
                        startActivity(i);
                        linear_title_new_fx.setEnabled(true);
                    } else {
                        Intent login = new Intent(getActivity(),
                                LoginActivity.class);// 没有登录
                        startActivityForResult(login, 101);
                        linear_title_new_fx.setEnabled(true);
                    }

                }

            }
        });

        buy_scrollview.setOnBorderListener(new OnBorderListener() {

            @Override
            public void onBottom() {

                if (!reflush.isRefreshing()) {
                    if ((page - 1) * 20 >= allNum) {
                        if (isfist) {
                            isfist = false;
                        }
                        ToastUtil.toastshow(getActivity(), "推荐完啦");
                    } else {
                        // live being false means no product request is in flight, which keeps
                        // scrolling to the bottom from firing duplicate requests for the same
                        // page.
                        if (!live) {
                            ToastUtil.toastshow(getActivity(), "正在加载");
                            like();
                        }
                    }
                }

            }


        });
        sov_hear.setOrderByClick(new ShopOrderView.OrderByClick() {
            @Override
            public void orderby(OrderByInfo orderByInfo) {
                int[] location1 = new int[2];
                sov_hear.getLocationInWindow(location1);
                int x = location1[0];
                int tempy = location1[1];
                // Combines the bar's offset in its parent, its current window top and fl_root's
                // window top (viewY) into the offset that handle scrolls to once the re-sorted
                // page 1 arrives.
                y = sov_hear.getTop() - tempy + viewY;//本地滑动距离
                EdianFragment.this.orderByInfo = orderByInfo;
                sov_hide.synfun(EdianFragment.this.orderByInfo);//同步排序状态到悬浮排序栏
                oderbyFun();
            }
        });
        sov_hide.setOrderByClick(new ShopOrderView.OrderByClick() {
            @Override
            public void orderby(OrderByInfo orderByInfo) {
                // The floating bar is only visible when the inline bar is scrolled out of view, so
                // the target is simply the inline bar's top within its parent.
                y = sov_hear.getTop();//本地滑动距离
                EdianFragment.this.orderByInfo = orderByInfo;
                sov_hear.synfun(EdianFragment.this.orderByInfo);//同步排序状态到列表排序条
                oderbyFun();

            }
        });
        fab_up_slide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fab_up_slide.hide();
                buy_scrollview.smoothScrollTo(0, 0);
            }
        });
        // Posted so that it runs after layout, when getLocationInWindow returns real coordinates;
        // viewY feeds onScrollChanged and the inline sort bar's offset calculation.
        fl_root.post(new Runnable() {
            @Override
            public void run() {
                int[] location1 = new int[2];
                fl_root.getLocationInWindow(location1);
                int x0 = location1[0];
                viewY = location1[1];
            }
        });
        return buyLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Adds the product section to the scroll content hidden; handle makes it visible after the
     * first successful page.
     */
    private void initView() {
        like = layinl.inflate(R.layout.activity_buy_like, null);
        buy_like_gridview = (MyGridView) like.findViewById(R.id.buy_like_gridview);
        like.setVisibility(View.GONE);
        buy_linearlayout.addView(like);

        buy_like_gridview.setAdapter(likeAdapter);
        buy_like_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid position is used directly as an index into eblist, which is the same
                // list the adapter draws from.
                ProductAllInfo pi = eblist.get(position);
                String proid = pi.PRODUCT_ID;
                String type = pi.TYPES;
                Intent itent = new Intent(getActivity(), ProductDetailsActivity.class);
                itent.putExtra("productId", proid);
                itent.putExtra("type", type);
                startActivity(itent);
            }
        });

    }

    /**
     * Passes the raw body (code 200) or a failure (code 400) to handl3, which parses the reply and
     * touches the views.
     */
    private void lb() {
        httplb.send(HttpRequest.HttpMethod.GET,
                "http://www.mall.example/mobile/new/product_index_mobile.jsp?action=index_ad&position=ejifen",
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String lbData = responseInfo.result;
                        Message msg = handl3.obtainMessage(200, lbData);
                        handl3.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Message msg1 = handl3.obtainMessage(400);
                        handl3.sendMessage(msg1);
                    }
                });

    }

    /**
     * Whichever branch runs, it finishes by clearing lunbo and stopping the spinner if the other
     * two loads are idle; a parse error is swallowed into that same path.
     */
    private Handler handl3 = new Handler() {
        public void handleMessage(Message msg) {
            int code = msg.what;
            if (code == 200) {
                try {
                    String lbData = (String) msg.obj;
                    Gson gson = new Gson();
                    LunboListInfo listInfo = gson.fromJson(lbData.toString(),
                            LunboListInfo.class);
                    // If STATE is missing, trim throws and the catch below only clears the flag,
                    // leaving the old banners in place.
                    String state = listInfo.STATE.trim();
                    listInfo.MESSAGE.trim();
                    if ("0002".equals(state)) {
                        // Cleared before refilling, so a refresh replaces the banner images
                        // instead of appending to them.
                        imageUrls.clear();
                        luninfo = listInfo.root;
                        int len = luninfo.size();
                        for (int i = 0; i < len; i++) {
                            LunboInfo lnf = luninfo.get(i);
                            String position = lnf.POSITION;

                            String url = "" + lnf.PIC_URL.trim();
                            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                url = "http://www.mall.example" + url;
                            }
                            imageUrls.add(url);
                        }
                        banner_ban.setImages(imageUrls)
                                .setImageLoader(new GlideImageLoader1())
                                .setOnBannerListener(new OnBannerListener() {
                                    @Override
                                    public void OnBannerClick(int position) {
                                        LunboInfo lbf = luninfo.get(position);
                                        String pID = lbf.PID == null ? null : lbf.PID.trim();
                                        String htl = lbf.ADS_HTML;
                                        if (pID != null && !"".equals(pID) && htl != null && !"".equals(htl) && !"null".equals(htl)) {
                                            if ("0".equals(pID)) {
                                                if (htl != null && !"".equals(htl) && !"null".equals(htl)) {
                                                    Intent intent = new Intent(getActivity(), AWebViewActivity.class);
                                                    intent.putExtra("urlData", lbf.ADS_HTML);
                                                    intent.putExtra("name", lbf.INTRO);
                                                    getActivity().startActivity(intent);
                                                }
                                            } else {
                                                Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);
                                                intent.putExtra("productId", pID);
                                                getActivity().startActivity(intent);
                                            }
                                        }
                                    }
                                }).start();
                    }
                    lunbo = false;
                    if (!lunbo && !pinpai && !live) {
                        reflush.setRefreshing(false);
                    }
                } catch (Exception e) {
                    lunbo = false;
                    if (!lunbo && !pinpai && !live) {
                        reflush.setRefreshing(false);
                    }
                }

            } else if (code == 400) {
                lunbo = false;
                if (!lunbo && !pinpai && !live) {
                    reflush.setRefreshing(false);
                }
            }
            lunbo = false;
            if (!lunbo && !pinpai && !live) {
                reflush.setRefreshing(false);
            }
        }

        ;
    };

    /**
     * The y parameter here is the scroll offset and hides the field of the same name. The button
     * shows once the offset exceeds MyApplication.height.
     */
    @Override
    public void onScrollChanged(BorderScrollView scrollView, int x, int y, int oldx, int oldy) {
        int[] location1 = new int[2];
        sov_hear.getLocationInWindow(location1);
        int x1 = location1[0];
        int y1 = location1[1];
        if (y > MyApplication.height) {
            fab_up_slide.show();
        } else {
            fab_up_slide.hide();
        }
        // The floating bar appears once the inline bar's window top reaches or passes above
        // fl_root's top (viewY), which means it has scrolled under the top edge.
        if (viewY >= y1) {
            sov_hide.setVisibility(View.VISIBLE);
        } else {
            sov_hide.setVisibility(View.GONE);
        }
    }

    /**
     * Parses brand data into pinPai and refreshes pinpaiAdapter when STATE is "0002"; every path
     * ends by clearing pinpai and checking whether the spinner can stop.
     */
    private Handler handle1 = new Handler() {
        public void handleMessage(Message msg) {
            int flg = msg.what;
            if (flg == 200) {
                try {
                    String pin = (String) msg.obj;
                    Gson gson = new Gson();
                    PinPaiList pl = gson.fromJson(pin, PinPaiList.class);
                    String state = pl.STATE;
                    if ("0002".equals(state)) {
                        pinpaiZhuanqu.setVisibility(View.VISIBLE);
                        pinPai = pl.root;
                        pinpaiAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    pinpai = false;
                    if (!lunbo && !pinpai && !live) {
                        reflush.setRefreshing(false);
                    }
                }

            } else if (flg == 400) {
                pinpai = false;
                if (!lunbo && !pinpai && !live) {
                    reflush.setRefreshing(false);
                }
            }
            pinpai = false;
            if (!lunbo && !pinpai && !live) {
                reflush.setRefreshing(false);
            }
        }

        ;
    };
    /**
     * Each brand cell is 24% of the screen width, rounded up, and half as tall; for example sw
     * 1080 gives ceil(259.2) = 260 px wide and 130 px high.
     */
    BaseAdapter pinpaiAdapter = new BaseAdapter() {

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return pinPai.get(position);
        }

        @Override
        public int getCount() {
            return pinPai.size();
        }

        @Override
        public View getView(int position, View arg1, ViewGroup arg2) {
            HoldeView holder = null;
            int wid = 0;
            if (arg1 == null) {
                arg1 = View.inflate(getActivity(), R.layout.item_buy_pinpai, null);
                holder = new HoldeView();
                holder.img = (ImageView) arg1.findViewById(R.id.buy_item_img);
                arg1.setTag(holder);

            } else {
                holder = (HoldeView) arg1.getTag();
            }
            PinPaiInfo p1 = pinPai.get(position);
            ViewGroup.LayoutParams params = holder.img
                    .getLayoutParams();
            wid = (int) Math.ceil(sw * 0.24);
            params.width = wid;
            params.height = wid / 2;
            holder.img.setLayoutParams(params);
            String pic = p1.PIC_URL;
            // Any URL that does not contain "http" is treated as a path on the site host.
            if (!pic.contains("http")) {
                pic = "http://www.mall.example" + pic;
            }
            bit.display(holder.img,
                    pic);
            return arg1;
        }

    };


    class HoldeView {
        public ImageView img;

    }

    /**
     * Each of the four title entries opens its own activity; any other id is ignored.
     */
    private View.OnClickListener titleListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.buy_fl:
                    Intent scsp = new Intent(getActivity(), ScspActivity_new.class);
                    startActivity(scsp);
                    break;
                case R.id.buy_business:
                    Intent i1 = new Intent(getActivity(), ZSWebViewActivity.class);
                    startActivity(i1);
                    break;
                case R.id.buy_tj:
                    Intent i0 = new Intent(getActivity(), JinXunActivity.class);
                    startActivity(i0);
                    break;

                case R.id.buy_zixun:
                    Intent i3 = new Intent(getActivity(), ZixunListActivity.class);
                    startActivity(i3);
                    break;

                default:
                    break;
            }
        }
    };
    int sw;
    int sh;
    /**
     * Window y of fl_root, measured once after layout.
     */
    private int viewY;

    /**
     * Same pattern as lb(): the body goes to handle1 as code 200, a failure as 400, and an
     * exception while posting as 500.
     */
    private void pinpai() {

        httppin.send(
                HttpRequest.HttpMethod.GET,
                "http://www.mall.example/mobile/new/product_index_mobile.jsp?action=index_lg",
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            String pin = responseInfo.result;
                            Message msg = handle1.obtainMessage(200, pin);
                            handle1.sendMessage(msg);
                        } catch (Exception e) {
                            Message msg = handle1.obtainMessage(500);
                            handle1.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Message msg1 = handle1.obtainMessage(400);
                        handle1.sendMessage(msg1);
                    }
                });

    }

    // 猜你喜欢: e点商品列表，按当前排序方式拼接地址
    private void like() {
        // The page size 20 here must match the 20 in the onBottom end check. With no sort chosen,
        // type is sent empty; desc is sent only with a price sort.
        String url = "http://www.mall.example/mobile/new/product_index_mobile.jsp?action=getEjfProductList&page="
                + page + "&perPage=20&type=";
        // A null orderByInfo leaves type empty in the URL.
        if (orderByInfo != null) {
            String type = orderByInfo.type;
            url = url + type;
            if ("price".equals(type)) {
                url = url + "&desc=" + orderByInfo.flag;
            }
        }
        // Marked busy before sending so that onBottom and onRefresh do not start overlapping
        // loads.
        live = true;
        // Each call captures a new sequence number. If like() runs again (re-sort or refresh)
        // before a reply arrives, the older reply's seq no longer matches and is dropped. For
        // example, seq 3 is in flight, the user sorts, seq 4 is sent, and reply 3 is ignored.
        final int seq = ++likeSeq;
        httpplike.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (seq != likeSeq) {
                    return;
                }
                // The progress bar is hidden only for the current request, so a stale reply cannot
                // hide it while the newer load is still running.
                pb_load.setVisibility(View.GONE);
                try {
                    // The sequence number travels in arg1 because like() can be called again
                    // between this send and the handler running.
                    Message msg = handle.obtainMessage(200, seq, 0, responseInfo.result);
                    handle.sendMessage(msg);
                } catch (Exception e) {
                    Message msg = handle.obtainMessage(500, seq, 0);
                    handle.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (seq != likeSeq) {
                    return;
                }
                pb_load.setVisibility(View.GONE);
                Message msg1 = handle.obtainMessage(400, seq, 0);
                handle.sendMessage(msg1);
            }
        });
    }

    /**
     * A message with a stale sequence number returns before touching any state, so live stays true
     * until the current request's message is handled.
     */
    private Handler handle =new Handler() {
        public void handleMessage(Message msg) {
            if (msg.arg1 != likeSeq) {
                return;
            }
            int i = msg.what;
            if (i == 200) {
                try {
                    String mm = (String) msg.obj;
                    Gson gson = new Gson();
                    ProductAllListInfo listinfo = gson.fromJson(mm,
                            ProductAllListInfo.class);
                    String state = listinfo.STATE;
                    if ("0002".equals(state)) {
                        like.setVisibility(View.VISIBLE);
                        try {
                            // TOTALNUM is turned into a string and then parsed; if parsing fails,
                            // allNum keeps its previous value.
                            String totalNum = "" + listinfo.TOTALNUM;
                            allNum = Integer.valueOf(totalNum);
                        } catch (Exception e) {

                        }
                        // Page 1 replaces the list, which is the case after a refresh or a new
                        // sort, and reveals the inline sort bar; later pages are appended.
                        if (page == 1) {
                            eblist = listinfo.root;
                            sov_hear.setVisibility(View.VISIBLE);
                        } else {
                            eblist.addAll(listinfo.root);
                        }
                        likeAdapter.notifyDataSetChanged();
                        if (page == 1) {
                            // Applied only to page 1, so loading further pages never moves the
                            // scroll position.
                            buy_scrollview.smoothScrollTo(0, y);
                        }
                        // Not reached when STATE is not "0002", so the same page number is
                        // requested again on the next bottom event.
                        page += 1;
                    }
                } catch (Exception e) {
                    live = false;
                    if (!lunbo && !pinpai && !live) {
                        reflush.setRefreshing(false);
                    }
                }
            } else if (i == 400) {
                // If page 1 fails, the inline sort bar is hidden again because no list sits under
                // it.
                if (page == 1) {
                    sov_hear.setVisibility(View.GONE);
                }
                if (!lunbo && !pinpai && !live) {
                    reflush.setRefreshing(false);
                }
            } else if (i == 500) {
                if (page == 1) {
                    sov_hear.setVisibility(View.GONE);
                }
            }
            // Every path ends here, so live is cleared whatever the outcome.
            live = false;
            if (!lunbo && !pinpai && !live) {
                reflush.setRefreshing(false);
            }
        }

        ;
    };


    /**
     * Price text depends on TYPES: "0" shows PRODUCT_PRICE; "1" shows REALPAY plus PV in e券; "4"
     * shows REALPAY plus PV parsed as a double (so "5" prints as "5.0") in e点; anything else shows
     * A_PRICE in e券.
     */
    BaseAdapter likeAdapter = new BaseAdapter() {
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return eblist.get(position);
        }

        @Override
        public int getCount() {
            return eblist.size();
        }

        @Override
        public View getView(int position, View arg1, ViewGroup arg2) {
            ViewHolder holder = null;
            if (arg1 == null) {
                holder = new ViewHolder();
                arg1 = View.inflate(getActivity(), R.layout.item_buy_like, null);
                holder.ebq_infoname = (TextView) arg1
                        .findViewById(R.id.ebq_infoname);
                holder.ebq_infoprice = (TextView) arg1
                        .findViewById(R.id.ebq_infoprice);
                holder.ebq_image = (ImageView) arg1
                        .findViewById(R.id.buy_like_image);

                arg1.setTag(holder);
            } else {
                holder = (ViewHolder) arg1.getTag();
            }
            ProductAllInfo pi = eblist.get(position);
            String types = pi.TYPES;
            String pp = pi.PRODUCT_PRICE.trim();
            String ea = pi.A_PRICE.trim();
            String urlpic = pi.PRODUCT_PIC.trim();
            String pv = pi.PV;
            String replay = pi.REALPAY.trim();
            holder.ebq_infoname.setText(pi.NAME.trim());
            if ("0".equals(types)) {
                holder.ebq_infoprice.setText("￥ " + pp);
            } else if ("1".equals(types)) {
                holder.ebq_infoprice.setText("￥ " + replay + "+" + pv + " e券");
            } else if ("4".equals(types)) {
                double ep = Double.parseDouble(pv);
                holder.ebq_infoprice.setText("￥ " + replay + "+" + ep + "e点");
            } else {
                holder.ebq_infoprice.setText(ea + " e券");
            }

            // Only paths starting with "/" get the host prepended. The image is made square at
            // MyApplication.with2 when that value is positive; otherwise the layout's own size is
            // kept.
            if (urlpic != null && urlpic.startsWith("/")) {
                urlpic = "http://www.mall.example" + urlpic;
            }
            ViewGroup.LayoutParams params = holder.ebq_image
                    .getLayoutParams();
            if (MyApplication.with2 > 0) {
                params.width = MyApplication.with2;
                params.height = MyApplication.with2;
                holder.ebq_image.setLayoutParams(params);
            }
            bit.display(holder.ebq_image, urlpic);
            return arg1;
        }

    };


    /**
     * When offline it just stops the spinner. When online it reloads only if no load is in flight;
     * otherwise it shows a busy toast.
     */
    @Override
    public void onRefresh() {
        if (!Utils.ischeckConnection(getActivity())) {
            reflush.setRefreshing(false);
        } else {
            if (!lunbo && !pinpai && !live) {
                lunbo = true;
                live = true;
                lb();
                // page must be reset before like() builds its URL so that the refresh fetches and
                // replaces from page 1; pinpai is left false because brands are not reloaded.
                page = 1;
                isfist = true;
                like();
                // Cancels any category request still pending under this fragment's tag before
                // getFl() issues a new one; getFl() sets no flag, so the spinner can stop before
                // categories arrive.
                OkGo.getInstance().cancelTag(this);
                getFl();
            } else {
                ToastUtil.toastshow1(getActivity(), "正在加载");
            }
        }

    }

    class ViewHolder {
        TextView ebq_infoname;
        TextView ebq_infoprice;
        ImageView ebq_image;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 2 from the login request (101) continues to the scan screen that the user
        // originally tapped.
        if (resultCode == 2 && requestCode == 101) {
            // 登录完成返回..
            Intent i = new Intent(getActivity(), ErWeiMaActivity.class);
            startActivity(i);

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /***************
     * 所有商品
     ***************/
    private int showFlag = 1;

    private AssortmentAdapter assAdapter;

    private ArrayList<ArrayList<CateBean>> assContent = new ArrayList<>();
    private ArrayList<CateBean> assItem = new ArrayList<CateBean>();

    private void initAllFl() {
        initAssortData();
        initAssortmentView();
    }

    private void initFl() {

    }


    /**
     * Wraps assContent in an AssortmentAdapter that uses this fragment's child fragment manager.
     */
    private void initAssortmentView() {
        assAdapter = new AssortmentAdapter(getChildFragmentManager());
        assAdapter.setContent(assContent);
        assAdapter.notifyDataSetChanged();
    }

    /**
     * Clears and then rebuilds the fixed category list, so repeated calls do not duplicate
     * entries. Ten CateBeans go into assItem, which becomes the single element of assContent. They
     * differ only in name, type code and icon and share the same shopType and page values.
     */
    private void initAssortData() {
        if (assItem == null) {
            assItem = new ArrayList<CateBean>();
        }
        if (assContent == null) {
            assContent = new ArrayList<ArrayList<CateBean>>();
        }
        assContent.clear();
        assItem.clear();

        CateBean bean1 = new CateBean();
        bean1.name = getActivity().getResources().getString(R.string.eb_shopping_fl_cjry);
        bean1.type = "858";
        bean1.resId = R.drawable.commodity_kitchen;
        bean1.shopType = 111;
        bean1.page = 114;
        assItem.add(bean1);

        CateBean bean2 = new CateBean();
        bean2.name = getActivity().getResources().getString(R.string.eb_shopping_fl_jjjf);
        bean2.type = "857";
        bean2.resId = R.drawable.commodity_home;
        bean2.shopType = 111;
        bean2.page = 114;
        assItem.add(bean2);

        CateBean bean3 = new CateBean();
        bean3.name = getActivity().getResources().getString(R.string.eb_shopping_fl_jdsm);
        bean3.type = "855";
        bean3.resId = R.drawable.commodity_digital;
        bean3.shopType = 111;
        bean3.page = 114;
        assItem.add(bean3);

        CateBean bean4 = new CateBean();
        bean4.name = getActivity().getResources().getString(R.string.eb_shopping_fl_fsxb);
        bean4.type = "860";
        bean4.resId = R.drawable.commodity_clothes;
        bean4.shopType = 111;
        bean4.page = 114;
        assItem.add(bean4);

        CateBean bean5 = new CateBean();
        bean5.name = getActivity().getResources().getString(R.string.eb_shopping_fl_hfmz);
        bean5.type = "856";
        bean5.resId = R.drawable.commodity_skincare;
        bean5.shopType = 111;
        bean5.page = 114;
        assItem.add(bean5);

        CateBean bean6 = new CateBean();
        bean6.name = getActivity().getResources().getString(R.string.eb_shopping_fl_mywj);
        bean6.type = "859";
        bean6.resId = R.drawable.commodity_toys;
        bean6.shopType = 111;
        bean6.page = 114;
        assItem.add(bean6);

        CateBean bean7 = new CateBean();
        bean7.name = getActivity().getResources().getString(R.string.eb_shopping_fl_spjs);
        bean7.type = "861";
        bean7.resId = R.drawable.commodity_food;
        bean7.shopType = 111;
        bean7.page = 114;
        assItem.add(bean7);

        CateBean bean8 = new CateBean();
        bean8.name = getActivity().getResources().getString(R.string.eb_shopping_fl_hwyd);
        bean8.type = "862";
        bean8.resId = R.drawable.commodity_sport;
        bean8.shopType = 111;
        bean8.page = 114;
        assItem.add(bean8);

        CateBean bean9 = new CateBean();
        bean9.name = getActivity().getResources().getString(R.string.eb_shopping_fl_yybj);
        bean9.type = "1571";
        bean9.resId = R.drawable.commodity_healthcare;
        bean9.shopType = 111;
        bean9.page = 114;
        assItem.add(bean9);

        CateBean bean10 = new CateBean();
        bean10.name = getActivity().getResources().getString(R.string.eb_shopping_fl_rhyp);
        bean10.type = "1557";
        bean10.resId = R.drawable.commodity_dailyuse;
        bean10.shopType = 111;
        bean10.page = 114;
        assItem.add(bean10);


        assContent.add(assItem);
    }

    /**
     * Looks up the platform dimension "status_bar_height" and returns its pixel size, or 0 when
     * the resource is not found.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void getFl() {
        // Tagged with this fragment so that onRefresh and onDestroy can cancel it through OkGo's
        // cancelTag.
        PostRequest flrequest = OkGo.post("http://www.mall.example/mobile/new/product_index_mobile.jsp?action=kind_list").tag(this);
        flrequest.execute(new JsonCommCallback<FLListInfo>() {

            @Override
            public void onSuccess(FLListInfo flListInfo, Call call, Response response) {
                String state = flListInfo.STATE;
                if ("0002".equals(state)) {
                    final FlAdapter flAdapter = new FlAdapter(flListInfo.root);
                    gv_fl_list.setAdapter(flAdapter);
                    flAdapter.notifyDataSetChanged();
                    gv_fl_list.requestLayout();
                    gv_fl_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            ArrayList<FLInfo> infos = (ArrayList<FLInfo>) flAdapter.data;
                            FLInfo info = flAdapter.data.get(position);
                            Intent intent = new Intent(getActivity(),ShopEdFlActivity.class);
                            intent.putExtra("pos",position);
                            intent.putExtra("name",info.KIND_NAME);
                            intent.putExtra("infos",infos);
                            startActivity(intent);
                        }
                    });
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // Failures only reach the base callback; the grid keeps whatever it showed before.
                super.onError(call, response, e);

            }
        });

    }

    /**
     * Cancels tagged OkGo requests and removes all queued messages from the three handlers, so no
     * pending message updates views after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
        if (handl3 != null) {
            handl3.removeCallbacksAndMessages(null);
        }
        if (handle != null) {
            handle.removeCallbacksAndMessages(null);
        }
        if (handle1 != null) {
            handle1.removeCallbacksAndMessages(null);
        }

    }

    class ViewHodlert {
        public ImageView img;
        public TextView text;
        public TextView text1;
    }

    /**
     * Shows at most the first 10 categories, for example 14 categories give 10 cells and 6 give 6;
     * because of that cap, click positions index the same entries in data.
     */
    class FlAdapter extends com.dd369.doying.base.BaseAdapter<FLInfo> {

        public FlAdapter(List<FLInfo> data) {
            super(data);
        }


        @Override
        public int getCount() {
            return data.size() > 10 ? 10 : data.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHodlert holder;
            if (convertView == null) {
                holder = new ViewHodlert();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.homepage_category, parent, false);
                holder.img = (ImageView) convertView.findViewById(R.id.assortment_icon);
                holder.text = (TextView) convertView.findViewById(R.id.assortment_ad);
                holder.text1 = (TextView) convertView.findViewById(R.id.assortment_text);
                convertView.setTag(holder);
            } else {
                holder = (ViewHodlert) convertView.getTag();
            }

            FLInfo info = data.get(position);
            holder.text1.setText(info.KIND_NAME);
            String img = info.IMG_URL;
            // A null IMG_URL clears Glide on the recycled view, so a reused cell does not keep a
            // previous category's icon.
            if (img != null) {
                if (img.startsWith("/")) {
                    img = "http://www.mall.example" + img;
                }
                Glide.with(EdianFragment.this).load(img).into(holder.img);
            } else {
                Glide.clear(holder.img);
            }
            return convertView;
        }
    }

    /**
     * Restarts the product list for the new sort. It shows the progress bar, marks the load busy,
     * resets to page 1 so the reply replaces eblist, and like()'s new sequence number makes any
     * reply to the old sort be ignored.
     */
    public void oderbyFun() {
        pb_load.setVisibility(View.VISIBLE);
        live = true;
        page = 1;
        like();
    }
}
