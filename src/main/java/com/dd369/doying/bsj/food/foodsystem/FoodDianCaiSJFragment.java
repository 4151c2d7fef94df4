/*
 * Shows a shop's dish categories as a two-level expandable list and displays the chosen category's
 * dishes in a child fragment, with a badge and total price for the current order. onCreateView
 * opens the order database, registers a content observer on the order provider and, when online,
 * requests the categories over HTTP. The response is parsed on a worker thread and passed to
 * `handler` by status code; `handler` adjusts the list by the stored MODE value and hands it to
 * list2sjAdapterData, which builds group and child data on another thread and posts them to `hd`.
 * `hd` fills the adapter and shows the first category's fragment, and later clicks go through
 * showF, which keeps one fragment per kind id in `map` and swaps them using the static curKid. The
 * current order comes from `bean`, which only the Otto event handler sets.
 */
package com.dd369.doying.bsj.food.foodsystem;

import android.content.Context;
import android.database.ContentObserver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.base.FoodListExpandableListAdapter;
import com.dd369.doying.bsj.event.BeanChangedEvent;
import com.dd369.doying.domain.BSJhomeerjiinfo;
import com.dd369.doying.domain.BsjEjBean;
import com.dd369.doying.domain.BsjEjList;
import com.dd369.doying.domain.FenLeiBean;
import com.dd369.doying.domain.FoodRoomBean;
import com.dd369.doying.manger.BsjOrderManger;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.squareup.otto.BusProvider;
import com.squareup.otto.Subscribe;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class FoodDianCaiSJFragment extends Fragment {
    @ViewInject(R.id.foot_cai_listView_sj)
    private ExpandableListView list;
    @ViewInject(R.id.food_go_mon)
    private Button food_go_mon;
    @ViewInject(R.id.mycode_load)
    private LinearLayout page_err_linear;
    private MyBaseAdapter adapter;
    @ViewInject(R.id.food_fl_fram_list)
    private FrameLayout foodFrame;

    @ViewInject(R.id.assortment_ad)
    private TextView assortment_ad;
    @ViewInject(R.id.food_list_price)
    private TextView food_list_price;
    private SQLiteDatabase db;
    private BsjOrderManger cm = null;
    private boolean loadBoolean = false;
    /**
     * The initial value is replaced in onCreateView before the request or the observer reads it.
     */
    private String shopId = "268268";
    @ViewInject(R.id.food_fl_loading)
    private ProgressBar food_fl_loading;
    @ViewInject(R.id.iv_loading)
    private ProgressBar page_loading;
    @ViewInject(R.id.cord_err_page)
    private FrameLayout page_fram;
    private TextView proText;

    /**
     * Static, so every instance shares it; it holds the kind id of the visible child fragment so
     * showF knows which one to hide, and a new instance whose map lacks that key hides nothing.
     */
    public static String curKid = "";
    /**
     * Read from the stored "MODE" value: "10" or "11" removes kind 996 from the loaded list, and
     * any other value appends the extra "9999" category.
     */
    private String zidian = "";

    private Context context;
    private HttpUtils http;
    private boolean isCreatView = false;
    private boolean isFirst = true;
    private BsjContentdObserver observer;
    private FragmentTransaction beginTransaction;
    /**
     * Maps a kind id to its child fragment, so returning to a category reuses the fragment already
     * added instead of creating another.
     */
    private HashMap<String, FoodDianCaiShopFragment> map = new HashMap<String, FoodDianCaiShopFragment>();
    
    
    public static FoodDianCaiSJFragment newInstance() {
        FoodDianCaiSJFragment f = new FoodDianCaiSJFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        BusProvider.getInstance().register(this); // 注册
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.food_diancai_fragment_sj_new, container, false);
        ViewUtils.inject(this, view);
        // If no BeanChangedEvent has arrived yet, shopId stays empty and the request URL ends with
        // an empty id.
        shopId = "";
        if (bean != null) {
            shopId = bean.SHOP_DUODUO_ID;
        }

        // 数据库查询相关
        MyApplication m = ((MyApplication) getActivity().getApplication());
        db = m.getDBManagerInstance().getWritableDatabase();
        // The observer uses this manager to count items and sum prices for the current order and
        // shop.
        cm = new BsjOrderManger(db);

        zidian = Utils.getValue(getActivity(), "MODE");
        http = new HttpUtils();
        http.configHttpCacheSize(0);
        // The category response is decoded as GBK text before Gson parses it.
        http.configResponseTextCharset("GBK");

        // 注册一个内容观察者，用于oder_id变化的时候通知观察者，更新界面
        String uriStr = "content://com.example.doying.bsjsystemprovider/bsjorder";
        Uri maUri = Uri.parse(uriStr);
        // The Handler is created on the main thread, so onChange runs there and may touch views.
        observer = new BsjContentdObserver(new Handler());
        // With notifyForDescendants true, changes to any URI below the bsjorder path also trigger
        // onChange.
        getActivity().getContentResolver().registerContentObserver(maUri, true, observer);

         sjadapter = new FoodListExpandableListAdapter(getActivity(), null, null);
        adapter = new MyBaseAdapter(new ArrayList<BSJhomeerjiinfo>());
        list.setAdapter(sjadapter);
        listInit();
        // When offline only the error page is shown and no request is made; nothing here retries
        // later.
        if(Utils.ischeckConnection(getActivity())) {
            page_fram.setVisibility(View.GONE);
            food_fl_loading.setVisibility(View.VISIBLE);
            getErJiData();
        } else {
            page_fram.setVisibility(View.VISIBLE);
            food_fl_loading.setVisibility(View.GONE);
        }
        food_go_mon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the host activity to be FoodSystemDianCaiListActivity;
                // setCuritem(2) switches its page while the button is briefly disabled.
                food_go_mon.setEnabled(false);
                ((FoodSystemDianCaiListActivity) getActivity()).setCuritem(2);
                food_go_mon.setEnabled(true);
            }
        });
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; clearing the field keeps a second call from
        // unregistering again.
        if (observer != null) {
            getActivity().getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the bus registration in onCreate, so events stop reaching this fragment once
        // it is destroyed.
        BusProvider.getInstance().unregister(this); // 解除注册
    }

    private void getErJiData() {
        String url = "http://api.foodshop.example/mobile/new/dyb_mobile.jsp?action=mydyb&single=newdybproType&duoduoId=" + shopId;
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            // One Message is taken when the callback is built; each outcome sets its code and
            // sends it once, from the main thread on failure or from the worker thread on success.
            Message msg = handler.obtainMessage();

            @Override
            public void onFailure(HttpException exception, String errorMsg) {
                msg.what = 400;
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                final String json = responseInfo.result;
                // Parsing runs off the main thread; the finally block sends the message on every
                // path, so the loading spinner is always hidden.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Gson gson = new Gson();
                            BsjEjList fromJson = gson.fromJson(json, BsjEjList.class);
                            String state = fromJson.STATE;
                            // Only the state "0002" counts as success (code 200 with the root
                            // list); another state gives 300, and any exception, including a null
                            // parse result, gives 500.
                            if ("0002".equals(state)) {
                                ArrayList<BsjEjBean> list = fromJson.root;
                                msg.what = 200;
                                msg.obj = list;
                            } else {
                                msg.what = 300;
                            }
                        } catch (Exception e) {
                            msg.what = 500;
                        } finally {
                            handler.sendMessage(msg);
                        }
                    }
                }.start();
            }

        });

    }

    /**
     * Every code first hides the loading spinner; 200 and 300 hide the error page, while 400 and
     * 500 show it so the user sees the failure.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int what = msg.what;
            food_fl_loading.setVisibility(View.GONE);
            switch (what) {
                case 200:
                    page_fram.setVisibility(View.GONE);
                    ArrayList<BsjEjBean> list1 = (ArrayList<BsjEjBean>) msg.obj;
                    BsjEjBean info = setInfoBean();
                    if("11".equals(zidian) || "10".equals(zidian)){
                        // Only the first kind whose trimmed id is "996" is removed; the break
                        // stops the for-each right after the removal, which would otherwise throw
                        // ConcurrentModificationException on the next step.
                        for (BsjEjBean si : list1) {
                            if("996".equals((si.KIND_ID+"").trim())){
                                list1.remove(si);
                                break;
                            }
                        }
                    }else{
                        // The extra category goes at the end, so it becomes the last group.
                        list1.add(info);
                    }
                    list2sjAdapterData(list1);
                    break;
                case 300:
                    page_fram.setVisibility(View.GONE);
                    ToastUtil.toastMsg(context, "没有数据");
                    break;
                case 400:
                    ToastUtil.toastMsg(context, "网络异常");
                    page_fram.setVisibility(View.VISIBLE);
                    break;
                case 500:
                    ToastUtil.toastMsg(context, "数据异常");
                    page_fram.setVisibility(View.VISIBLE);
                    break;
            }
        }

        ;
    };
    private ArrayList<BSJhomeerjiinfo> homeerji = new ArrayList<BSJhomeerjiinfo>();
    private FoodRoomBean bean;

    /**
     * Builds a local category with an empty product list, so it gets an empty child list and a
     * group click on it falls back to showF with its own id "9999".
     */
    private BsjEjBean setInfoBean() {
        BsjEjBean info = new BsjEjBean();
        info.product_list = new ArrayList<FenLeiBean>();
        info.KIND_ID = "9999";

        info.KIND_NAME = "机动菜";

        info.WEIGHT = "9999";
        return info;
    }

    @Subscribe
    public void onBeanChanged(BeanChangedEvent event) {
        // A null bean never replaces the current one; onCreateView reads it for shopId and the
        // observer for the order id.
        if (event.bean != null) {
            bean = event.bean;
        }
    }

    private class BsjContentdObserver extends ContentObserver {
        public BsjContentdObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            // 更新一个底部页面
            String order_id = "";
            if (bean != null) {
                order_id = bean.ORDER_ID + "";
            }
            if (!order_id.isEmpty()) {
                int count = cm.queryCount(order_id, shopId);
                float price = cm.querySumPrice(order_id, shopId);
                if (count <= 0) {
                    assortment_ad.setVisibility(View.GONE);
                } else {
                    assortment_ad.setVisibility(View.VISIBLE);
                    // For example, 120 items show "99+", 5 show "5" and 0 hide the badge.
                    if (count > 99) {
                        assortment_ad.setText("99+");
                    } else {
                        assortment_ad.setText(count + "");
                    }
                }

                // A sum of 12.5 shows "￥ 12.5"; zero or less hides the label.
                if (price > 0) {
                    food_list_price.setVisibility(View.VISIBLE);
                    food_list_price.setText("￥ " + price);
                } else {
                    food_list_price.setVisibility(View.GONE);
                }
            }
            super.onChange(selfChange);
        }
    }

    //** ListView start
    private LayoutInflater inflater;
    private FoodListExpandableListAdapter sjadapter;
    @ViewInject(R.id.red_pack_me_cus_ptrclass)
    private PtrClassicFrameLayout mPtrFrame;

    /**
     * Clicks compare against the selection the adapter stores, so the fragment is switched only
     * when the selection really changes; both listeners return false so the list still handles
     * expanding itself.
     */
    private void listInit() {
        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                int gPos = sjadapter.getGroupPos();
                int cPos = sjadapter.getChildPos();
                if(groupPosition != gPos || cPos != childPosition){
                    sjadapter.setPos(groupPosition,childPosition);
                    FenLeiBean fenLeiBean = sjadapter.getGroupList().get(groupPosition);
                    String kId = fenLeiBean.KIND_ID;
                    HashMap<String, ArrayList<FenLeiBean>> childList = sjadapter.getChildList();
                    ArrayList<FenLeiBean> arrayList = childList.get(kId);
                    // The child's kind id is looked up in the child map under its group's kind id,
                    // the same key list2sjAdapterData used.
                    String kid = arrayList.get(childPosition).KIND_ID;
                    showF(kid);
                }
                sjadapter.notifyDataSetChanged();
                return false;
            }
        });
        list.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                int tempPos = sjadapter.getGroupPos();
                if(tempPos != groupPosition){
                    // Selecting a group also marks its first child, and that child's fragment is
                    // shown; a group without children shows the fragment for its own kind id.
                    sjadapter.setPos(groupPosition,0);
                    FenLeiBean fenLeiBean = sjadapter.getGroupList().get(groupPosition);
                    String kId = fenLeiBean.KIND_ID;
                    HashMap<String, ArrayList<FenLeiBean>> childList = sjadapter.getChildList();
                    ArrayList<FenLeiBean> arrayList = childList.get(kId);
                    if(arrayList != null && arrayList.size() > 0) {
                        String kid = arrayList.get(0).KIND_ID;
                        showF(kid);
                    }else {
                        showF(kId);
                    }
                }
                return false;
            }
        });

        //点击组后另一组收起
        list.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapses the group at the position the adapter reports from getTempPos whenever
                // a different group opens, so at most one stays expanded.
                int tempPos = sjadapter.getTempPos();
                if (groupPosition != tempPos) {
                    list.collapseGroup(tempPos);
                }
            }
        });

    };

    /**
     * Groups keep the server order; children are keyed by KIND_ID in a LinkedHashMap, so a
     * repeated KIND_ID leaves two groups but only the later product list.
     */
    private void list2sjAdapterData(final ArrayList<BsjEjBean> list) {
        new Thread() {
            public void run() {
                int size = list.size(); // 一级
                ArrayList<FenLeiBean> groupList = new ArrayList<>();
                LinkedHashMap<String, ArrayList<FenLeiBean>> childList = new LinkedHashMap<>();
                for (int i = 0; i < size; i++) {
                    FenLeiBean fenLeiBean = new FenLeiBean();
                    BsjEjBean bsjEjBean = list.get(i);
                    fenLeiBean.KIND_ID = bsjEjBean.KIND_ID;
                    fenLeiBean.KIND_NAME = bsjEjBean.KIND_NAME;
                    fenLeiBean.WEIGHT = bsjEjBean.WEIGHT;
                    ArrayList<FenLeiBean> product_list = bsjEjBean.product_list;
                    groupList.add(fenLeiBean);
                    //二级
                    childList.put(fenLeiBean.KIND_ID,product_list);
                }

                // The result goes back through hd so the adapter is only changed on the main
                // thread.
                Message obtainMessage = hd.obtainMessage();
                obtainMessage.what = 200;
                Bundle data = new Bundle();
                data.putSerializable("group", groupList);
                data.putSerializable("child", childList);
                obtainMessage.setData(data);
                hd.sendMessage(obtainMessage);
            }
        }.start();
    }

    //list实现
    private Handler hd = new Handler() {
        public void handleMessage(Message msg) {
            int code = msg.what;
            if (200 == code) {
                Bundle data = msg.getData();
                ArrayList<FenLeiBean> groupList = (ArrayList<FenLeiBean>) data.getSerializable("group");
                LinkedHashMap<String, ArrayList<FenLeiBean>> childList = (LinkedHashMap<String, ArrayList<FenLeiBean>>) data.getSerializable("child");
                sjadapter.setGroupList(groupList);
                sjadapter.setChildList(childList);
                // An empty group list leaves nothing to show initially.
                if (groupList.isEmpty()) {
                    sjadapter.notifyDataSetChanged();
                    return;
                }
                FenLeiBean bean = groupList.get(0);
                String kinId = bean.KIND_ID;
                ArrayList<FenLeiBean> childList1 = childList.get(kinId);
                FoodDianCaiShopFragment kidf;
                // The first group's first child is shown if it has children, otherwise the group
                // itself; temp records that id so map and curKid match what was added.
                String temp = kinId;
                // When the fragment is detached no transaction runs, but the adapter still gets
                // the new data.
                if (getActivity() != null) {
                    beginTransaction = getChildFragmentManager().beginTransaction();
                    if (map == null) {
                        map = new HashMap<String, FoodDianCaiShopFragment>();
                    }
                    if(childList1 != null && childList1.size() > 0){
                        FenLeiBean b = childList1.get(0);
                        kidf = FoodDianCaiShopFragment.newInstance(b.KIND_ID, shopId);
                        temp = b.KIND_ID;
                    }else{
                        kidf = FoodDianCaiShopFragment.newInstance(kinId, shopId);
                    }
                    beginTransaction.add(R.id.food_fl_fram_list, kidf);
                    map.put(temp, kidf);
                    curKid = temp;

                    // Expanding group 0 shows the initial selection that matches the added
                    // fragment.
                    list.expandGroup(0);
                    beginTransaction.commit();
                }
                sjadapter.notifyDataSetChanged();
            }
        }
    };

    // 切换页面
    private void showF(String kid) {
        beginTransaction = getChildFragmentManager().beginTransaction();
        if (map == null) {
            map = new HashMap<String, FoodDianCaiShopFragment>();
        }
        if (!map.containsKey(kid)) {
            FoodDianCaiShopFragment kidf = FoodDianCaiShopFragment.newInstance(kid, shopId);
            // 判断fragment是否已经被添加
            if (!(getChildFragmentManager().getFragments() != null && getChildFragmentManager().getFragments().contains(kidf))) {
                beginTransaction.add(R.id.food_fl_fram_list, kidf);
            }
            map.put(kid, kidf);
            if (map.containsKey(curKid)) {
                beginTransaction.hide(map.get(curKid));
            }
            beginTransaction.show(kidf);
            beginTransaction.commit();
        } else {
            FoodDianCaiShopFragment f = map.get(kid);
            if (!(getChildFragmentManager().getFragments() != null && getChildFragmentManager().getFragments().contains(f))) {
                beginTransaction.add(R.id.food_fl_fram_list, f);
            }
            if (map.containsKey(curKid)) {
                beginTransaction.hide(map.get(curKid));
            }
            beginTransaction.show(f);
            beginTransaction.commit();
        }
        curKid = kid;
    }

    /**
     * Highlights the row at selectPos (grey background, red text) and paints the others white with
     * black text; selectPos starts at 0, so the first row is highlighted until set.
     */
    class MyBaseAdapter extends BaseAdapter<BSJhomeerjiinfo> {
        private int selectPos;

        public MyBaseAdapter(List<BSJhomeerjiinfo> data) {
            super(data);
        }

        public void setSelectPos(int pos) {
            this.selectPos = pos;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView view;
            if (convertView == null) {
                view = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.item_food_fl, parent, false);
            } else {
                // A recycled view is cast back to TextView, which needs the item layout's root to
                // be a TextView.
                view = (TextView) convertView;
            }
            String name = data.get(position).KIND_NAME;
            view.setText(name + "");
            if (selectPos == position) {
                view.setBackgroundColor(Color.parseColor("#f4f4f4"));
                view.setTextColor(Color.RED);
            } else {
                view.setBackgroundColor(Color.WHITE);
                view.setTextColor(Color.BLACK);
            }
            return view;
        }
    }

}
