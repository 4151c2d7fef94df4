/*
 * Shows one product as a three-page pager (info, web detail and rate fragments) with a bottom bar
 * for the cart, favorites, the shop, customer service, sharing, buy-now and add-to-cart. Buying
 * and adding share one path: a button checks whether the product has attributes, may open the
 * attribute dialog, and ends in getState. getState posts the item to the server cart, then either
 * opens the order screen or merges the item into the local SQLite cart through CartManger. Shared
 * state ties the steps together: productInfo and proFlag are read everywhere but never assigned
 * here, and iswork is a busy flag that blocks overlapping requests. selectedMap and
 * selectedChildMap hold the attribute choices, and checkNum holds the quantity. Controls start
 * disabled and depend on setEnable(true) being called before the user can act.
 */
package com.dd369.doying.activity.shopdir;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dd369.doying.activity.CartShopActivity;
import com.dd369.doying.activity.LoginActivity;
import com.dd369.doying.activity.ShopOrderActivity;
import com.dd369.doying.activity.ShopProductListActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.bsj.liren.BsjIndexActivity;
import com.dd369.doying.domain.AtrrBean;
import com.dd369.doying.domain.AttrBean;
import com.dd369.doying.domain.AttrPrice;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.domain.CartGInfo;
import com.dd369.doying.domain.FavoriteInfo;
import com.dd369.doying.domain.MulAttrBean;
import com.dd369.doying.domain.ProductInfo;
import com.dd369.doying.domain.QQKefuInfo;
import com.dd369.doying.domain.QQKefuListInfo;
import com.dd369.doying.domain.ShopInfo;
import com.dd369.doying.manger.CartManger;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.CommonViewPager;
import com.dd369.doying.ui.LazyFragmentPagerAdapter;
import com.dd369.doying.ui.ShareUtils;
import com.dd369.doying.ui.dialog.ListDialog;
import com.dd369.doying.utils.ShopAttrUtils;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;
import com.zhy.view.flowlayout.TagView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 商品详情界面
 */
