/*
 * Shows the cart rows stored in the local SQLite database as an expandable list grouped by shop,
 * and lets the user select rows, change quantities, delete rows, add rows to favorites or go to
 * checkout. getData reads every row through CartManger, groups consecutive rows of the same shop,
 * and hands the lists to ShopcartAdapter. The adapter calls back into this fragment through four
 * listener interfaces; each callback changes the in-memory lists, writes the same change to the
 * database, and then calculate() refreshes the bottom bar and title from database totals. A shared
 * counter, MyApplication.CARTUPCOUNT, compared with curCount, decides when onResume or
 * onHiddenChanged reloads the list. The iswork flag makes the settle and favorite buttons refuse
 * to act while a load or favorite request is running. onCreate must run before onCreateView,
 * because getData needs cm and initView needs the adapter lists.
 */
package com.dd369.doying.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd369.doying.activity.LoginActivity;
import com.dd369.doying.activity.ShopOrderActivity;
import com.dd369.doying.activity.ShopProductListActivity;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.adapter.ShopcartAdapter;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.bsj.liren.BsjIndexActivity;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.domain.CartALL;
import com.dd369.doying.domain.CartGInfo;
import com.dd369.doying.domain.FavoriteInfo;
import com.dd369.doying.domain.ProductInfo;
import com.dd369.doying.manger.CartManger;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The fragment registers itself as all four adapter listeners in initEvents, so every checkbox,
 * quantity, delete and navigation tap in a list row ends up in one of the overridden methods
 * below.
 */
public class CartNewFragment extends Fragment implements ShopcartAdapter.CheckInterface, ShopcartAdapter.ModifyCountInterface, ShopcartAdapter.GroupEdtorListener,ShopcartAdapter.Jump2Click{

    /**
     * Built in onCreate over the writable database. Every selection, quantity and deletion is
     * written through it, and calculate(), setViewShow() and the button handlers read counts back
     * from it rather than from the in-memory lists.
     */
    private CartManger cm=null;
    private CheckBox allChekbox;
    private ExpandableListView exlistview;
    private TextView tv_cart1_settle_total_price, tv_cart1_settle_button;
    private RelativeLayout rl_go, rl_option;
    private LinearLayout ll_cart1_use_coupon, ll_cart, ll_top_bar;

    private TextView price_favorable_view;
    private TextView tv_cart1_use_coupon;
    private TextView tv_cart1_settle_ship;
    private TextView tv_title;
    private TextView tv_subtitle;
    private TextView tv_cart1_delete_button, tv_cart1_delete_share, tv_cart1_save_button;
    private TextView tv_cart1_delete_num;
    private View include_view,layout_cart_empty;
    private ImageButton top_back;

    /**
     * One entry per shop. Each entry is the first cart row of that shop in cursor order, and the
     * same object is also the first element of that shop's child list.
     */
    private List<CartGInfo> groups=new ArrayList<CartGInfo>();
    /**
     * Maps a shopid to that shop's rows. Every group's shopid must be a key here, because
     * checkGroup, checkChild, doCheckAll and doDelete call children.get(group.shopid) and use the
     * result without a null check.
     */
    private Map<String , List<CartGInfo>> children = new HashMap<>();
    private ShopcartAdapter selva;

    /**
     * true is normal mode: the settle bar rl_go is shown and click() opens shops and products.
     * false is edit mode: the delete/favorite bar rl_option is shown and click() ignores taps.
     */
    private boolean editState = true;
    /**
     * Set while a load or a favorite request is in progress. The save and settle handlers show a
     * "busy" toast instead of acting while it is set.
     */
    private boolean iswork=false;


    private double totalPrice = 0.00; // 购买的商品总价
    private int totalCount = 0; // 购买的商品总数量
    /**
     * When the global counter is larger than this value, another screen has changed the cart since
     * this fragment last loaded, and onResume/onHiddenChanged reload the list.
     */
    private int curCount=0; // 已同步的购物车更新计数

