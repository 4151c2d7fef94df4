/*
 * Shows the first page of a product detail screen. It loads one product over HTTP and fills in the
 * title, price, shop row, image banner and attribute summary, and it loads a short preview of
 * buyer comments. It also hosts a sliding panel that adds a web fragment holding the product's
 * HTML description. onAttach stores the host ProductDetailsActivity, and onCreateView uses its
 * proId and type to start two independent requests. On success, setUIData writes results back into
 * the host's public fields and builds webStr. The slide panel stays disabled until setUIData has
 * run, so opening it through onStatucChanged and setDetailData finds the description ready.
 */
package com.dd369.doying.activity.shopdir;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dd369.doying.activity.ShopProductListActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.bsj.liren.BsjIndexActivity;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.domain.ProductInfo;
import com.dd369.doying.domain.ProductListInfo;
import com.dd369.doying.domain.RatedInfo;
import com.dd369.doying.domain.RatedList;
import com.dd369.doying.domain.ShopInfo;
import com.dd369.doying.imageloader.GlideImageLoader1;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.LazyFragmentPagerAdapter;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.ui.MyListView;
import com.dd369.doying.ui.SlideDetailsLayout;
import com.dd369.doying.utils.ShopAttrUtils;
import com.dd369.doying.utils.WebViewUtils;
import com.example.doying.R;
import com.lzy.okgo.OkGo;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 主要语句解析：
 * 1.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
 * 其中FragmentTransaction（顾名思义：碎片事务handle）
 * 初始化其值：由Fragment管理者在开启事务。
 * 2.fragmentTransaction.add(R.id.fl_content, goodsInfoWebFragment)
 * 其中
 * 参数1：定义布局。
 * 参数2：需要添加的Fragment对象
 */
public class GoodsInfoFragment extends Fragment implements View.OnClickListener, LazyFragmentPagerAdapter.Laziable, SlideDetailsLayout.OnSlideDetailsListener {
    /**
     * Created on the first panel open and then reused. It stays null until then, which is why the
     * close branch of onStatucChanged checks it before calling setToTop.
     */
    public GoodsInfoWebFragment goodsInfoWebFragment  ;
    public SlideDetailsLayout sv_switch; //下拉
    public ScrollView sv_goods_info;     // 上拉
    public FloatingActionButton fab_up_slide  ;
    public LinearLayout ll_pull_up  ;
    public LinearLayout ll_goods_info  ;
    public LinearLayout ll_comment  ;
    public LinearLayout ll_rate_root  ;
    public TextView pro_price_dis_text;
    private LinearLayout ll_show_dt  ;
    ImageView iv_pic  ;
    TextView tv_main_dir  ;
    public Banner vp_item_goods_img  ;
    //title
    public  TextView tv_goods_title  ;
    public TextView tv_new_price  ;
    public TextView tv_old_price  ;
    //商家
    public TextView tv_shop_name  ;
    public TextView tv_shop_address  ;
    public TextView tv_current_goods  ;
    private LinearLayout ll_current_goods  ;

    //view
    private ProgressBar pb_bar  ;
    private LinearLayout ll_shop_info  ;
    private TextView tv_sj_server  ;

    // data
    private ProductInfo bean;

    public boolean isload;
    private FragmentManager fragmentManager;

    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    /**
     * HTML description built by getWebStr from the product intro. It stays the empty string until
     * a product response has been applied.
     */
    private String webStr = "";
    private String httpUrl = "";
    /**
     * Host screen, set in onAttach. This class reads and writes many of its public fields (proId,
     * type, productInfo, selectedMap and others), so the host and this fragment share that state.
     */
    public ProductDetailsActivity activity;
    private TextView tv_raditstar;
    private MyListView mlv_radit;
    private TextView tv_raditempty;
    private TextView tv_raditnum;
    private View view_hideshow;
    private LinearLayout ll_radit_conn;