public class ProductDetailsActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Holds the three pages in a fixed order; the tab clicks in onClick and the underline
     * animation rely on index 0 being info, 1 the web detail and 2 the rate page.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private GoodsInfoFragment goodsInfoFragment;
    private GoodsDetailWebFragment goodsDetailWebFragment;
    private GoodsInfoRateFragment goodsInfoRateFragment;
    public TextView tv_goods_title;
    public TextView tv_detail_title;
    public TextView tv_evel_title;
    /**
     * Page index the underline currently sits under; onPageSelected uses it as the start of the
     * next slide and then overwrites it.
     */
    private int lastPosition = 0;
    public CommonViewPager vp_commodity_main;
    public View view_line_tab;
    /**
     * Width of one tab title in pixels, measured once after the first layout pass; it stays 0
     * until then, so an early page change slides the underline by 0.
     */
    private int width;
    private TextView tv_goodsdetail_goods_num_shopcart;
    private ImageButton top_back;
    public Button btn_goodsdetail_buy_now;
    public Button btn_goodsdetail_add_shopcart;
    public LinearLayout ll_goodsdetail_bottom;
    public ImageView iv_goodsdetail_customer_service;
    public ImageView iv_goodsdetail_shop;
    public ImageView iv_goodsdetail_farvor;
    private ProgressBar pb_bar_main;
    public String type = "";
    public String proId = "";
    public RelativeLayout iv_goodsdetail_more_layout;
    /**
     * Product every purchase, shop, share and customer-service path reads; nothing in this class
     * assigns it, so handlers check it for null or rely on the controls staying disabled until it
     * is set.
     */
    public ProductInfo productInfo;
    /**
     * Single-attribute groups parsed from productInfo.ATTR on the first add or buy, then reused so
     * the text is not parsed again.
     */
    public ArrayList<AtrrBean> atrrBeanArrayList;
    /**
     * Multi-attribute groups taken from productInfo.MULTI_ATTR; a complete choice means
     * selectedChildMap has one entry per element of this list.
     */
    public ArrayList<AttrBean> attrBeanArrayList;
    public ArrayList<MulAttrBean> mull_attr_property;
    /**
     * Must be true, along with a non-null productInfo, before the shop button, the share button
     * and the web chat respond.
     */
    public boolean proFlag = false;
    /**
     * Busy flag set while a favorite, cart or attribute-price request is in flight; the buy and
     * add buttons refuse with a busy toast while it is true, and each callback clears it.
     */
    private boolean iswork = false;
    /**
     * The value -1 means the state has not been fetched yet, which makes excuseFav send a query
     * instead of a toggle.
     */
    private int isfav = -1;//0，未添加,1.已添加
    /**
     * Single-attribute choices keyed by group name; the linked map keeps the order in which groups
     * were first chosen, and updir joins the values in that order.
     */
    public Map<String, MulAttrBean> selectedMap = new LinkedHashMap<String, MulAttrBean>();
    /**
     * Multi-attribute choices keyed by group name, holding the chosen option text; an option that
     * is deselected removes its key again.
     */
    public Map<String, String> selectedChildMap = new LinkedHashMap<String, String>();
    /**
     * Comma-joined names of the single-attribute choices, rebuilt by updir on every tag tap and
     * shown in the info fragment by setup.
     */
    public String checkAttr = "";
    /**
     * Quantity for the next cart or buy request; the dialog keeps it at 1 or more, and it is sent
     * as the num parameter and stored in cartInfo.
     */
    public int checkNum = 1;
    /**
     * One cart record reused for every request; setCartInfo overwrites its fields just before each
     * post, and the success callback reads them back.
     */
    private CartGInfo cartInfo = new CartGInfo();
    /**
     * Umeng share controller; onCreate sets its platforms, setshare fills in the product content,
     * and the more button opens its panel.
     */
    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
    private CartManger cm;
    private SQLiteDatabase db;
    public RelativeLayout ll_goodsdetail_tab_three;
    /**
     * Local variables in getCartNum shadow this field.
     */
    public int sum = 1;
    public TextView tv_name_title;
    public LinkedHashMap<String, String> attrs = new LinkedHashMap<>();
    CustomLazyFragmentPagerAdapter customLazyFragmentPagerAdapter;
    /**
     * Price label of the most recently built attribute dialog; it stays null until the first
     * dialog opens, so every writer checks it first.
     */
    TextView tv_price;
    public LinearLayout ll_commodity_title_top;
    public RelativeLayout rl_goodsdetail_shopcat;
    /**
     * Progress bar of the most recently built attribute dialog; it stays null before any dialog,
     * so addcart2buy1 and the price callbacks check it.
     */
    ProgressBar pb_dialog;
    /**
     * Cash part of the last single price that getAttrPrice resolved for a full multi-attribute
     * choice; it is used only while isCur is true.
     */
    private double curPrice = 0.0;
    /**
     * Coupon or point part of that same resolved price, paired with curPrice when the label is
     * rebuilt in showAttrFlowLayout.
     */
    private double curDyb = 0.0;
    /**
     * True once getAttrPrice has resolved one definite price, or has found the choice out of
     * stock, for the current selection; add and buy then skip a new price request.
     */
    private boolean isCur = false;
    /**
     * True when the last price reply listed no matching item; with a full selection the dialog's
     * add and buy buttons then stop without sending anything.
     */
    private boolean isNo = false;
    /**
     * Local copy of the global MyApplication.CARTUPCOUNT counter; onResume compares the two to
     * decide whether the cart badge must be redrawn.
     */
    private  int curCount=0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goodsdetail_main_layout);
        // The writable database from the application's DB manager backs CartManger, which keeps
        // the local cart for the badge and for merging added items.
        db = ((MyApplication) getApplication()).getDBManagerInstance().getWritableDatabase();
        cm = new CartManger(db);
        // Takes a snapshot of the global cart counter so the first onResume does not refresh the
        // badge a second time after getCartNum below.
        curCount=MyApplication.CARTUPCOUNT;
        ShareUtils.setPlatforms(mController);
        Intent intent = getIntent();
        // Both extras can be absent; type only matters when it equals "4", which switches the
        // favorite requests to type 2 instead of 1.
        proId = intent.getStringExtra("productId");
        type = intent.getStringExtra("type");
        tv_goods_title = (TextView) findViewById(R.id.tv_goods_title);
        tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
        tv_evel_title = (TextView) findViewById(R.id.tv_evel_title);
        tv_name_title = (TextView) findViewById(R.id.tv_name_title);
        vp_commodity_main = (CommonViewPager) findViewById(R.id.vp_commodity_main);
        view_line_tab = findViewById(R.id.view_line_tab);
        ll_goodsdetail_tab_three = (RelativeLayout) findViewById(R.id.ll_goodsdetail_tab_three);
        top_back = (ImageButton) findViewById(R.id.top_back);
        tv_goodsdetail_goods_num_shopcart = (TextView) findViewById(R.id.tv_goodsdetail_goods_num_shopcart);
        ll_goodsdetail_bottom = (LinearLayout) findViewById(R.id.ll_goodsdetail_bottom);
        iv_goodsdetail_customer_service = (ImageView) findViewById(R.id.iv_goodsdetail_customer_service);
        iv_goodsdetail_shop = (ImageView) findViewById(R.id.iv_goodsdetail_shop);
        iv_goodsdetail_farvor = (ImageView) findViewById(R.id.iv_goodsdetail_farvor);
        pb_bar_main = (ProgressBar) findViewById(R.id.pb_bar_main);
        btn_goodsdetail_add_shopcart = (Button) findViewById(R.id.btn_goodsdetail_add_shopcart);
        btn_goodsdetail_buy_now = (Button) findViewById(R.id.btn_goodsdetail_buy_now);
        rl_goodsdetail_shopcat = (RelativeLayout) findViewById(R.id.rl_goodsdetail_shopcat);
        iv_goodsdetail_more_layout = (RelativeLayout) findViewById(R.id.iv_goodsdetail_more_layout);
        // Fragments are created up front and served by the lazy adapter; their order here fixes
        // the tab indices 0, 1 and 2.
        goodsInfoFragment = new GoodsInfoFragment();
        goodsDetailWebFragment = new GoodsDetailWebFragment();
        goodsInfoRateFragment = new GoodsInfoRateFragment();
        fragmentList.add(goodsInfoFragment);
        fragmentList.add(goodsDetailWebFragment);
        fragmentList.add(goodsInfoRateFragment);
        customLazyFragmentPagerAdapter = new CustomLazyFragmentPagerAdapter(getSupportFragmentManager());
        vp_commodity_main.setAdapter(customLazyFragmentPagerAdapter);
        vp_commodity_main.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Slides the underline from the old tab to the new one in tab-width steps; with
                // width 360, moving from page 0 to page 2 animates x from 0 to 720, and
                // setFillAfter keeps it there.
                TranslateAnimation animation = new TranslateAnimation(lastPosition * width, width * position, 0, 0);
                animation.setDuration(300);
                animation.setFillAfter(true);
                view_line_tab.startAnimation(animation);
                lastPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tv_goods_title.setOnClickListener(this);
        tv_detail_title.setOnClickListener(this);
        tv_evel_title.setOnClickListener(this);
        rl_goodsdetail_shopcat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The shop cart button is disabled and re-enabled in the same call, so it never
                // stays disabled after startActivity returns.
                rl_goodsdetail_shopcat.setEnabled(false);
                Intent itent = new Intent(ProductDetailsActivity.this, CartShopActivity.class);
                startActivity(itent);
                rl_goodsdetail_shopcat.setEnabled(true);
            }
        });
        // Every bottom-bar control, tab and pager swipe starts disabled; the screen is inert until
        // setEnable(true) is called.
        setEnable(false);
        iv_goodsdetail_farvor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_goodsdetail_farvor.setEnabled(false);
                // A user who is not logged in goes to login with request code 76, and
                // onActivityResult calls excuseFav again when the result code is 2.
                boolean isload = Utils.isLoading(getApplicationContext());
                if (!isload) {
                    Intent i = new Intent(ProductDetailsActivity.this, LoginActivity.class);
                    startActivityForResult(i, 76);
                    iv_goodsdetail_farvor.setEnabled(true);
                } else {
                    excuseFav();
                    iv_goodsdetail_farvor.setEnabled(true);
                }
            }
        });
        // The tab width is unknown until layout finishes, so it is read in the first global layout
        // callback; the underline is sized to match, and the listener removes itself so it runs
        // once.
        ViewTreeObserver vto = tv_goods_title.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                width = tv_goods_title.getWidth();
                ViewGroup.LayoutParams layoutParams = view_line_tab.getLayoutParams();
                layoutParams.width = width;
                view_line_tab.requestLayout();
                tv_goods_title.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        // The favorite state is queried at start only for a logged-in user; otherwise isfav stays
        // -1 until a tap sends the query.
        boolean isload = Utils.isLoading(getApplicationContext());
        if (isload) {
            iswork = false;
            // Favorite type parameter: "1" by default, "2" when the screen was opened with type
            // "4".
            String typeshop = "1";
            if ("4".equals(type)) {
                typeshop = "2";
            }
            favorite("http://www.shop.example/mobile/new/favorite_mobile.jsp?" +
                    "action=isMyFavorite&customerId=" + Utils.getCustomer(getApplicationContext()) + "&id=" + proId + "&type=" + typeshop);
        }
        btn_goodsdetail_buy_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buy-now checks run in order: busy flag, network, loaded product, login. Each
                // exit re-enables the button, and a logged-out user goes to login with request
                // code 60, which resumes through buygo.
                btn_goodsdetail_buy_now.setEnabled(false);
                if (iswork) {
                    ToastUtil.toastMsg(getApplicationContext(), "网络忙,请稍后");
                    btn_goodsdetail_buy_now.setEnabled(true);
                } else {
                    if (!Utils.ischeckConnection(getBaseContext())) {
                        ToastUtil.toastMsg(getApplicationContext(), "网络异常");
                        btn_goodsdetail_buy_now.setEnabled(true);
                    } else {
                        // With no product loaded the tap does nothing but re-enable the button.
                        if (productInfo != null) {
                            boolean isload = Utils.isLoading(getApplicationContext());
                            if (!isload) {
                                Intent i = new Intent(ProductDetailsActivity.this, LoginActivity.class);
                                startActivityForResult(i, 60);
                                btn_goodsdetail_buy_now.setEnabled(true);
                                return;
                            }
                            buygo();
                        }
                        btn_goodsdetail_buy_now.setEnabled(true);
                    }
                }
            }
        });
        btn_goodsdetail_add_shopcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_goodsdetail_add_shopcart.setEnabled(false);
                if (iswork) {
                    ToastUtil.toastMsg(getApplicationContext(), "网络忙,请稍后");
                    btn_goodsdetail_add_shopcart.setEnabled(true);
                } else {
                    if (!Utils.ischeckConnection(getBaseContext())) {
                        ToastUtil.toastMsg(getApplicationContext(), "网络异常");
                        btn_goodsdetail_add_shopcart.setEnabled(true);
                    } else {
                        if (productInfo != null) {
                            // Add-to-cart chooses between the attribute dialog and a direct add
                            // with id 2. Multi-attribute products use MULTI_ATTR; the rest parse
                            // ATTR and treat null, blank or the text "null" as having no
                            // attributes.
                            String attr = productInfo.ATTR;
                            String is_multiattr = productInfo.IS_MULTIATTR;
                            if ("1".equals(is_multiattr)) {
                                attrBeanArrayList = productInfo.MULTI_ATTR;
                                // Unlike buygo this reads size() without a null check, so
                                // MULTI_ATTR must be present whenever IS_MULTIATTR is "1".
                                if (attrBeanArrayList.size() > 0) {
                                    showAttrDialog(true);
                                } else {
                                    addcart2buy(2);
                                }
                            } else {
                                if (attr == null || "".equals(attr.trim()) || "null".equals(attr.trim())) {
                                    addcart2buy(2);
                                } else {
                                    // ATTR is parsed only when no earlier parse produced groups; a
                                    // parse that yields nothing falls through to a direct add.
                                    if (atrrBeanArrayList == null || atrrBeanArrayList.size() <= 0) {
                                        atrrBeanArrayList = ShopAttrUtils.getALLAttr(attr);
                                    }
                                    if (atrrBeanArrayList != null && atrrBeanArrayList.size() > 0) {
                                        showAttrDialog(true);
                                    } else {
                                        addcart2buy(2);
                                    }
                                }
                            }

                        }
                        btn_goodsdetail_add_shopcart.setEnabled(true);
                    }
                }
            }
        });
        iv_goodsdetail_shop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_goodsdetail_shop.setEnabled(false);
                // The shop button needs both a loaded product and proFlag. A shop whose IS_DYB is
                // "1" opens BsjIndexActivity with a BSJShopinfo built from product and shop
                // fields; otherwise, or with no shop info, the product list opens with the whole
                // product.
                if (productInfo != null && proFlag) {
                    String s = productInfo.CTL;
                    ShopInfo shopInfo = productInfo.SHOP_CUS_INFO;
                    if (shopInfo != null) {
                        String is_dyb = shopInfo.IS_DYB;
                        if ("1".equals(is_dyb)) {
                            Intent intent = new Intent(ProductDetailsActivity.this, BsjIndexActivity.class);
                            BSJShopinfo info=new BSJShopinfo();
                            info.SHOP_NAME=productInfo.SHOP_TITLE;
                            info.DUODUO_ID=shopInfo.DUODUO_ID;
                            info.ADDRESS=productInfo.ADDRESS;
                            info.CITY=productInfo.CITY;
                            info.SHOP_ID=productInfo.SHOP_ID;
                            intent.putExtra("alltypes", info);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(ProductDetailsActivity.this, ShopProductListActivity.class);
                            intent.putExtra("bean", productInfo);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(ProductDetailsActivity.this, ShopProductListActivity.class);
                        intent.putExtra("bean", productInfo);
                        startActivity(intent);
                    }
                    iv_goodsdetail_shop.setEnabled(true);
                } else {
                    iv_goodsdetail_shop.setEnabled(true);
                }
            }
        });
        iv_goodsdetail_customer_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the server for the shop's QQ service accounts; the reply arrives at
                // handler, which picks direct chat, a list dialog or web chat.
                getqq();
            }
        });
        iv_goodsdetail_more_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share opens only for a loaded product with proFlag set; the panel shows whatever
                // content setshare last registered.
                if (productInfo != null && proFlag) {
                    mController.openShare(ProductDetailsActivity.this, false);
                } else {
                    Toast.makeText(getBaseContext(), "数据获取失败,请重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Draws the cart badge once at start; this also advances the global cart counter.
        getCartNum();
    }

    private void getqq() {
        // The xUtils client is created lazily and kept; it decodes replies as GBK with response
        // caching turned off.
        if (httpUtils == null) {
            httpUtils = new HttpUtils();
            httpUtils.configResponseTextCharset("GBK");
            httpUtils.configHttpCacheSize(0);
        }
        // Reads productInfo without a null check, so it relies on the service button being enabled
        // only after the product is loaded.
        String shopid = productInfo.SHOP_ID;
        RequestParams params = new RequestParams("GBK");
        params.addQueryStringParameter("shopId", shopid);
        // NetUtils posts with the shop id and hands the parsed QQKefuListInfo or an error to
        // handler as message codes 200, 400 or 500.
        htpH = NetUtils.postHttp(httpUtils, "http://www.shop.example/mobile/new/shop_mobile.jsp?action=getQQService", params, handler, QQKefuListInfo.class);

    }

    private HttpHandler<String> htpH;
    private HttpUtils httpUtils;
    private View inflate;
    private TextView webtalk;
    private TextView qqtalk;
    private ListView lv_qq;
    private String url;
    /**
     * Main-thread handler for the service-account request. On code 200 with state "0002" it
     * refills the shared adapter; exactly one account opens QQ chat directly, and more than one
     * opens the bottom list dialog. Any other state falls back to the web chat, and codes 400 and
     * 500 show a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200://get 获取数据成功
                    QQKefuListInfo list = (QQKefuListInfo) msg.obj;
                    String state = list.STATE;
                    String s = list.MESSAGE;
                    if ("0002".equals(state)) {
                        if (adapter.data != null) {
                            adapter.data.clear();
                            adapter.data.addAll(list.root);
                            adapter.notifyDataSetChanged();
                        }
                        // This size check runs even when adapter.data is null, so it relies on the
                        // adapter always holding the list it was built with.
                        if (adapter.data.size() == 1) {
                            String qq = adapter.data.get(0).QQ;
                            if (isQQClientAvailable(ProductDetailsActivity.this)) {
                                // Chat opens through a URI handled by the QQ app; without it
                                // installed the user only gets a toast.
                                url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            } else {
                                ToastUtil.show(getApplication(), "请先安装QQ");
                            }
                        } else {
                            getdialog();
                        }
                    } else {//网页客服
                        getwebtalk();
                    }
                    break;
                case 400://get 获取失败
                    Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
                    break;
                case 500://数据异常
                    Toast.makeText(ProductDetailsActivity.this, "数据异常", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Shared list adapter for the account dialog; the handler refills its data and getdialog binds
     * it to each new list view.
     */
    private BaseAdapter<QQKefuInfo> adapter = new BaseAdapter<QQKefuInfo>(new ArrayList<QQKefuInfo>()) {
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHoder hoder = null;
            // Rows are recycled through a ViewHoder tag, so only a fresh row is inflated and
            // looked up.
            if (convertView == null) {
                convertView = View.inflate(getBaseContext(), R.layout.lv_qq_item, null);
                hoder = new ViewHoder();
                hoder.tv_qqtalk = (TextView) convertView.findViewById(R.id.tv_qqtalk);
                convertView.setTag(hoder);
            } else {
                hoder = (ViewHoder) convertView.getTag();
            }
            QQKefuInfo info = data.get(position);
            String qq = info.QQ;
            if (data != null) {
                if (data.size() == 1) {
                    if (isQQClientAvailable(ProductDetailsActivity.this)) {
                        url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else {
                        ToastUtil.show(getApplication(), "请先安装QQ");
                    }
                } else {
                    // With several accounts each row is labelled by its 1-based position, so the
                    // third row reads "QQ客服3".
                    hoder.tv_qqtalk.setText("QQ客服" + (position + 1));
                }
            } else {
                getwebtalk();
            }
            // Every row's click opens chat for the QQ number captured from that row's own item
            // when the row was bound.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isQQClientAvailable(ProductDetailsActivity.this)) {
                        url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } else {
                        ToastUtil.show(getApplication(), "请先安装QQ");
                    }
                }
            });
            return convertView;
        }
    };

    /**
     * Caches the label view of one account row so recycled rows skip findViewById.
     */
    class ViewHoder {
        public TextView tv_qqtalk;
    }

    private void getwebtalk() {
        // Web chat opens in an outside browser only when a product is loaded and proFlag is set;
        // otherwise the fallback does nothing.
        if (productInfo != null && proFlag) {
            url = "http://203.0.113.10/chat/livezilla.php";
            Uri u = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, u);
            startActivity(it);
        }
    }

    /**
     * Last account dialog built by getdialog; onClick dismisses it when it exists.
     */
    private Dialog dialog;

    private void getdialog() {
        // Each call builds a new bottom-anchored, full-width dialog around the shared adapter
        // instead of reusing the old one.
        dialog = new Dialog(ProductDetailsActivity.this, R.style.ActionSheetDialogStyle);
        inflate = LayoutInflater.from(this).inflate(R.layout.kefu_dialog, null);
        webtalk = (TextView) inflate.findViewById(R.id.webtalk);
        qqtalk = (TextView) inflate.findViewById(R.id.qqtalk);
        lv_qq = (ListView) inflate.findViewById(R.id.lv_qq);
        lv_qq.setAdapter(adapter);
        dialog.setContentView(inflate);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialog.show();
    }

    private void dialogshow() {
        dialog.show();
    }

    /**
     * CARTUPCOUNT works as a global change counter. If another screen bumped it while this one was
     * hidden, for example local 5 and global 6, the badge is redrawn and the counter is advanced
     * again.
     */
    protected void onResume() {
        super.onResume();
        if (curCount<MyApplication.CARTUPCOUNT){
            curCount=MyApplication.CARTUPCOUNT;
            getCartNum();
        }
    }

    private void getCartNum() {
        // The badge is hidden at 0, shows the exact count from 1 to 99, and caps at "99+" from 100
        // upward; e.g. 120 items show "99+".
        int sum = cm.getNumALL();
        if (sum > 0) {
            tv_goodsdetail_goods_num_shopcart.setVisibility(View.VISIBLE);
            if (sum >= 100) {
                tv_goodsdetail_goods_num_shopcart.setText("99+");
            } else {
                tv_goodsdetail_goods_num_shopcart.setText("" + sum);
            }
        } else {
            tv_goodsdetail_goods_num_shopcart.setVisibility(View.GONE);
        }
        // Each redraw advances the global counter, so other open screens see a higher value and
        // refresh on their next resume; the local copy is synced so this screen does not refresh
        // itself again.
        MyApplication.CARTUPCOUNT++;
       curCount=MyApplication.CARTUPCOUNT;
    }

    /**
     * Buy-now path after the login check, also run when login returns with request code 60. It
     * opens the attribute dialog when there are attribute groups and otherwise buys directly with
     * id 1.
     */
    private void buygo() {
        String attr = productInfo.ATTR;
        String is_multiattr = productInfo.IS_MULTIATTR;
        if ("1".equals(is_multiattr)) {
            attrBeanArrayList = productInfo.MULTI_ATTR;
            if (attrBeanArrayList != null && attrBeanArrayList.size() > 0) {
                showAttrDialog(true);
            } else {
                addcart2buy(1);
            }
        } else if (attr == null || "".equals(attr.trim()) || "null".equals(attr.trim())) {
            addcart2buy(1);
        } else {
            if (atrrBeanArrayList == null || atrrBeanArrayList.size() <= 0) {
                atrrBeanArrayList = ShopAttrUtils.getALLAttr(attr);
            }
            if (atrrBeanArrayList != null && atrrBeanArrayList.size() > 0) {
                showAttrDialog(true);
            } else {
                addcart2buy(1);
            }
        }

    }

    private void addcart2buy(int id) {
        // Marks busy and shows the main progress bar before posting; getState's callback clears
        // both. id 1 means buy and 2 means add.
        iswork = true;
        pb_bar_main.setVisibility(View.VISIBLE);
        getState(id);
    }

    private void addcart2buy1(int id) {
        // Same as addcart2buy, but it shows the attribute dialog's progress bar, for requests
        // started from inside that dialog.
        iswork = true;
        if (pb_dialog != null) {
            pb_dialog.setVisibility(View.VISIBLE);
        }
        getState(id);
    }

    private void excuseFav() {
        // Ignored while another request runs. isfav 1 sends a delete, 0 sends an add, and -1 sends
        // only the state query, so a first tap before the state is known toggles nothing.
        if (!iswork) {
            iswork = true;
            pb_bar_main.setVisibility(View.VISIBLE);
            String temp = "1";
            if ("4".equals(type)) {
                temp = "2";
            }
            if (isfav == 1) {
                favoriteop("http://www.shop.example/mobile/new/favorite_mobile.jsp?" +
                        "action=delMyFavorite&id=" + proId + "&customerId=" + Utils.getCustomer(getApplicationContext()) + "&type=" + temp);
            } else if (isfav == 0) {
                favoriteop("http://www.shop.example/mobile/new/favorite_mobile.jsp?" +
                        "action=addMyFavorite&id=" + proId + "&customerId=" + Utils.getCustomer(getApplicationContext()) + "&type=" + temp);
            } else {
                favorite("http://www.shop.example/mobile/new/favorite_mobile.jsp?" +
                        "action=isMyFavorite&customerId=" + Utils.getCustomer(getApplicationContext()) + "&id=" + proId + "&type=" + temp);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Tab taps jump straight to a page without a smooth scroll; the underline still moves
        // through onPageSelected.
        int vid = v.getId();
        switch (vid) {
            case R.id.tv_detail_title:
                vp_commodity_main.setCurrentItem(1, false);
                break;
            case R.id.tv_evel_title:
                vp_commodity_main.setCurrentItem(2, false);
                break;
            case R.id.tv_goods_title:
                vp_commodity_main.setCurrentItem(0, false);
                break;
        }
        // Any tap routed here also closes the account dialog if one was built.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public static boolean isQQClientAvailable(Context context) {
        // Scans all installed packages for the QQ package name and returns on the first match; an
        // empty or null list gives false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Enables or disables every tab and bottom-bar control together; pager swiping is blocked when
     * flag is false and allowed when it is true.
     */
    public void setEnable(boolean flag) {
        tv_goods_title.setEnabled(flag);
        tv_detail_title.setEnabled(flag);
        tv_evel_title.setEnabled(flag);
        iv_goodsdetail_customer_service.setEnabled(flag);
        iv_goodsdetail_shop.setEnabled(flag);
        iv_goodsdetail_farvor.setEnabled(flag);
        btn_goodsdetail_add_shopcart.setEnabled(flag);
        btn_goodsdetail_buy_now.setEnabled(flag);
        vp_commodity_main.setNoScroll(!flag);
        iv_goodsdetail_more_layout.setEnabled(flag);
        rl_goodsdetail_shopcat.setEnabled(flag);
    }

    /**
     * Lets other code switch pages with the pager's default smooth scroll, unlike the tab taps.
     */
    public void setCurItem(int pos) {
        vp_commodity_main.setCurrentItem(pos);
    }

    private class CustomLazyFragmentPagerAdapter extends LazyFragmentPagerAdapter {
        private CustomLazyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the prebuilt fragment for each position instead of creating new ones, so page
         * count and order follow fragmentList.
         */
        @Override
        public Fragment getItem(ViewGroup container, int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    //判断 user_id是否收藏
    private void favorite(String httpUrl) {
        // A GET whose JSON becomes FavoriteInfo; IS_FAV "1" marks the icon selected and sets isfav
        // to 1, and any other value counts as not favorite (0). Success and error both clear the
        // busy flag and hide the progress bar, and an error leaves isfav unchanged.
        OkGo.get(httpUrl).execute(new JsonCommCallback<FavoriteInfo>() {
            @Override
            public void onSuccess(FavoriteInfo favoriteInfo, Call call, Response response) {
                String s = favoriteInfo.STATE;
                String is_fav = favoriteInfo.IS_FAV;
                if ("1".equals(is_fav)) {
                    iv_goodsdetail_farvor.setSelected(true);
                    isfav = 1;
                } else {
                    iv_goodsdetail_farvor.setSelected(false);
                    isfav = 0;
                }
                pb_bar_main.setVisibility(View.GONE);
                iswork = false;
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                pb_bar_main.setVisibility(View.GONE);
                iswork = false;
            }
        });

    }

    //添加或取消收藏
    private void favoriteop(String httpUrl) {
        // The add or delete request flips isfav and the icon only when the reply state is "0002";
        // any other state or an error leaves them unchanged, but always clears busy and the
        // progress bar.
        OkGo.get(httpUrl).execute(new JsonCommCallback<FavoriteInfo>() {
            @Override
            public void onSuccess(FavoriteInfo favoriteInfo, Call call, Response response) {
                String state = favoriteInfo.STATE;
                if ("0002".equals(state)) {
                    if (isfav == 1) {  //已收藏
                        isfav = 0;
                        iv_goodsdetail_farvor.setSelected(false);
                        ToastUtil.toastMsg(getApplicationContext(), "已取消收藏");
                    } else if (isfav == 0) {
                        isfav = 1;
                        iv_goodsdetail_farvor.setSelected(true);
                        ToastUtil.toastMsg(getApplicationContext(), "已收藏");
                    }
                }
                iswork = false;
                pb_bar_main.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                iswork = false;
                pb_bar_main.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Resumes the action that sent the user to login when the result code is 2: 76 repeats the
     * favorite tap, 60 re-runs buygo, and 78 continues the dialog's buy. For 78 a multi-attribute
     * product uses the cached price when isCur is set and otherwise fetches it first with tag 1.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 76 && resultCode == 2) {
            excuseFav();
        } else if (requestCode == 60 && resultCode == 2) {
            buygo();
        } else if (requestCode == 78 && resultCode == 2) {
            // Reads productInfo without a null check; request 78 is sent only from the dialog,
            // which opens only with a loaded product.
            String isMultiattr = productInfo.IS_MULTIATTR;
            if ("1".equals(isMultiattr)) {
                if (isCur) {
                    addcart2buy1(1);
                } else {
                    excuseAttrPrice(1);
                }
            } else {
                addcart2buy1(1);
            }
        }
    }

    /**
     * Builds a new attribute and quantity dialog each call, and nothing is built when productInfo
     * is null. isAttr false keeps the attribute area's space but hides it. A multi-attribute
     * product first shows its MULTI_ATTR_PRICE text until a full choice fixes one price.
     */
    public void showAttrDialog(boolean isAttr) {
        final ListDialog.Builder builder = new ListDialog.Builder(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_shop_attr, null);
        ImageView ivshopmain = (ImageView) view.findViewById(R.id.iv_shopmain);
        tv_price = (TextView) view.findViewById(R.id.tv_price);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        LinearLayout ll_content = (LinearLayout) view.findViewById(R.id.ll_content);
        final ImageButton imb_minus = (ImageButton) view.findViewById(R.id.imb_minus);
        final ImageButton imb_plus = (ImageButton) view.findViewById(R.id.imb_plus);
        final EditText et_num = (EditText) view.findViewById(R.id.et_num);
        ScrollView sv_head = (ScrollView) view.findViewById(R.id.sv_head);
        final Button btn_add = (Button) view.findViewById(R.id.btn_goodsdetail_add_shopcart);
        final Button btn_buy = (Button) view.findViewById(R.id.btn_goodsdetail_buy_now);
        pb_dialog = (ProgressBar) view.findViewById(R.id.pb_dialog);
        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_title_group);
        if (productInfo != null) {
            if (isAttr) {
                ll_content.setVisibility(View.VISIBLE);
            } else {
                ll_content.setVisibility(View.INVISIBLE);
            }
            String types = productInfo.TYPES;
            String price = getPriceString(productInfo, types);
            String pic = productInfo.PRODUCT_PIC;
            String is_multiattr = productInfo.IS_MULTIATTR;
            if ("1".equals(is_multiattr)) {
                String mul_price = productInfo.MULTI_ATTR_PRICE;
                tv_price.setText(mul_price);
            } else {
                tv_price.setText(price);
            }
            if (pic != null) {
                // A picture path starting with "/" is relative, so the shop host is prefixed
                // before Glide loads it.
                if (pic.startsWith("/")) {
                    pic = "http://www.shop.example" + pic;
                }
                Glide.with(this).load(pic).into(ivshopmain);
            }
            // A quantity of 0 or less from an earlier state is reset to 1, and the summary in the
            // info fragment is refreshed.
            if (checkNum <= 0) {
                checkNum = 1;
                setup();
            }
            if (checkNum == 1) {
                imb_minus.setEnabled(false);
            }
            et_num.setText(checkNum + "");
            imb_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty box counts as 0 and is reset to 1. Otherwise the value drops by one
                    // and minus is disabled on reaching 1; e.g. "3" becomes 2 with minus enabled,
                    // and "2" becomes 1 with minus disabled.
                    String curnum = et_num.getText().toString().trim();
                    int num = "".equals(curnum) ? 0 : Integer.valueOf(curnum);
                    if (num <= 1) {
                        imb_minus.setEnabled(false);
                        et_num.setText("1");
                        checkNum = 1;
                        setup();
                    } else {
                        int temp = num - 1;
                        if (temp == 1) {
                            imb_minus.setEnabled(false);
                        } else {
                            imb_minus.setEnabled(true);
                        }
                        et_num.setText(temp + "");
                        checkNum = temp;
                        setup();
                    }
                }
            });
            imb_plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty or 0 box jumps straight to 2, and any positive value goes up by
                    // one; e.g. "4" becomes 5. Minus is enabled in both cases since the result is
                    // at least 2.
                    String curnum = et_num.getText().toString().trim();
                    int num = "".equals(curnum) ? 0 : Integer.valueOf(curnum);
                    if (num <= 0) {
                        num = 2;
                        et_num.setText(num + "");
                        checkNum = num;
                        setup();
                        imb_minus.setEnabled(true);
                    } else {
                        if (num >= 1) {
                            imb_minus.setEnabled(true);
                        }
                        checkNum = num + 1;
                        imb_minus.setEnabled(true);
                        et_num.setText(checkNum + "");
                        setup();
                    }
                }
            });
            // A multi-attribute add needs every group chosen. When the last price reply showed the
            // choice out of stock, the tap stops quietly. A cached single price (isCur) adds at
            // once; otherwise excuseAttrPrice(2) fetches the price and adds only if one price
            // comes back.
            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn_add.setEnabled(false);
                    if (iswork) {
                        ToastUtil.toastMsg(getApplicationContext(), "网络忙,请稍后");
                        btn_add.setEnabled(true);
                    } else {
                        if (!Utils.ischeckConnection(getBaseContext())) {
                            ToastUtil.toastMsg(getApplicationContext(), "网络异常");
                            btn_add.setEnabled(true);
                        } else {
                            if (productInfo != null) {
                                String isMultiattr = productInfo.IS_MULTIATTR;
                                if ("1".equals(isMultiattr)) {
                                    int selecSize = selectedChildMap.size();
                                    // Compares choices against the group count; attrBeanArrayList
                                    // was set by the add or buy handler before this dialog opened.
                                    int allsize = attrBeanArrayList.size();
                                    if (selecSize == allsize) {
                                        if (isNo) {
                                            btn_add.setEnabled(true);
                                            return;
                                        }
                                        if (isCur) {
                                            addcart2buy1(2);
                                        } else {
                                            excuseAttrPrice(2);
                                        }
                                    } else {
                                        ToastUtil.toastMsg(getApplicationContext(), "请选择属性");
                                        btn_add.setEnabled(true);
                                        return;
                                    }
                                } else {
                                    addcart2buy1(2);
                                }
                            }
                            btn_add.setEnabled(true);
                        }
                    }
                }
            });
            // Buy in the dialog runs the same selection and stock checks as add, then checks
            // login; a logged-out user goes to login with code 78 and onActivityResult resumes
            // from there.
            btn_buy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    btn_buy.setEnabled(false);
                    if (iswork) {
                        ToastUtil.toastMsg(getApplicationContext(), "网络忙,请稍后");
                        btn_buy.setEnabled(true);
                    } else {
                        if (!Utils.ischeckConnection(getBaseContext())) {
                            ToastUtil.toastMsg(getApplicationContext(), "网络异常");
                            btn_buy.setEnabled(true);
                        } else {
                            if (productInfo != null) {
                                String isMultiattr = productInfo.IS_MULTIATTR;
                                if ("1".equals(isMultiattr)) {
                                    int selecSize = selectedChildMap.size();
                                    int allsize = attrBeanArrayList.size();
                                    if (selecSize == allsize) {
                                        if (isNo) {
                                            btn_buy.setEnabled(true);
                                            return;
                                        }
                                    } else {
                                        ToastUtil.toastMsg(getApplicationContext(), "请选择属性");
                                        btn_buy.setEnabled(true);
                                        return;
                                    }
                                }
                                boolean isload = Utils.isLoading(getApplicationContext());
                                if (!isload) {
                                    Intent i = new Intent(ProductDetailsActivity.this, LoginActivity.class);
                                    startActivityForResult(i, 78);
                                    btn_buy.setEnabled(true);
                                    return;
                                }
                                // After login the flow matches add, but with id or tag 1 so a
                                // successful cart post opens the order screen.
                                if ("1".equals(isMultiattr)) {
                                    if (isCur) {
                                        addcart2buy1(1);
                                    } else {
                                        excuseAttrPrice(1);
                                    }
                                } else {
                                    addcart2buy1(1);
                                }
                            }
                            btn_buy.setEnabled(true);
                        }
                    }
                }
            });
            // The dialog is shown before the attribute rows are built, so its content area fills
            // in right after it appears.
            final ListDialog dialogg = builder
                    .listDialog1(view);
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogg.dismiss();
                }
            });
            dialogg.show();
            if (isAttr) {
                if ("1".equals(is_multiattr)) {
                    showAttrFlowLayout(ll_content, attrBeanArrayList);
                } else {
                    showFlowLayout(ll_content, atrrBeanArrayList);
                }
            }
            // The dialog height is two thirds of the screen height stored in MyApplication; e.g.
            // 1920 gives 1280 pixels.
            int dh = MyApplication.height * 2 / 3;
            WindowManager.LayoutParams p = dialogg.getWindow().getAttributes();  // 获取对话框当前的参数值
            p.height = dh;
            dialogg.getWindow().setAttributes(p);
            dialogg.getWindow().setWindowAnimations(R.style.dialog_shop);
            // Scrolls the dialog header back to the top, since the view is freshly inflated but
            // content may have been added below it.
            sv_head.smoothScrollTo(0, 0);
        }
    }

    private void showFlowLayout(LinearLayout ll_content_attr, ArrayList<AtrrBean> atrrBeens) {
        // Builds one tag row per single-attribute group. A group whose name is in selectedMap
        // shows that option again; any other group highlights its first tag. That default
        // highlight does not write to selectedMap, and only a tap or a matched earlier choice
        // does.
        if (ll_content_attr != null && atrrBeens != null) {
            ll_content_attr.removeAllViews();
            int size = atrrBeens.size();
            for (int i = 0; i < size; i++) {
                final AtrrBean atrrBean = atrrBeens.get(i);
                final String attrName = atrrBean.NAME;
                View convertView = LayoutInflater.from(this).inflate(R.layout.layout_attr_shop_item, null);
                final TagFlowLayout tagFlowLayouts = (TagFlowLayout) convertView.findViewById(R.id.id_flowlayout);
                TextView tv_cluster_color_name = (TextView) convertView.findViewById(R.id.tv_cluster_color_name);
                tv_cluster_color_name.setText(attrName);
                final ArrayList<MulAttrBean> mulAttrBeens = atrrBean.VALUE;
                MulAttrBean mbean = null;
                if (selectedMap != null) {
                    mbean = selectedMap.get(attrName);
                }
                // A one-element array so the anonymous adapter can report the matched index; it is
                // read right after setAdapter, when the tag views have been built.
                final int[] pos = {-1};
                final MulAttrBean finalMbean = mbean;
                TagAdapter adapter = new TagAdapter<MulAttrBean>(mulAttrBeens) {
                    // Makes sure only the first option whose name matches the earlier choice is
                    // recorded, even if names repeat.
                    boolean isflag = true;

                    @Override
                    public View getView(FlowLayout parent, int position, MulAttrBean mulAttrBean) {
                        TextView tv = (TextView) LayoutInflater.from(ProductDetailsActivity.this).inflate(R.layout.tv, tagFlowLayouts, false);
                        String mulattrname = mulAttrBean.NAME;
                        tv.setText(mulattrname);
                        if (finalMbean != null && isflag) {
                            if (mulattrname.equals(finalMbean.NAME)) {
                                pos[0] = position;
                                selectedMap.put(attrName, mulAttrBean);
                                isflag = false;
                            }
                        }
                        return tv;
                    }
                };
                tagFlowLayouts.setAdapter(adapter);
                int p = pos[0];
                if (p >= 0 && p < mulAttrBeens.size()) {
                    HashSet<Integer> set = new HashSet<Integer>();
                    set.add(p);
                    tagFlowLayouts.getAdapter().setSelectedList(set);
                } else {
                    HashSet<Integer> set = new HashSet<Integer>();
                    set.add(0);
                    tagFlowLayouts.getAdapter().setSelectedList(set);
                }

                tagFlowLayouts.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public synchronized boolean onTagClick(View view, int position, FlowLayout parent) {
                        // A tap stores that option for the group, rebuilds checkAttr, refreshes
                        // the summary and moves the highlight to the tapped tag alone.
                        HashSet<Integer> set = new HashSet<>();
                        set.add(position);
                        selectedMap.put(attrName, mulAttrBeens.get(position));
                        checkAttr = updir(selectedMap);
                        setup();
                        tagFlowLayouts.getAdapter().setSelectedList(set);
                        return false;
                    }
                });
                ll_content_attr.addView(convertView);
            }
        }
    }

    /**
     * 多属性
     *
     * @param attrBeens
     */
    private void showAttrFlowLayout(LinearLayout ll_content_attr, ArrayList<AttrBean> attrBeens) {
        // Builds one tag row per multi-attribute group, allowing at most one choice per group, and
        // restores earlier choices from selectedChildMap without adding any default selection.
        if (ll_content_attr != null && attrBeens != null) {
            ll_content_attr.removeAllViews();
            int size = attrBeens.size();
            for (int i = 0; i < size; i++) {
                final AttrBean atrrBean = attrBeens.get(i);
                final String attrName = atrrBean.ANAME;
                View convertView = LayoutInflater.from(this).inflate(R.layout.layout_attr_shop_item1, null);
                final TagFlowLayout tagFlowLayouts = (TagFlowLayout) convertView.findViewById(R.id.id_flowlayout_one);
                TextView tv_cluster_color_name = (TextView) convertView.findViewById(R.id.tv_cluster_color_name);
                tv_cluster_color_name.setText(attrName);
                final ArrayList<String> mulAttrBeens = atrrBean.MESSAGE;
                String mbean = null;

                if (selectedChildMap != null && selectedChildMap.size() > 0) {
                    mbean = selectedChildMap.get(attrName);
                }
                final int[] pos = {-1};
                final String finalMbean = mbean;
                tagFlowLayouts.setMaxSelectCount(1);
                TagAdapter adapter = new TagAdapter<String>(mulAttrBeens) {
                    boolean isflag = true;

                    @Override
                    public View getView(FlowLayout parent, int position, String mulAttrBean) {
                        TextView tv = (TextView) LayoutInflater.from(ProductDetailsActivity.this).inflate(R.layout.tv, tagFlowLayouts, false);
                        String mulattrname = mulAttrBean;
                        tv.setText(mulattrname);
                        if (finalMbean != null && isflag) {
                            if (mulattrname.equals(finalMbean)) {
                                pos[0] = position;
                                selectedChildMap.put(attrName, mulAttrBean);
                                isflag = false;
                            }
                        }
                        return tv;
                    }
                };
                tagFlowLayouts.setAdapter(adapter);
                int p = pos[0];
                if (p >= 0 && p < mulAttrBeens.size()) {
                    HashSet<Integer> set = new HashSet<Integer>();
                    set.add(p);
                    tagFlowLayouts.getAdapter().setSelectedList(set);
                }

                tagFlowLayouts.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                    @Override
                    public synchronized boolean onTagClick(View view, int position, FlowLayout parent) {
                        // The tag view's checked state tells whether the tap selected or cleared
                        // the option. With two groups, picking a color gives 1 of 2, so any
                        // pending price request is cancelled and the range price shown; picking a
                        // size then gives 2 of 2 and fetches the exact price.
                        TagView child = (TagView) view.getParent();
                        boolean ischeck = child.isChecked();
                        if (ischeck) {
                            selectedChildMap.put(attrName, mulAttrBeens.get(position));
                            int selecteSize = selectedChildMap.size();
                            if (selecteSize == size) {
                                excuseAttrPrice(0);
                            } else {
                                OkGo.getInstance().cancelTag("ProductDetailsActivity_getAttrPrice");
                                if (tv_price != null) {
                                    tv_price.setText(productInfo.MULTI_ATTR_PRICE);
                                }
                            }
                        } else {
                            // Clearing an option removes its group from the choices, cancels any
                            // pending price request and restores the range price.
                            OkGo.getInstance().cancelTag("ProductDetailsActivity_getAttrPrice");
                            selectedChildMap.remove(attrName);
                            if (tv_price != null) {
                                tv_price.setText(productInfo.MULTI_ATTR_PRICE);
                            }
                        }
                        return false;
                    }
                });
                ll_content_attr.addView(convertView);
            }
            // A dialog reopened with every group already chosen shows the cached result, "缺货" or
            // the resolved price, when isCur is set, and otherwise requests the price again with
            // tag 0.
            int selesize = selectedChildMap.size();
            if (selesize == size) {
                if (isCur) {
                    if (isNo) {
                        if (tv_price != null) {
                            tv_price.setText("缺货");
                        }
                        return;
                    } else {
                        String price;
                        String types = productInfo.TYPES;
                        // Price text depends on TYPES: "1" is cash plus e券, "4" cash plus e点, "0"
                        // cash alone, anything else e券 alone; e.g. curPrice 12.5, curDyb 3.0,
                        // types "1" gives "￥12.5+3.0e券".
                        if ("1".equals(types)) {
                            price = "￥" + curPrice + "+" + curDyb + "e券";
                        } else if ("4".equals(types)) {
                            price = "￥" + curPrice + "+" + curDyb + "e点";
                        } else if ("0".equals(types)) {
                            price = "￥" + curPrice;
                        } else {
                            price = curDyb + "e券";
                        }
                        if (tv_price != null) {
                            tv_price.setText(price);
                        }
                    }
                } else {
                    excuseAttrPrice(0);
                }
            }
        }
    }

    /**
     * 多属性获取价格
     */
    private void excuseAttrPrice(int tag) {
        // Starts a price lookup for the current multi-attribute choice. The stale isCur and isNo
        // flags are cleared so an older result is not reused, and any pending lookup is cancelled
        // by its OkGo tag so only the latest reply arrives. iswork stays true until getAttrPrice
        // or getState clears it.
        if (pb_dialog != null) {
            pb_dialog.setVisibility(View.VISIBLE);
        }
        iswork = false;
        isCur = false;
        isNo = false;
        OkGo.getInstance().cancelTag("ProductDetailsActivity_getAttrPrice");
        String sb = ShopAttrUtils.getStringBuffer(selectedChildMap);
        iswork = true;
        getAttrPrice(sb, tag);
    }

    private String getPriceString(ProductInfo info, String types) {
        // Formats the product's base price by TYPES: "0" uses PRODUCT_PRICE, "1" and "4" use
        // REALPAY plus PV with e券 or e点, and any other type uses A_PRICE in e券; e.g. REALPAY "20",
        // PV "5", type "4" gives "￥20+5e点".
        String price;
        if ("0".equals(types)) {
            price = "￥" + info.PRODUCT_PRICE;
        } else if ("1".equals(types)) {
            price = "￥" + info.REALPAY + "+" + info.PV + "e券";
        } else if ("4".equals(types)) {
            price = "￥" + info.REALPAY + "+" + info.PV + "e点";
        } else {
            price = info.A_PRICE + "e券";
        }
        return price;
    }

    /**
     * 拼接属性
     *
     * @param selectedMap
     * @return
     */
    public String updir(Map<String, MulAttrBean> selectedMap) {
        // Joins the NAME of each chosen value with commas in the map's order and drops the
        // trailing comma; e.g. {color → red, size → L} gives "red,L", and a null or empty map
        // gives an empty result.
        String temp = "";
        if (selectedMap != null && selectedMap.size() > 0) {
            StringBuffer sb = new StringBuffer();
            Set<Map.Entry<String, MulAttrBean>> set = selectedMap.entrySet();
            for (Map.Entry<String, MulAttrBean> entry : set) {
                MulAttrBean bean = entry.getValue();
                sb.append(bean.NAME).append(",");
            }
            String sbstr = sb.toString();
            if (sbstr.endsWith(",")) {
                sbstr = sbstr.substring(0, sbstr.length() - 1);
            }
            temp = sbstr;
        }
        return temp;
    }

    private synchronized void setup() {
        // Pushes the selection summary to the info fragment: checkAttr "red,L" with checkNum 2
        // gives "red,L,2件", and a blank checkAttr gives just "2件".
        if (checkAttr == null || "".equals(checkAttr.trim())) {
            goodsInfoFragment.upData(checkNum + "件");
        } else {
            goodsInfoFragment.upData(checkAttr + "," + checkNum + "件");
        }
    }

    public void getState(final int id) {
        // Builds item_attr from the current choices: a multi-attribute product uses
        // selectedChildMap sorted by key; a single-attribute product with a non-blank ATTR uses
        // selectedMap sorted by key; any other product sends an empty value.
        String attr = productInfo.ATTR;
        String is_multiattr = productInfo.IS_MULTIATTR;
        if ("1".equals(is_multiattr)) {
            Map<String, String> maps = ShopAttrUtils.sortsByKey(selectedChildMap);
            attr = ShopAttrUtils.getStringBuffer(maps);
        } else {
            if (attr == null || "".equals(attr.trim())) {
                attr = "";
            } else {
                Map<String, MulAttrBean> maps = ShopAttrUtils.sortByKey(selectedMap);
                attr = ShopAttrUtils.getCheckAttr(maps);
            }
        }
        // cartInfo is filled before the post because the success callback reads its fields to open
        // the order screen or update the local cart.
        setCartInfo(attr);
        // Form body with product id, quantity, product types and the attribute text, posted as
        // form-encoded gb2312.
        String content = "product_id=" + productInfo.PRODUCT_ID + "&num=" + checkNum + "&types=" + productInfo.TYPES + "&item_attr=" + attr;
        OkGo.post("http://www.shop.example/mobile/cart_insert_mobile.jsp")
                .requestBody(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=gb2312"), content))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // The reply body is a bare state code, trimmed before comparison: 0179,
                        // 0180 and 0181 show their toasts, 0002 completes the action, and any
                        // other code shows nothing.
                        String state = ("" + s).trim();
                        if ("0179".equals(state)) {
                            Toast.makeText(getBaseContext(), "请输入正确的数量", Toast.LENGTH_SHORT).show();
                        } else if ("0180".equals(state)) {
                            Toast.makeText(getBaseContext(), "此商品暂时缺货", Toast.LENGTH_SHORT).show();
                        } else if ("0181".equals(state)) {
                            Toast.makeText(getBaseContext(), "请选择属性", Toast.LENGTH_SHORT).show();
                        } else if ("0002".equals(state)) {
                            // id 1 opens the order screen with the cart record and the product's
                            // CTL value; id 2 merges the item into the local cart.
                            if (id == 1) {//buy
                                String ctl = productInfo.CTL;
                                Intent intent = new Intent(ProductDetailsActivity.this, ShopOrderActivity.class);
                                intent.putExtra("cartinfo", cartInfo);
                                intent.putExtra("ctl", ctl);
                                startActivity(intent);
                            } else {//add
                                String attr = cartInfo.attr;
                                String proid = cartInfo.pro_id;
                                String num = cartInfo.num;
                                String type = cartInfo.pro_types;
                                // queryOne looks up the same product, attribute text and type,
                                // returning the row id and its stored quantity; a negative id
                                // means no such row, so a new one is inserted.
                                int[] inn = cm.queryOne(proid, attr, type);
                                int id = inn[0];
                                int inn1 = inn[1];
                                if (id < 0) {
                                    if (cm.insert(cartInfo) > 0) {
                                        Toast.makeText(getBaseContext(), "添加成功", Toast.LENGTH_SHORT).show();
                                        getCartNum();
                                    } else {
                                        Toast.makeText(getBaseContext(), "添加失败,请重试", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    // An existing row gets the quantities added together; e.g. 3
                                    // already stored plus num "2" saves "5".
                                    int inn2 = inn1;
                                    Integer integer=Integer.valueOf(num);
                                    inn2 += integer;
                                    String allnum = inn2 + "";
                                    cm.updata(id, allnum);
                                    Toast.makeText(getBaseContext(), "添加成功", Toast.LENGTH_SHORT).show();
                                    getCartNum();
                                }
                            }
                        }
                        // Whatever the state code, a reply clears the busy flag and hides both
                        // progress bars so the buttons work again.
                        iswork = false;
                        pb_bar_main.setVisibility(View.GONE);
                        if (pb_dialog != null) {
                            pb_dialog.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Failure also clears busy and the progress bars; the toast depends on the
                        // HTTP status: none at all, 4xx, 5xx or any other code.
                        super.onError(call, response, e);
                        iswork = false;
                        pb_bar_main.setVisibility(View.GONE);
                        if (pb_dialog != null) {
                            pb_dialog.setVisibility(View.GONE);
                        }
                        if (response == null) {
                            ToastUtil.toastMsg(getApplicationContext(), "网络连接异常");
                        } else {
                            int code = response.code();
                            if (code >= 400 && code < 500) {
                                ToastUtil.toastMsg(getApplicationContext(), "地址错误");
                            } else if (code >= 500) {
                                ToastUtil.toastMsg(getApplicationContext(), "服务异常");
                            } else {
                                ToastUtil.toastMsg(getApplicationContext(), "网络异常");
                            }
                        }
                    }
                });
    }

    private void setCartInfo(String checkAttr) {
        // Copies the product's identity, shop, location, picture and price into the shared cart
        // record. Numeric price parts are parsed by TYPES: "0" sets price, "1" sets price and dyb,
        // "4" sets price and dybe, anything else sets dyb.
        if (cartInfo == null) {
            cartInfo = new CartGInfo();
        }
        cartInfo.num = checkNum + "";
        cartInfo.pro_id = productInfo.PRODUCT_ID;
        cartInfo.pro_types = productInfo.TYPES;
        cartInfo.pro_name = productInfo.NAME;
        cartInfo.total_ebi = productInfo.TOTALEBI;
        cartInfo.ctl = productInfo.CTL;
        cartInfo.attr = checkAttr;
        cartInfo.shopid = productInfo.SHOP_ID;
        cartInfo.shopname = productInfo.SHOP_TITLE;
        cartInfo.isChoosed = true;
        ShopInfo shopInfo = productInfo.SHOP_CUS_INFO;
        if (shopInfo != null) {
            cartInfo.shop_ddid = shopInfo.DUODUO_ID;
            cartInfo.isshopdyb = shopInfo.IS_DYB;
        }
        cartInfo.city = productInfo.CITY;
        cartInfo.province = productInfo.PROVINCE;
        cartInfo.address = productInfo.ADDRESS;
        String pic = productInfo.PRODUCT_PIC;
        if (pic != null && pic.startsWith("/")) {
            pic = "http://www.shop.example" + pic;
        }
        cartInfo.picurl = pic;
        String price;
        if ("0".equals(productInfo.TYPES)) {
            price = "￥" + productInfo.PRODUCT_PRICE;
            // A value that is not a number is ignored and leaves the field as it was; the record
            // is reused, so fields not written for this type also keep their earlier values.
            try {
                cartInfo.price = Double.valueOf(productInfo.PRODUCT_PRICE);
            } catch (Exception ex) {

            }

        } else if ("1".equals(productInfo.TYPES)) {
            price = "￥" + productInfo.REALPAY + "+" + productInfo.PV + "e券";
            try {
                cartInfo.price = Double.valueOf(productInfo.REALPAY);
            } catch (Exception ex) {

            }
            try {
                cartInfo.dyb = Double.valueOf(productInfo.PV);
            } catch (Exception e) {

            }
        } else if ("4".equals(productInfo.TYPES)) {
            price = "￥" + productInfo.REALPAY + "+" + productInfo.PV + "e点";
            try {
                cartInfo.price = Double.valueOf(productInfo.REALPAY);
            } catch (Exception ex) {

            }
            try {
                cartInfo.dybe = Double.valueOf(productInfo.PV);
            } catch (Exception e) {

            }
        } else {
            price = productInfo.A_PRICE + "e券";
            try {
                cartInfo.dyb = Double.valueOf(productInfo.A_PRICE);
            } catch (Exception ex) {

            }
        }
        // pro_price holds the same display text that getPriceString would build for the product's
        // base price.
        cartInfo.pro_price = price;
    }

    public void setshare() {
        // Builds the share text as product name, shop name in 【】 and the product page link. When
        // the user's code from Utils.getdym is present and not "0", an invite suffix with that
        // code is added. The same title, text, link and picture go to each ShareUtils helper, and
        // the last two receive only the text.
        String titleName = productInfo.NAME;
        String shopName = productInfo.SHOP_TITLE;
        String pid = productInfo.PRODUCT_ID;
        String pic = productInfo.PRODUCT_PIC;
        String urlPath = "http://m.shop.example/productBrief/" + pid + "/";
        String content = titleName + "【" + shopName + "】|" + urlPath;
        String duoduoId = Utils.getdym(getApplicationContext());
        if (duoduoId != null && !"0".equals(duoduoId)) {
            content += ".tjm" + duoduoId + "|注册邀请码(介绍人多赢码)：" + duoduoId;
        }
        if (pic != null && pic.startsWith("/")) {
            pic = "http://www.shop.example" + pic;
        }
        final String picUrl = pic;
        ShareUtils.WXFX(mController, this, titleName, content, urlPath, picUrl);
        ShareUtils.WXFXQ(mController, this, titleName, content, urlPath, picUrl);
        ShareUtils.QQFX(mController, this, titleName, content, urlPath, picUrl);
        ShareUtils.QQQFX(mController, this, titleName, content, urlPath, picUrl);
        ShareUtils.TXWB(mController, this, titleName, content, picUrl);
        ShareUtils.XLWB(mController, this, titleName, content, picUrl);
        ShareUtils.SMSFX(mController, content);
        ShareUtils.EMAILFX(mController, content);
    }

    /**
     * 多属性获取商品类型,价格,缺货信息
     *
     * @param tag 0 只刷新价格, 1 购买, 2 加入购物车
     */
    private synchronized void getAttrPrice(String attrs, final int tag) {
        // Asks the server which items match the chosen attribute string; the OkGo tag lets later
        // selections cancel this request before its reply arrives.
        String content = "action=getAttr&id=" + productInfo.PRODUCT_ID + "&attrStr=" + attrs;
        OkGo.post("http://www.shop.example/product/getAttr.jsp")
                .requestBody(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=gb2312"), content))
                .tag("ProductDetailsActivity_getAttrPrice")
                .execute(new JsonCommCallback<AttrPrice>() {
                    @Override
                    public void onSuccess(AttrPrice attrPrice, Call call, Response response) {
                        String state = attrPrice.STATE;
                        // Only state "002" counts as success here; any other state shows the
                        // server's MESSAGE in a toast.
                        if ("002".equals(state)) {
                            double min_vip_price = attrPrice.Min_VIP_PRICE;
                            double max_vip_price = attrPrice.Max_VIP_PRICE;
                            String min_types = attrPrice.Min_TYPES + "";
                            String max_types = attrPrice.Max_TYPES;
                            double min_lpq_e = attrPrice.Min_LPQ_E;
                            double max_cash = attrPrice.Max_CASH;
                            double min_cash = attrPrice.Min_CASH;
                            double max_lpq_e = attrPrice.Max_LPQ_E;
                            ArrayList<String> attrsStr = attrPrice.attrsStr;
                            // An empty attrsStr list means no item matches, so the choice is
                            // marked out of stock: isNo and isCur are both set, so add and buy
                            // stop quietly until the selection changes.
                            if (attrsStr != null && attrsStr.size() > 0) {
                                String price = "";
                                // Equal min and max VIP prices with equal types give one definite
                                // price: it is cached in curPrice and curDyb, isCur is set, and a
                                // tag 1 or 2 continues straight to buy or add with iswork still
                                // true until getState replies.
                                if (min_vip_price == max_vip_price) {
                                    if (min_types.equals(max_types)) {
                                        isCur = true;
                                        isNo = false;
                                        if ("1".equals(min_types)) {
                                            price = "￥" + min_cash + "+" + min_lpq_e + "e券";
                                            curPrice = min_cash;
                                            curDyb = min_lpq_e;
                                        } else if ("4".equals(min_types)) {
                                            price = "￥" + min_cash + "+" + min_lpq_e + "e点";
                                            curPrice = min_cash;
                                            curDyb = min_lpq_e;
                                        } else if ("0".equals(min_types)) {
                                            price = "￥" + min_vip_price;
                                            curPrice = min_vip_price;
                                            curDyb = 0.0;
                                        } else {
                                            price = min_lpq_e + "e券";
                                            curPrice = 0.0;
                                            curDyb = min_lpq_e;
                                        }
                                        if (tag == 2) {//add
                                            addcart2buy1(2);
                                        } else if (tag == 1) {
                                            addcart2buy1(1);
                                        }
                                    } else {
                                        // Same price but different types still shows a range and
                                        // leaves isCur false, so the next add or buy asks again;
                                        // e.g. a type "0" price of 10 and a type "1" price of 10
                                        // with 2 e券 gives "￥10.0-￥10.0+2.0e券".
                                        String price1, price2;
                                        if ("1".equals(min_types)) {
                                            price1 = "￥" + min_cash + "+" + min_lpq_e + "e券";
                                        } else if ("4".equals(min_types)) {
                                            price1 = "￥" + min_cash + "+" + min_lpq_e + "e点";
                                        } else if ("0".equals(min_types)) {
                                            price1 = "￥" + min_vip_price;
                                        } else {
                                            price1 = min_lpq_e + "e券";
                                        }
                                        if ("1".equals(max_types)) {
                                            price2 = "￥" + max_cash + "+" + max_lpq_e + "e券";
                                        } else if ("4".equals(max_types)) {
                                            price2 = "￥" + max_cash + "+" + max_lpq_e + "e点";
                                        } else if ("0".equals(max_types)) {
                                            price2 = "￥" + max_vip_price;
                                        } else {
                                            price2 = max_lpq_e + "e券";
                                        }
                                        price = price1 + "-" + price2;
                                        // With a range no cart request follows, so a user-started
                                        // lookup ends here and clears the busy flag and the dialog
                                        // progress bar.
                                        if (tag >= 1) {
                                            iswork = false;
                                            if (pb_dialog != null) {
                                                pb_dialog.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                } else {
                                    // Different min and max prices always give a range; e.g. type
                                    // "0" with 10 and 15 gives "￥10.0-￥15.0".
                                    String price1, price2;
                                    if ("1".equals(min_types)) {
                                        price1 = "￥" + min_cash + "+" + min_lpq_e + "e券";
                                    } else if ("4".equals(min_types)) {
                                        price1 = "￥" + min_cash + "+" + min_lpq_e + "e点";
                                    } else if ("0".equals(min_types)) {
                                        price1 = "￥" + min_vip_price;
                                    } else {
                                        price1 = min_lpq_e + "e券";
                                    }
                                    if ("1".equals(max_types)) {
                                        price2 = "￥" + max_cash + "+" + max_lpq_e + "e券";
                                    } else if ("4".equals(max_types)) {
                                        price2 = "￥" + max_cash + "+" + max_lpq_e + "e点";
                                    } else if ("0".equals(max_types)) {
                                        price2 = "￥" + max_vip_price;
                                    } else {
                                        price2 = max_lpq_e + "e券";
                                    }
                                    price = price1 + "-" + price2;
                                    if (tag >= 1) {
                                        iswork = false;
                                        if (pb_dialog != null) {
                                            pb_dialog.setVisibility(View.GONE);
                                        }
                                    }
                                }
                                if (tv_price != null) {
                                    tv_price.setText(price);
                                }
                            } else {
                                isNo = true;
                                isCur = true;
                                if (tv_price != null) {
                                    tv_price.setText("缺货");
                                }
                                iswork = false;
                                if (pb_dialog != null) {
                                    pb_dialog.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            ToastUtil.toastMsg(getApplicationContext(), attrPrice.MESSAGE);
                            if (tag >= 1) {
                                iswork = false;
                                if (pb_dialog != null) {
                                    pb_dialog.setVisibility(View.GONE);
                                }
                            }
                        }
                        // A price-only refresh (tag 0) always ends busy here, whatever the reply
                        // contained.
                        if (tag < 1) {
                            iswork = false;
                            if (pb_dialog != null) {
                                pb_dialog.setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // A failed lookup always clears busy, but only user-started lookups (tag 1
                        // or 2) show the network toast; a cancelled refresh stays silent.
                        super.onError(call, response, e);
                        iswork = false;
                        if (pb_dialog != null) {
                            pb_dialog.setVisibility(View.GONE);
                        }
                        if (tag >= 1) {
                            ToastUtil.toastMsg(getApplicationContext(), "网络异常");
                        }
                    }
                });
    }
}