    private String isshowtitle;
    private LinearLayout ll_cart1_settle_load;
    /**
     * Argument key. The value "1" selects the white top bar with a back button that finishes the
     * host activity; any other value, or none, selects the coloured bar with no back button.
     */
    public final static String CART_BUNDLE_FLAG = "title";
    private ProgressBar pb_load;
    /**
     * Stores the title flag in the arguments so that isshowtitle survives fragment recreation and
     * is read back in onCreate.
     */
    public static CartNewFragment newInstance(String flag) {
        Bundle bundle = new Bundle();
        bundle.putString(CART_BUNDLE_FLAG, flag);
        CartNewFragment orderFragment = new CartNewFragment();
        orderFragment.setArguments(bundle);
        return orderFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Syncing with the global counter here means the first onResume finds curCount equal to
        // CARTUPCOUNT and does not repeat the load that onCreateView has already done.
        curCount= MyApplication.CARTUPCOUNT;
        Bundle bundle = getArguments();
        curCount= MyApplication.CARTUPCOUNT;
        if (bundle != null) {
            isshowtitle = bundle.getString(CART_BUNDLE_FLAG);
        }
        //获取SQLite
        MyApplication m=(MyApplication) getActivity().getApplication();
        // getActivity() is non-null in onCreate, so the application's database helper can be
        // reached here; cm is ready before onCreateView calls getData.
        db=m.getDBManagerInstance().getWritableDatabase();
        cm=new CartManger(db);
    }

    private SQLiteDatabase db;

    /**
     * Runs getData on a new thread, then posts message 0 so that the handler clears iswork on the
     * thread that owns the handler.
     */
    private void getAllData() {
        iswork=true;
        new Thread(){
            @Override
            public void run() {
                super.run();
                getData();
                handler.sendEmptyMessage(0);
            }
        }.start();
    }