    /**
     * The cast throws ClassCastException if the fragment is attached to any other activity.
     * onCreateView depends on this field being set here first.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (ProductDetailsActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_ attributes on the layout's root element
        // are not applied by the inflater.
        View view = inflater.inflate(R.layout.fragment_goods_info, null);

        initView(view);
        initListener();

        // Product request URL. When the host's type is "4", a matching type parameter is appended.
        httpUrl = "http://www.shop.example/dd369mobile/product_mobile.jsp?product_id=" + activity.proId;
        if ("4".equals(activity.type)) {
            httpUrl = httpUrl + "&type=4";
        }
        // The progress bar is hidden again in both the success and error callbacks of getData.
        pb_bar.setVisibility(View.VISIBLE);
        // The product request and the comment request run independently, and their responses may
        // arrive in either order.
        getData(httpUrl);
        getRateData();
        return view;
    }


    /**
     * Binds the views and sets the starting state. The pull-up bar and detail hint are hidden, and
     * the sliding layout is disabled, so the description panel cannot open before product data has
     * arrived. The scroll-to-top button is hidden until the panel opens.
     */
    private void initView(View view) {
        vp_item_goods_img = view.findViewById(R.id. banner_shopdir);
        tv_goods_title = view.findViewById(R.id.tv_goods_title);
        ll_rate_root = view.findViewById(R.id.ll_rate_root);
        fab_up_slide = view.findViewById(R.id.fab_up_slide);
        sv_switch = view.findViewById(R.id.sv_switch);
        sv_goods_info = view.findViewById(R.id.sv_goods_info);
        ll_pull_up = view.findViewById(R.id.ll_pull_up);
        ll_goods_info = view.findViewById(R.id.ll_goods_info);
        iv_pic = view.findViewById(R.id.iv_pic);
        tv_main_dir = view.findViewById(R.id.tv_main_dir);
        tv_new_price = view.findViewById(R.id.tv_new_price);
        tv_old_price = view.findViewById(R.id.tv_old_price);
        pro_price_dis_text=view.findViewById(R.id.pro_price_dis_text);
        tv_shop_name = view.findViewById(R.id.tv_shop_name);
        tv_shop_address = view.findViewById(R.id.tv_shop_address);
        tv_current_goods = view.findViewById(R.id.tv_current_goods);
        ll_comment = view.findViewById(R.id.ll_comment);
        ll_show_dt = view.findViewById(R.id.ll_show_dt);
        tv_sj_server = view.findViewById(R.id.tv_sj_server);
        ll_shop_info = view.findViewById(R.id.ll_shop_info);
        ll_current_goods = view.findViewById(R.id.ll_current_goods);
        tv_raditnum = view.findViewById(R.id.tv_raditnum);
        tv_raditempty = view.findViewById(R.id.tv_raditempty);
        ll_radit_conn = view.findViewById(R.id.ll_radit_conn);
        tv_raditstar = view.findViewById(R.id.tv_raditstar);
        mlv_radit = view.findViewById(R.id.mlv_radit);
        view_hideshow = view.findViewById(R.id.view_hideshow);

        sv_goods_info.setSmoothScrollingEnabled(false);

        ll_pull_up.setVisibility(View.GONE);
        ll_show_dt.setVisibility(View.GONE);

        // Turned back on only by setEnable, which setUIData calls after webStr is built.
        sv_switch.setEnabled(false);
        ll_pull_up.setEnabled(false);

        pb_bar = (ProgressBar) view.findViewById(R.id.pb_bar);
        fab_up_slide.hide();
        tv_sj_server.setVisibility(View.GONE);

        // The banner fills the width, and its height is taken from MyApplication.width instead of
        // from the images.
        vp_item_goods_img.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyApplication.width));
    }

    private void initListener() {
        fab_up_slide.setOnClickListener(this);
        ll_pull_up.setOnClickListener(this);
        sv_switch.setOnSlideDetailsListener(this);
    }


    @Override
    public void onClick(View v) {
        int vid = v.getId();
        switch (vid) {
            case R.id.fab_up_slide:
                //滑动到顶部
                sv_goods_info.smoothScrollTo(0, 0);
                sv_switch.smoothClose(true);
                break;
            case R.id.ll_pull_up:
                //下拉图文详情
                sv_switch.smoothOpen(true);
                break;
        }
    }

    @Override
    public void onStatucChanged(SlideDetailsLayout.Status status) {
        if (status == SlideDetailsLayout.Status.OPEN) {
            fab_up_slide.show();
            activity.vp_commodity_main.setNoScroll(true);
            activity.tv_name_title.setVisibility(View.VISIBLE);
            activity.ll_goodsdetail_tab_three.setVisibility(View.GONE);
            // Runs on every open. setDetailData checks whether the fragment is already attached,
            // so repeated opens do not add it twice.
            setDetailData();
            tv_main_dir.setText("下拉查看商品详情");
            iv_pic.setImageResource(R.drawable.ic_city_area_down);
        } else {
            fab_up_slide.hide();
            activity.vp_commodity_main.setNoScroll(false);
            activity.tv_name_title.setVisibility(View.GONE);
            activity.ll_goodsdetail_tab_three.setVisibility(View.VISIBLE);
            iv_pic.setImageResource(R.drawable.ic_city_area_up);
            tv_main_dir.setText("上拉查看图文详情");
            if (goodsInfoWebFragment != null) {
                goodsInfoWebFragment.setToTop();
            }
        }
    }

    /**
     * 对ViewPage中的webFragment的内容详情再操作
     */
    public synchronized void setDetailData() {
        if (goodsInfoWebFragment == null) {
            goodsInfoWebFragment = GoodsInfoWebFragment.newInstance(webStr);
        }

        fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        //保证加载一次
        if (fragmentManager.getFragments() != null && fragmentManager.getFragments().contains(goodsInfoWebFragment)) {
        } else {
            // commitAllowingStateLoss does not throw if the host state has already been saved. In
            // that case the add can be lost on restore, and the next open adds it again.
            fragmentTransaction.add(R.id.fl_content, goodsInfoWebFragment).commitAllowingStateLoss();
        }

    }

    /**
     * Reveals the pull-up bar and detail hint and enables sliding. It is called only from
     * setUIData.
     */
    private void setEnable() {
        ll_pull_up.setVisibility(View.VISIBLE);
        ll_show_dt.setVisibility(View.VISIBLE);
        sv_switch.setEnabled(true);
        ll_pull_up.setEnabled(true);
    }


    /*************************************************获取数据***********************************************************/
    private void getData(String httpUrl) {
        OkGo.get(httpUrl)
                .execute(new JsonCommCallback<ProductListInfo>() {
                    @Override
                    public void onSuccess(ProductListInfo productListInfo, Call call, Response response) {
                        String state = productListInfo.STATE;
                        if ("0002".equals(state)) {
                            bean = productListInfo.root.get(0);
                            activity.productInfo=bean;
                            activity.proFlag=true;
                            setUIData(bean);
                        }
                        if (pb_bar != null) {
                            pb_bar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        if (pb_bar != null) {
                            pb_bar.setVisibility(View.GONE);
                        }
                    }
                });


    }

    /**
     * 获取数据后，设值。
     *
     * @param info
     */
    private void setUIData(final ProductInfo info) {
        if (info != null) {
            final String types = info.TYPES;
            final String pic = info.PRODUCT_PIC;
            final String pic1 = info.PIC1;
            final String pic2 = info.PIC2;
            final String pic3 = info.PIC3;
            final String pic4 = info.PIC4;
            final String pro_id = info.PRODUCT_ID;
            final String attr = info.ATTR;
            final String proPrice = info.PRODUCT_PRICE;
            final String s = info.IS_DYB_PRODUCT;
            final String is_multiattr = info.IS_MULTIATTR;
            final String multi_attr_price = info.MULTI_ATTR_PRICE;
            final String p2= info.P2;

            // Overwrites the host's type with the value from the response, which may differ from
            // the type that was used to build the request URL.
            activity.type = info.TYPES;
            // Concatenating with "" makes a null name show as the text "null" instead of throwing.
            tv_goods_title.setText(info.NAME + "");

            if("32322".equals(pro_id) || "32321".equals(pro_id) || "32320".equals(pro_id)){
                tv_new_price.setText("押金:￥ " + info.REALPAY);
            }else {
                // Multi-attribute products show the server-formatted MULTI_ATTR_PRICE string
                // unchanged. Other products go through getPriceString.
                if ("1".equals(is_multiattr)) {
                    tv_new_price.setText(multi_attr_price);
                } else {
                    String price = getPriceString(info, types);
                    tv_new_price.setText(price);
                }
            }

            // 付押金，商家赠送e券。
            if("32322".equals(pro_id) || "32321".equals(pro_id) || "32320".equals(pro_id)){
                pro_price_dis_text.setVisibility(View.VISIBLE);
                String pprice=info.PRODUCT_PRICE;
                // Worked example: PRODUCT_PRICE "199.5" and P2 "3" give 199.5*3/10 = 59.85, which
                // the int cast truncates to 59. A null or non-numeric value makes valueOf throw,
                // and nothing in setUIData catches it.
                double f= Double.valueOf(pprice);
                int p= Integer.valueOf(p2);
                int newP=(int)(f*p/10);
                pro_price_dis_text.setText("支付押金商家自动赠送 "+newP+" e券");
            }else {
                pro_price_dis_text.setVisibility(View.GONE);
            }

            if ("0".equals(types)) {
                tv_old_price.setVisibility(View.GONE);
            } else {
                tv_old_price.setVisibility(View.GONE);
                tv_old_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tv_old_price.setText("￥" + proPrice);
            }
            tv_shop_name.setText(info.SHOP_TITLE + "");
            // Province and city are joined with no separator, and a null part shows as "null".
            tv_shop_address.setText(info.PROVINCE + info.CITY);
            //商家服务

            try {
                if ("2".equals(info.CTL) || info.NAME.contains("门店自提")) {
                    tv_sj_server.setVisibility(View.GONE);
                } else {
                    tv_sj_server.setVisibility(View.VISIBLE);
                }
            } catch (Exception e1) {

            }


            // The row is disabled while the handler runs so a second tap cannot be handled at the
            // same time. A shop whose IS_DYB is "1" opens BsjIndexActivity with a BSJShopinfo
            // copied from product fields. Any other case, including a null SHOP_CUS_INFO, opens
            // ShopProductListActivity with the type and the whole product.
            ll_shop_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ll_shop_info.setEnabled(false);
                    String type = info.TYPES;
                    ShopInfo shopInfo = info.SHOP_CUS_INFO;
                    if (shopInfo != null) {
                        String is_dyb = shopInfo.IS_DYB;
                        if ("1".equals(is_dyb)) {
                            Intent intent = new Intent(getActivity(), BsjIndexActivity.class);
                            BSJShopinfo info1 = new BSJShopinfo();
                            info1.SHOP_NAME = info.SHOP_TITLE;
                            info1.DUODUO_ID = shopInfo.DUODUO_ID;
                            info1.ADDRESS = info.ADDRESS;
                            info1.CITY = info.CITY;
                            info1.SHOP_ID = info.SHOP_ID;
                            intent.putExtra("alltypes", info1);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(getActivity(), ShopProductListActivity.class);
                            intent.putExtra("type", type);
                            intent.putExtra("bean", info);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), ShopProductListActivity.class);
                        intent.putExtra("type", type);
                        intent.putExtra("bean", info);
                        startActivity(intent);
                    }
                    ll_shop_info.setEnabled(true);
                }
            });

            // getPics refills the shared imgs list first, and initBanner then reads that same
            // list.
            getPics(pic, pic1, pic2, pic3, pic4);
            initBanner(imgs);


            // Builds webStr before setEnable unlocks the panel, so the first open shows this
            // product's description.
            String prod = info.proIntro;
            getWebStr(prod);
            if (activity != null) {
                activity.setEnable(true);
            }

            setEnable();
            // Attribute summary: multi-attribute products show nothing here. A non-empty ATTR is
            // parsed for its default selection, which is stored on the host, and the host turns it
            // into a label such as "<label>,1件". Otherwise the line shows just "1件".
            if ("1".equals(is_multiattr)) {
                tv_current_goods.setText("");
            } else if (attr != null && !"".equals(attr)) {
                activity.selectedMap = ShopAttrUtils.getdefAttr(attr);
                if (activity.selectedMap != null) {
                    activity.checkAttr = activity.updir(activity.selectedMap);
                    tv_current_goods.setText(activity.checkAttr + ",1件");
                } else {
                    tv_current_goods.setText("1件");
                }
            } else {
                tv_current_goods.setText("1件");
            }

            // Called after productInfo has been set on the host.
            activity.setshare();
            ll_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Switches the host to page index 2.
                    activity.setCurItem(2);
                }
            });
            // Opens the host's attribute dialog. It passes true only when there is a non-empty
            // list of choices and false otherwise. Multi-attribute products use MULTI_ATTR.
            // Otherwise ATTR is parsed once into the host's atrrBeanArrayList and reused on later
            // taps.
            ll_current_goods.setOnClickListener(new View.OnClickListener() {
                @Override
                public synchronized void onClick(View v) {
                    ll_current_goods.setEnabled(false);
                    if ("1".equals(is_multiattr)) {
                        activity.attrBeanArrayList = info.MULTI_ATTR;
                        if (activity.attrBeanArrayList != null && activity.attrBeanArrayList.size() > 0) {
                            activity.showAttrDialog(true);
                        } else {
                            activity.showAttrDialog(false);
                        }
                    } else {
                        // This check is stricter than the one used for the summary line: it also
                        // rejects ATTR values that are blank after trimming or equal to the text
                        // "null".
                        if (attr != null && !"".equals(attr.trim()) && !"null".equals(attr.trim())) {
                            if (activity.atrrBeanArrayList == null || activity.atrrBeanArrayList.size() <= 0) {
                                activity.atrrBeanArrayList = ShopAttrUtils.getALLAttr(attr);
                            }
                            if (activity.atrrBeanArrayList != null && activity.atrrBeanArrayList.size() > 0) {
                                activity.showAttrDialog(true);
                            } else {
                                activity.showAttrDialog(false);
                            }
                        } else {
                            activity.showAttrDialog(false);
                        }

                    }
                    ll_current_goods.setEnabled(true);
                }
            });
        }
    }

    /**
     * 阅读图文详情。
     *
     * @param prod
     */
    private void getWebStr(String prod) {
        String prod1 = "";
        if (prod != null) {
            prod1 = prod.replace("'/images", "'http://www.shop.example/images");
        }
        webStr = WebViewUtils.getHtml(prod1);
    }

    @NonNull
    private String getPriceString(ProductInfo info, String types) {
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
     * Banner URL list shared by getPics and initBanner. It is cleared on each fill, so a later
     * product response replaces earlier images instead of adding to them.
     */
    private ArrayList<String> imgs = new ArrayList<String>();

    /**
     * 接收网络图片，填充到ArrayList<String>，为banner提示服务。
     *
     * @param pic  图片路径
     * @param pic1 图片路径
     * @param pic2 图片路径
     * @param pic3 图片路径
     * @param pic4 图片路径
     */
    private void getPics(String pic, String pic1, String pic2, String pic3, String pic4) {
        if (imgs == null) {
            imgs = new ArrayList<String>();
        }
        imgs.clear();
        if (pic != null && !"".equals(pic + "".trim())) {
            if (pic.startsWith("/")) {
                pic = "http://www.shop.example" + pic;
            }
            imgs.add(pic);
        }
        if (pic1 != null && !"".equals(pic1 + "".trim())) {
            if (pic1.startsWith("/")) {
                pic1 = "http://www.shop.example" + pic1;
            }
            imgs.add(pic1);
        }
        if (pic2 != null && !"".equals(pic2 + "".trim())) {
            if (pic2.startsWith("/")) {
                pic2 = "http://www.shop.example" + pic2;
            }
            imgs.add(pic2);
        }
        if (pic3 != null && !"".equals(pic3 + "".trim())) {
            if (pic3.startsWith("/")) {
                pic3 = "http://www.shop.example" + pic3;
            }
            imgs.add(pic3);
        }
        if (pic4 != null && !"".equals(pic4 + "".trim())) {
            if (pic4.startsWith("/")) {
                pic4 = "http://www.shop.example" + pic4;
            }
            imgs.add(pic4);
        }

    }

    /**
     * 从商品中获取banner图片集，进行初始化。
     *
     * @param imglist
     */
    private void initBanner(ArrayList<String> imglist) {
        if (imglist != null && imglist.size() > 0 && vp_item_goods_img != null) {
            vp_item_goods_img.setImages(imglist);
            //设置图片加载器
            vp_item_goods_img.setImageLoader(new GlideImageLoader1());
            //设置自动轮播，
            vp_item_goods_img.isAutoPlay(false);
            if (imglist.size() == 1) {
                vp_item_goods_img.setBannerStyle(BannerConfig.NOT_INDICATOR);
            } else {
                vp_item_goods_img.setBannerStyle(2);
            }

            vp_item_goods_img.start();// 启动
        }
    }

    /**
     * Requests the first page of this product's comments, three per page. On STATE "0002" it shows
     * the total count, the approval percentage and the comment list. Any other STATE shows the
     * empty prompt instead. On error, only the callback's default handling runs.
     */
    private void getRateData() {
        OkGo.get("http://www.shop.example/dd369mobile/new/product_comment_mobile.jsp?action=getProFrontNewComm")
                .params("id", activity.proId)
                .params("perPage", "3")
                .execute(new JsonCommCallback<RatedList>() {
                    @Override
                    public void onSuccess(RatedList ratedList, Call call, Response response) {
                        String state = ratedList.STATE;
                        if ("0002".equals(state)) {
                            String record_count = ratedList.RECORD_COUNT;
                            String good_count = ratedList.GOOD_COUNT;
                            view_hideshow.setVisibility(View.GONE);
                            tv_raditnum.setText("评论(" + record_count + ")");
                            tv_raditempty.setVisibility(View.GONE);
                            ll_radit_conn.setVisibility(View.VISIBLE);
                            try {
                                double sum = Double.valueOf(record_count);
                                double good_sum = Double.valueOf(good_count);
                                double d = good_sum / sum;
                                DecimalFormat decimalFormat = new DecimalFormat("#.00");
                                NumberFormat currency = NumberFormat.getInstance();
                                // Worked example: RECORD_COUNT "8" and GOOD_COUNT "6" give
                                // 0.75*100 = 75, formatted as "75%". The default NumberFormat
                                // keeps at most three fraction digits, so 2 out of 3 shows as
                                // 66.667%. Non-numeric counts throw, the exception is swallowed,
                                // and the old text stays.
                                String hpd = currency.format(Double.valueOf(good_sum / sum) * 100) + "%";
                                tv_raditstar.setText(hpd);
                            } catch (Exception e) {

                            }
                            // Tapping any preview comment switches the host to the same page index
                            // 2 as the comments row does.
                            RatedAdapter ratedAdapter = new RatedAdapter(ratedList.root);
                            mlv_radit.setAdapter(ratedAdapter);
                            mlv_radit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    activity.setCurItem(2);
                                }
                            });
                            mlv_radit.requestLayout(); // 重新调整
                        } else {
                            view_hideshow.setVisibility(View.VISIBLE);
                            tv_raditnum.setText("评论");
                            tv_raditempty.setVisibility(View.VISIBLE);
                            ll_radit_conn.setVisibility(View.GONE);
                            tv_raditempty.setText("暂无,购买后发表评论吧");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                    }
                });


    }

    /**
     * Lets the host replace the attribute summary text. The null check covers calls made before
     * onCreateView has bound the view.
     */
    public void upData(String text) {
        if (tv_current_goods != null) {
            tv_current_goods.setText(text);
        }

    }

    /**
     * Builds one row per comment: a round avatar, name, star rating, text, bought attributes and a
     * grid of comment pictures. The gridViewAdapter field is overwritten on every bind, so it
     * holds only the adapter from the last row bound.
     */
    class RatedAdapter extends BaseAdapter {
        GridViewAdapter gridViewAdapter;

        public RatedAdapter(List data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HolderView holderView;
            if (convertView == null) {
                holderView = new HolderView();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_rate, null);
                holderView.iv_info = (ImageView) convertView.findViewById(R.id.iv_info);
                holderView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holderView.rb_o2o_scoler = (RatingBar) convertView.findViewById(R.id.rb_o2o_scoler);
                holderView.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                holderView.tv_shipattr = (TextView) convertView.findViewById(R.id.tv_shipattr);
                holderView.mgv_list = (MyGridView) convertView.findViewById(R.id.mgv_list);
                convertView.setTag(holderView);
            } else {
                holderView = (HolderView) convertView.getTag();
            }
            final RatedInfo info = (RatedInfo) data.get(position);
            String img = info.IMG;
            String cus_name = info.CUS_NAME;
            String pro_level = info.PRO_LEVEL;
            String content = info.CONTENT;
            String attr = info.ATTR;
            String comment_pic = info.COMMENT_PIC;
            String s = info.IS_AC;
            // Relative avatar paths get the shop host prepended, the same way getPics handles
            // product images.
            if (img != null && img.startsWith("/")) {
                img = "http://www.shop.example" + img;
            }
            holderView.tv_name.setText(cus_name);
            try {
                // PRO_LEVEL is parsed as a float star count. A null or non-numeric value falls
                // back to zero stars.
                float stepsize = Float.valueOf(pro_level);
                holderView.rb_o2o_scoler.setRating(stepsize);
            } catch (Exception e) {
                holderView.rb_o2o_scoler.setRating(0f);
            }
            holderView.tv_content.setText(content);
            holderView.tv_shipattr.setText(attr);
            // COMMENT_PIC is a comma-separated list of paths, for example "/a.jpg,/b.jpg" gives
            // two thumbnails. Each bind creates a new grid adapter. Tapping a thumbnail opens
            // ShopImgSeeActivity with the tapped index, the raw path list and the whole comment.
            if (comment_pic != null && !"".equals(comment_pic)) {
                String[] strs = comment_pic.split(",");
                if (strs != null) {
                    holderView.mgv_list.setVisibility(View.VISIBLE);
                    gridViewAdapter = new GridViewAdapter(new ArrayList<String>());
                    ArrayList<String> lists = new ArrayList<String>();
                    lists.addAll(Arrays.asList(strs));
                    gridViewAdapter.data = lists;
                    holderView.mgv_list.setAdapter(gridViewAdapter);
                    // Returns false for every touch that MyGridView reports as falling outside an
                    // item.
                    holderView.mgv_list.setOnTouchInvalidPositionListener(new MyGridView.OnTouchInvalidPositionListener() {
                        @Override
                        public boolean onTouchInvalidPosition(int motionEvent) {
                            return false;
                        }
                    });

                    holderView.mgv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Intent intent = new Intent(getActivity(), ShopImgSeeActivity.class);
                            intent.putExtra("index", position);
                            intent.putExtra("data", lists);
                            intent.putExtra("info", info);
                            startActivity(intent);
                        }
                    });
                } else {
                    holderView.mgv_list.setVisibility(View.GONE);
                }
            } else {
                holderView.mgv_list.setVisibility(View.GONE);
            }
            // A non-null avatar is loaded through Glide with an error placeholder and center
            // cropping. setResource wraps the bitmap in a circular RoundedBitmapDrawable. view1 is
            // a final copy of the holder so the anonymous target can reach it.
            if (img != null) {
                if (img.startsWith("/")) {
                    img = "http://www.shop.example" + img;
                }
                final HolderView view1 = holderView;
                Glide.with(getActivity())
                        .load(img)
                        .asBitmap()
                        .error(R.drawable.personhead1)
                        .centerCrop()
                        .into(new BitmapImageViewTarget(holderView.iv_info) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                view1.iv_info.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            } else {
                // Clearing cancels any pending load on this recycled view, so a request from an
                // earlier row cannot overwrite the default avatar set next.
                Glide.clear(holderView.iv_info);
                holderView.iv_info.setImageResource(R.drawable.personhead1);
            }

            return convertView;
        }

        class HolderView {
            ImageView iv_info;
            TextView tv_name;
            RatingBar rb_o2o_scoler;
            TextView tv_content;
            TextView tv_shipattr;
            MyGridView mgv_list;
        }

        /**
         * Shows one comment picture per grid cell. Each cell is forced to a square of
         * MyApplication.RADITIMG pixels. Loads are tied to this fragment through Glide.with, so
         * they follow its lifecycle.
         */
        class GridViewAdapter extends BaseAdapter {
            public GridViewAdapter(List data) {
                super(data);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                HolderVeiw holder;
                if (convertView == null) {
                    holder = new HolderVeiw();
                    convertView = View.inflate(getActivity(), R.layout.item_radit_img, null);
                    holder.imgView = (ImageView) convertView.findViewById(R.id.iv_ratdit_img);
                    convertView.setTag(holder);
                } else {
                    holder = (HolderVeiw) convertView.getTag();
                }
                // The layout params from the inflated item are changed and set again on every
                // bind, so a recycled cell keeps the fixed size.
                ViewGroup.LayoutParams params = holder.imgView.getLayoutParams();
                params.width = MyApplication.RADITIMG;
                params.height = MyApplication.RADITIMG;
                holder.imgView.setLayoutParams(params);
                String pic = (String) data.get(position);
                // A null or empty path starts no load, and relative paths get the shop host
                // prepended before loading.
                if (pic != null && !"".equals(pic)) {
                    if (pic.startsWith("/")) {
                        pic = "http://www.shop.example" + pic;
                    }
                    // glide挺强大，请求的数据根据gridview控件的大小进行合理刷新
                    Glide.with(GoodsInfoFragment.this).load(pic).into(holder.imgView);
                }

                return convertView;
            }

            class HolderVeiw {
                public ImageView imgView;
            }
        }
    }


}