    /**
     * Ignores msg.what; any message it receives only clears the busy flag.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            iswork=false;
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds both the list area (include_view) and the empty-cart view;
        // hide2showview and setViewHide switch between them.
        View view=inflater.inflate(R.layout.cart_main_layout,null);
        initView(view);
        // Compares against the constant "1" so that a null flag falls through to the default
        // coloured bar without throwing.
        if("1".equals(isshowtitle)){
            ll_top_bar.setBackgroundColor(Color.WHITE);
            top_back.setVisibility(View.VISIBLE);
            tv_title.setTextColor(Color.BLACK);
            tv_subtitle.setTextColor(Color.BLACK);
            top_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }else{
            ll_top_bar.setBackgroundColor(getActivity().getResources().getColor(R.color.bar_top));
            top_back.setVisibility(View.GONE);
            tv_title.setTextColor(Color.WHITE);
            tv_subtitle.setTextColor(Color.WHITE);
        }

        // The busy flag and spinner are set before the synchronous getData call, and getData
        // clears both when it finishes.
        iswork=true;
        pb_load.setVisibility(View.VISIBLE);
        getData();

        return view;
    }

    /**
     * Looks up every view, then attaches the adapter (initEvents) and the button listeners. All
     * listeners read cm, so onCreate must already have run.
     */
    private void initView(View view){
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
        ll_cart = (LinearLayout) view.findViewById(R.id.ll_cart);
        exlistview = (ExpandableListView) view.findViewById(R.id.exlistview);
        allChekbox = (CheckBox) view.findViewById(R.id.cb_cart1_settle);
        tv_cart1_settle_total_price = (TextView) view.findViewById(R.id.tv_cart1_settle_total_price);
        tv_cart1_settle_button = (TextView) view.findViewById(R.id.tv_cart1_settle_button);
        rl_go = (RelativeLayout) view.findViewById(R.id.rl_go);
        rl_option = (RelativeLayout) view.findViewById(R.id.rl_option);
        ll_cart1_use_coupon = (LinearLayout) view.findViewById(R.id.ll_cart1_use_coupon);
        ll_top_bar=(LinearLayout)view.findViewById(R.id.ll_top_bar);
        tv_cart1_use_coupon = (TextView) view.findViewById(R.id.tv_cart1_use_coupon);
        tv_cart1_settle_ship = (TextView) view.findViewById(R.id.tv_cart1_settle_ship);
        price_favorable_view = (TextView) view.findViewById(R.id.price_favorable_view);
        ll_cart1_settle_load=(LinearLayout)view.findViewById(R.id.ll_cart1_settle_load);
        tv_cart1_delete_num = (TextView) view.findViewById(R.id.tv_cart1_delete_num);
        tv_cart1_delete_share = (TextView) view.findViewById(R.id.tv_cart1_delete_share);
        tv_cart1_delete_button = (TextView) view.findViewById(R.id.tv_cart1_delete_button_one);
        tv_cart1_save_button = (TextView) view.findViewById(R.id.tv_cart1_save_button);
        include_view=view.findViewById(R.id.include_view);
        top_back=(ImageButton)view.findViewById(R.id.top_back);
        layout_cart_empty=view.findViewById(R.id.layout_cart_empty);
        pb_load=(ProgressBar)view.findViewById(R.id.pb_load);

        // Made visible unconditionally here; onCreateView then hides it again unless the title
        // flag is "1".
        top_back.setVisibility(View.VISIBLE);
        tv_cart1_settle_ship.setVisibility(View.GONE);
        // Creates the adapter over the still-empty groups and children lists; getData fills those
        // same list objects later.
        initEvents();
        allChekbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void onClick( View v) {
                doCheckAll();
            }
        });

        // Checks the selection count in the database, not in memory, so a selection written by an
        // adapter callback is seen immediately. The button is re-enabled on both paths before
        // doDelete runs.
        tv_cart1_delete_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public synchronized void  onClick(View v) {
                tv_cart1_delete_button.setEnabled(false);
                //判断有无选中商品
                int size=cm.getChooseCount();
                if (size <= 0) {
                    ToastUtil.toastMsg(getContext(), "请选择");
                    tv_cart1_delete_button.setEnabled(true);
                } else {

                    tv_cart1_delete_button.setEnabled(true);
                    doDelete();
                }

            }
        });

        // Checks in this order: busy flag, at least one selected row, logged in. If the user is
        // not logged in, LoginActivity is started with request code 31, and onActivityResult
        // resumes the favorite action after a result code of 2.
        tv_cart1_save_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iswork){
                    ToastUtil.toastMsg(getContext(),"网络忙");
                }else {
                    tv_cart1_save_button.setEnabled(false);
                    //判断有无选中商品
                    int size=cm.getChooseCount();
                    if (size <= 0) {
                        ToastUtil.toastMsg(getContext(), "请选择");
                        tv_cart1_save_button.setEnabled(true);
                    } else {

                        //是否登录
                        boolean isload=Utils.isLoading(getActivity());
                        if(!isload){
                            //登录
                            Intent i=new Intent(getActivity(), LoginActivity.class);
                            startActivityForResult(i,31);
                            tv_cart1_save_button.setEnabled(true);
                        }else{
                            //收藏事件
                            excuseSubfavor();
                            tv_cart1_save_button.setEnabled(true);
                        }


                    }
                }
            }
        });

        // 设置右上角标题编辑完成事件
        tv_subtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editState) {
                    editState = false;
                    tv_subtitle.setText("完成");
                    rl_option.setVisibility(View.VISIBLE);
                    rl_go.setVisibility(View.GONE);
                } else {
                    editState = true;
                    tv_subtitle.setText("编辑");
                    rl_option.setVisibility(View.GONE);
                    rl_go.setVisibility(View.VISIBLE);
                }
            }
        });

        // 去结算提交购物
        tv_cart1_settle_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(iswork){
                    ToastUtil.toastMsg(getContext(),"网络忙");
                }else {
                    tv_cart1_settle_button.setEnabled(false);
                    //判断有无选中商品
                    int size=cm.getChooseCount();
                    if (size <= 0) {
                        ToastUtil.toastMsg(getContext(), "请选择");
                        tv_cart1_settle_button.setEnabled(true);
                    } else {
                        //判断网络
                        boolean isconn= Utils.ischeckConnection(getActivity());
                        if(!isconn){
                            ToastUtil.toastMsg(getContext(),"网络异常");
                            tv_cart1_settle_button.setEnabled(true);
                        }else {
                            boolean isLoade=Utils.isLoading(getContext());
                            if(!isLoade){
                                //登录
                                Intent i=new Intent(getActivity(), LoginActivity.class);
                                startActivityForResult(i,51);
                                tv_cart1_settle_button.setEnabled(true);
                            }else{
                                subBuy();
                                tv_cart1_settle_button.setEnabled(true);
                            }
                        }

                    }

                }

            }
        });
    }


    /**
     * Passes "1" to the order screen when cm.getCtlCount() is greater than zero, and "2"
     * otherwise. For example, a count of 3 sends "1" and a count of 0 sends "2". The order screen
     * is opened with no item list and relies on the selection stored in the database.
     */
    private void subBuy(){
        int ctlSize=cm.getCtlCount();
        String ctl;
        if(ctlSize>0){
            ctl="1";
        }else{
            ctl="2";
        }
        Intent intent = new Intent(getActivity(), ShopOrderActivity.class);
        intent.putExtra("ctl",ctl);
        startActivity(intent);
    }
    //加入收藏事件
    private void excuseSubfavor(){
        //开始收藏 pb_load
        iswork=true;
        pb_load.setVisibility(View.VISIBLE);
        //调数据库 获取所有已选择的商品
        Cursor cursor=cm.getChooseList();
        StringBuffer sb=new StringBuffer();
        while (cursor.moveToNext()){
            // Column 1 is the product id and column 4 is the product type. A type of "4" is sent
            // as 2 (route) and any other type as 1 (product). For example, rows (303, "1") and
            // (304, "4") produce "303_1,304_2,", including the trailing comma.
            String pid=""+cursor.getString(1);
            String types=""+cursor.getString(4);
            String type="1";
            if("4".equals(types)){
                type="2";
            }
            sb.append(pid+"_"+type);
            sb.append(",");
        }
        cursor.close();
        //type 1.商品收藏传1        2.线路收藏传2
        favoriteop("1",sb.toString());
    }

    /**
     * Rebuilds groups and children from every cart row, then updates the adapter, the select-all
     * box and the bottom bar. Grouping assumes the cursor returns each shop's rows one after
     * another: a new group starts whenever a row's shopid differs from the previous row's.
     */
    private void getData(){
        if (groups == null) {
            groups = new ArrayList<>();
        }
        if (children == null) {
            children = new HashMap<>();
        }
        // The lists are cleared in place rather than replaced, so the adapter and this fragment
        // keep referring to the same list objects.
        groups.clear();
        children.clear();
        Cursor cursor=cm.getall();
        String shopid="";
        List<CartGInfo> infos=new ArrayList<>();
        boolean firsttag=false;
        boolean groupchoose=true;
        int chooseSize=0;
        int allSize=0;
        int index=0;
        int ctlcount=0;
        while (cursor.moveToNext()){
            CartGInfo info=new CartGInfo();

            // Reads columns by fixed position (0 to 22), so the order must match the query behind
            // cm.getall(). The ""+ concatenation turns a SQL NULL into the text "null" rather than
            // an empty string.
            info._id=cursor.getInt(0);
            info.pro_id=""+cursor.getString(1);
            info.pro_name=""+cursor.getString(2);
            info.pro_price=""+cursor.getString(3);
            info.pro_types=""+cursor.getString(4);
            info.attr=""+cursor.getString(5);
            info.num=""+cursor.getString(6);
            info.total_ebi=""+cursor.getString(7);
            info.payway=""+cursor.getString(8);
            info.flag=""+cursor.getString(9);
            info.picurl=""+cursor.getString(10);
            info.ctl=""+cursor.getString(11);
            info.shopid=""+cursor.getString(12);
            info.shopname=""+cursor.getString(13);
            info.price=cursor.getDouble(14);
            info.dyb=cursor.getDouble(15);
            info.dybe=cursor.getDouble(16);
            // Column 17 is the stored selection flag; any value above zero counts as selected and
            // is added to chooseSize for the select-all check below.
            int chose=cursor.getInt(17);
            if(chose>0){
                info.isChoosed=true;
                chooseSize++;
                if(!"2".equals(info.ctl)){
                    ctlcount=ctlcount+0;
                }
            }else {
                info.isChoosed=false;

            }

            info.shop_ddid=cursor.getString(18);
            info.isshopdyb=cursor.getString(19);
            info.province=cursor.getString(20);
            info.city=cursor.getString(21);
            info.address=cursor.getString(22);

            allSize++;
            // The first row always opens group index 0. The row object itself becomes the group
            // header and starts with its own selection state.
            if(!firsttag){
                index=0;
                groupchoose=true;
                shopid=info.shopid;
                infos=new ArrayList<CartGInfo>();
                info.isGourpChoosed=info.isChoosed;
                groups.add(info);
                children.put(shopid,infos);
                if(groupchoose && info.isChoosed){
                    groupchoose=true;
                }else{
                    groupchoose=false;
                }
                firsttag=true;
            }else {
                // For a further row of the same shop, its selection is ANDed into groupchoose and
                // written to the current header. For example, for rows A (selected) then B (not
                // selected) of one shop, the header is true after A and false after B, and it
                // stays false.
                if(shopid.equals(info.shopid)){
                    if(groupchoose && info.isChoosed){
                        groupchoose=true;
                    }else{
                        groupchoose=false;
                    }
                    //判断如果第一条未选择就改变组 ，只要有个子未选择组件就要改变
                    try{
                        // index always points at the last group added, so this lookup stays within
                        // groups while rows are processed in order.
                        groups.get(index).isGourpChoosed=groupchoose;
                    }catch (Exception e){
                    }
                }else{
                    // A different shopid opens the next group. groupchoose restarts from true, so
                    // the new header reflects only its own rows.
                    index=index+1;
                    groupchoose=true;
                    infos=new ArrayList<CartGInfo>();
                    info.isGourpChoosed=info.isChoosed;
                    groups.add(info);
                    children.put(info.shopid,infos);
                    if(groupchoose && info.isChoosed){
                        groupchoose=true;
                    }else{
                        groupchoose=false;
                    }
                }
            }
            shopid=info.shopid;

            // Every row, including the one used as the group header, is also added to its shop's
            // child list.
            infos.add(info);
        }
        cursor.close();
        selva.setGroups(groups);
        selva.setChildren(children);
        for(int i=0; i<selva.getGroupCount(); i++) {
            exlistview.expandGroup(i);
        }

        // Select-all is checked only when every row is selected. With an empty cart, 0 == 0 checks
        // it, but the setEmpty path then clears it through setViewHide when the cart count is
        // zero.
        if(chooseSize==allSize){
            allChekbox.setChecked(true);
        }else{
            allChekbox.setChecked(false);
        }
        selva.notifyDataSetChanged();
        // When there are rows, the list view is shown and totals are recomputed; otherwise
        // setEmpty updates the title or switches to the empty-cart layout.
        if(groups.size()>0){
            hide2showview();
            calculate();
        }else{
            setEmpty();
        }
        iswork=false;
        pb_load.setVisibility(View.GONE);
    }

    /**
     * 发送购物车数量广播
     */
    private void sendbroad(int count){
        Intent intent=new Intent("com.example.doying.notice.cart.num");
        Bundle bundle=new Bundle();
        bundle.putInt("cartnum",count);
        intent.putExtras(bundle);
        getActivity().sendBroadcast(intent);
    }

    /**
     * The adapter holds the same groups and children lists that getData later refills. At this
     * point groups is empty, so the expand loop below does nothing; getData repeats the expand
     * after loading.
     */
    private void initEvents() {
        selva = new ShopcartAdapter(groups, children, getActivity());
        selva.setCheckInterface(this);
        selva.setModifyCountInterface(this);
        selva.setmListener(this);
        selva.setJump2Click(this);
        exlistview.setAdapter(selva);

        for(int i=0; i<selva.getGroupCount(); i++) {
            exlistview.expandGroup(i);
        }
    }


    /**
     * 组元素绑定事件
     * @param groupPosition
     * @param isChecked
     */
    @Override
    public synchronized void checkGroup(int groupPosition, boolean isChecked) {

        CartGInfo group = groups.get(groupPosition);
        String shopid=group.shopid;
        List<CartGInfo> childs=children.get(group.shopid);
        for(int i=0; i<childs.size(); i++) {
            childs.get(i).isChoosed=isChecked;
        }
        if(isAllCheck()){
            allChekbox.setChecked(true);
        }else{
            allChekbox.setChecked(false);
        }

        if(isChecked){
            cm.updataIschoosed(shopid,1);
        }else{
            cm.updataIschoosed(shopid,0);

        }
        selva.notifyDataSetChanged();
        calculate();
    }

    /**
     * 子元素绑定事件
     * @param groupPosition
     * @param isChecked
     */
    @Override
    public void checkChild(int groupPosition, int childPosiTion, boolean isChecked) {

        boolean allChildSameState = true;
        CartGInfo group = groups.get(groupPosition);
        List<CartGInfo> childs=children.get(group.shopid);
        CartGInfo child=childs.get(childPosiTion);
        boolean isChoosed=child.isChoosed;
        int id=child._id;
        if(isChoosed){
            upData(id,1);
        }else{
            upData(id,0);
        }
        // 判断改组下面的所有子元素是否是同一种状态
        for(int i=0; i<childs.size(); i++) {
            // 不选中有一个子元素，则该组元素状态不是全选状态
            if(childs.get(i).isChoosed != isChecked) {
                allChildSameState = false;
                break;
            }
        }
        if(allChildSameState) {
            group.isGourpChoosed=isChecked;
        }else {
            group.isGourpChoosed=false;
        }
        if(isAllCheck()){
            allChekbox.setChecked(true);
        }else{
            allChekbox.setChecked(false);
        }
        selva.notifyDataSetChanged();
        calculate();
    }

    /**
     * 数量加操作
     *
     * @param groupPosition
     * @param childPosition
     * @param showCountView
     * @param isChecked
     */
    @Override
    public void doIncrease(int groupPosition, int childPosition, View showCountView, boolean isChecked) {
        CartGInfo product = (CartGInfo) selva.getChild(groupPosition, childPosition);
        int currentCount = 0;
        try{
            currentCount= Integer.valueOf(product.num);
        }catch (Exception e){
            currentCount=0;
        }
        currentCount++;
        product.num=(currentCount+"");
        ((TextView) showCountView).setText(currentCount+"");
        cm.updata(product._id,product.num);
        selva.notifyDataSetChanged();
        setupall();
        calculate();

    }

    /**
     * 点击数量减按
     *
     * @param groupPosition
     * @param childPosition
     * @param showCountView
     * @param isChecked
     */
    @Override
    public void doDecrease(int groupPosition, int childPosition, View showCountView,
                           boolean isChecked) {
        CartGInfo product = (CartGInfo) selva.getChild(groupPosition, childPosition);
        int currentCount = 0;
        try{
            currentCount= Integer.valueOf(product.num);
        }catch (Exception e){
        }
        if(currentCount == 1)
            return;
        currentCount--;
        product.num=(currentCount+"");
        ((TextView) showCountView).setText(currentCount+"");
        cm.updata(product._id,product.num);
        selva.notifyDataSetChanged();
        setupall();
        calculate();
    }

    @Override
    public synchronized void childDelete(int groupPosition, int childPosition, int id) {
        CartGInfo group = groups.get(groupPosition);
        String sid=group.shopid;
        children.get(sid).remove(childPosition);
        List<CartGInfo> childs=children.get(sid);
        if(childs.size() == 0) {
            groups.remove(groupPosition);
        }
        cm.delete(id);
        selva.notifyDataSetChanged();
        calculate();
        setupall();
    }

    @Override
    public void groupEdit(int groupPosition) {
    }

    /**
     * 判断是否全选
     *
     * @return
     */
    private boolean isAllCheck() {
        for(CartGInfo group : groups) {
            if(!group.isGourpChoosed)
                return false;
        }
        return true;
    }

    // 改变选择状态
    private synchronized void upData(int id,int sate){
        cm.updataIschoosed(id,sate);
    }

    /**
     * 计算金额总数目，按数据库中已选商品的统计刷新底部栏
     */
    private synchronized void calculate() {
        CartALL cartALL=cm.getCartALL();
        if (cartALL != null) {
            int count = cartALL.num;
            if (count <= 0) {
                tv_cart1_settle_total_price.setText("合计:￥" + 0);
                tv_cart1_settle_button.setText(getString(R.string.cart_settle_num, "0"));
                tv_cart1_settle_ship.setVisibility(View.GONE);
                setEmpty();
            } else {
                tv_cart1_settle_total_price.setText("合计:￥" + cartALL.price);
                tv_cart1_settle_button.setText(getString(R.string.cart_settle_num, "" + cartALL.num));
                setYFshow();
                setSumChange();
            }
        } else {
            setEmpty();
        }

    }

    /**
     * 全选和反选
     */
    private synchronized void doCheckAll() {

        for (int i = 0; i < groups.size(); i++) {
            groups.get(i).isGourpChoosed = allChekbox.isChecked();
            CartGInfo group = groups.get(i);
            List<CartGInfo> childs = children.get(group.shopid);
            for (int j = 0; j < childs.size(); j++) {
                childs.get(j).isChoosed = allChekbox.isChecked();
            }
        }
        if(allChekbox.isChecked()){
            cm.updataIschoosed(1);
        }else{
            cm.updataIschoosed(0);
        }
        selva.notifyDataSetChanged();
        calculate();

    }

    /**
     * 删除操作 <br>
     * 1.不要边遍历边删除，容易出现数组越界的情况<br>
     * 2.现将要删除的对象放进相应的列表容器中，待遍历完后，以removeAll的方式进行删除
     */
    protected synchronized void doDelete() {
        List<CartGInfo> toBeDeleteGroups = new ArrayList<>(); // 待删除的组元素列表
        for(int i = 0; i < groups.size(); i++) {
            CartGInfo group = groups.get(i);
            if(group.isGourpChoosed) {
                toBeDeleteGroups.add(group);
            }
            List<CartGInfo> toBeDeleteProducts = new ArrayList<>(); // 待删除的子元素列表
            List<CartGInfo> childs=children.get(group.shopid);
            for(int j = 0; j <childs.size(); j++) {
                if(childs.get(j).isChoosed) {
                    toBeDeleteProducts.add(childs.get(j));
                }
            }
            childs.removeAll(toBeDeleteProducts);

        }
        groups.removeAll(toBeDeleteGroups);
        cm.delete1Choosed();
        calculate();
        setupall();
        selva.notifyDataSetChanged();

    }

    /**
     *
     * @param type  1.商品收藏传1        2.线路收藏传2
     * @param msg 拼装传入 303_1,304_1
     */
    private void favoriteop( String type,String msg){
        String cid=Utils.getCustomer(getContext());

        PostRequest request=OkGo.post("http://www.shop.example/mobile/new/favorite_mobile.jsp?action=addMyFavoriteBatch").params("customerId", cid)
                .params("type", type)
                .params("id", msg);
        request.execute(new JsonCommCallback<FavoriteInfo>() {
            @Override
            public void onSuccess(FavoriteInfo favoriteInfo, Call call, Response response) {
                String state=favoriteInfo.STATE;
                if("0002".equals(state)){
                    ToastUtil.toastMsg(getActivity(),"已收藏");
                }else{
                    ToastUtil.toastMsg(getActivity(),favoriteInfo.MESSAGE);
                }
                iswork=false;
                pb_load.setVisibility(View.GONE);
            }
            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                ToastUtil.toastMsg(getContext(),"网络异常");
                iswork=false;
                pb_load.setVisibility(View.GONE);
            }
        });
    }
    private void setEmpty(){
        setViewShow();
    }

    /**
     * getNumALL counts the whole cart, while calculate() sees only the selected total. When
     * nothing is selected but rows remain, only the title count changes. The empty layout appears
     * only when the cart itself has no rows.
     */
    private void setViewShow() {
        int count = cm.getNumALL();
        sendbroad(count);
        if (count > 0) {
            if (tv_title != null) {
                tv_title.setText("购物车("+count+")");
            }

        } else {
            setViewHide();
        }
    }

    /**
     * Switches to the empty-cart layout and resets the controls to normal (non-edit) mode with
     * zero totals, so a later reload starts from a consistent state.
     */
    private void setViewHide() {
        tv_subtitle.setVisibility(View.GONE);
        include_view.setVisibility(View.GONE);
        layout_cart_empty.setVisibility(View.VISIBLE);
        allChekbox.setChecked(false);
        tv_subtitle.setText("编辑");
        tv_cart1_settle_button.setText(getString(R.string.cart_settle_num, "0"));
        tv_cart1_settle_total_price.setText("合计:￥" + 0);
        editState = true;
        rl_option.setVisibility(View.GONE);
        rl_go.setVisibility(View.VISIBLE);
        if (tv_title != null) {
            tv_title.setText("购物车");
        }

    }
    /**
     * Returns to normal mode and unchecks select-all before a reload; getData then sets the
     * select-all state from the database.
     */
    private void refrushinit(){
        allChekbox.setChecked(false);
        tv_subtitle.setText("编辑");
        editState = true;
        rl_option.setVisibility(View.GONE);
        rl_go.setVisibility(View.VISIBLE);
    }
    private void hide2showview(){
        tv_subtitle.setVisibility(View.VISIBLE);
        include_view.setVisibility(View.VISIBLE);
        layout_cart_empty.setVisibility(View.GONE);
    }

    /**
     * Shows the shipping note only when cm.getCtlCount() is greater than zero. The same count
     * decides the "1"/"2" flag in subBuy.
     */
    private void setYFshow() {
        int ctlcount = cm.getCtlCount();
        if (ctlcount > 0) {
            if (tv_cart1_settle_ship != null) {
                tv_cart1_settle_ship.setVisibility(View.VISIBLE);
            }

        } else {
            if (tv_cart1_settle_ship != null) {
                tv_cart1_settle_ship.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Refreshes the title count and broadcasts it. The broadcast is sent even when the count is
     * zero, so listeners also see an emptied cart.
     */
    private void setSumChange() {
        int count = cm.getNumALL();
        if (count > 0) {
            if (tv_title != null) {
                tv_title.setText("购物车(" + count + ")");
            }
        }
        sendbroad(count);

    }

    /**
     * Raises the shared counter and copies it locally, so other screens see a newer value and
     * reload, while this fragment's own onResume check stays false.
     */
    private void setupall(){
        MyApplication.CARTUPCOUNT=MyApplication.CARTUPCOUNT+1;
        curCount=MyApplication.CARTUPCOUNT;

    }

    /**
     * 登录返回后继续收藏(31)或结算(51)
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(31==requestCode && 2==resultCode){
            excuseSubfavor();
        }else if(51==requestCode && 2==resultCode){
            subBuy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(curCount<MyApplication.CARTUPCOUNT){
            curCount= MyApplication.CARTUPCOUNT;
            iswork=true;
            pb_load.setVisibility(View.VISIBLE);
            refrushinit();
            getData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            if(curCount<MyApplication.CARTUPCOUNT){
                this.curCount= MyApplication.CARTUPCOUNT;
                iswork=true;
                pb_load.setVisibility(View.VISIBLE);
                refrushinit();
                getData();
            }
        }
    }

    @Override
    public void click(int tag,CartGInfo goodsInfo) {
        // 进入店铺或者商品
        if(editState){
            // 1 进入店铺    2 进入商品详情
            if(1==tag){
                String is_dyb=goodsInfo.isshopdyb;
                if("1".equals(is_dyb)){
                    Intent intent=new Intent(getActivity(), BsjIndexActivity.class);
                    BSJShopinfo info1=new BSJShopinfo();
                    info1.SHOP_NAME=goodsInfo.shopname;
                    info1.DUODUO_ID=goodsInfo.shop_ddid;
                    info1.ADDRESS=goodsInfo.address;
                    info1.CITY=goodsInfo.city;
                    info1.SHOP_ID=goodsInfo.shopid;
                    intent.putExtra("alltypes", info1);
                    startActivity(intent);
                }else{
                    ProductInfo productInfo = new ProductInfo();
                    productInfo.SHOP_ID = goodsInfo.shopid;
                    productInfo.SHOP_TITLE = goodsInfo.shopname;
                    productInfo.PROVINCE = goodsInfo.province;
                    productInfo.CITY =  goodsInfo.city;
                    productInfo.ADDRESS = goodsInfo.address;
                    Intent intent = new Intent(getActivity(), ShopProductListActivity.class);
                    intent.putExtra("bean", productInfo);
                    startActivity(intent);
                }
            }else if(2==tag){
                if(goodsInfo!=null){
                    Intent intent = new Intent(getActivity(), ProductDetailsActivity.class);// 商品详情
                    String proid=goodsInfo.pro_id;
                    String type=goodsInfo.pro_types;
                    intent.putExtra("type", type);
                    intent.putExtra("productId", proid);
                    startActivity(intent);
                }

            }
        }

    }
}
