/*
 * Lets a user reserve a beauty-service project at the shop passed in the launching intent. On
 * start it fetches the shop's products into a selectable list and prefetches the staff list, which
 * later fills a grid dialog for viewing or assigning a staff member to the selected product or
 * package item. Submitting checks login, the contact fields and the staff choice, then builds a
 * confirm dialog whose OK posts a GB2312 form and opens the order view. Two flags, iswork and
 * isconn, are set while product or staff requests run and cleared in their callbacks; taps use
 * them to refuse overlapping work.
 */
package com.dd369.doying.bsj.liren;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.activity.LoginActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.BSJShopinfo;
import com.dd369.doying.domain.BeautyProductBean;
import com.dd369.doying.domain.BeautyProductList;
import com.dd369.doying.domain.BeautyStaffBean;
import com.dd369.doying.domain.BeautyStaffList;
import com.dd369.doying.domain.FoodOrderList;
import com.dd369.doying.domain.TaoCanBean;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.MyGridView;
import com.dd369.doying.ui.dialog.AlertCommDialog;
import com.dd369.doying.ui.dialog.ListDialog;
import com.dd369.doying.utils.TimeUtils;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.dd369.o2o.slidedatetimepicker.SlideDateTimeListener;
import com.dd369.o2o.slidedatetimepicker.SlideDateTimePicker;
import com.example.doying.R;
import com.lzy.okgo.OkGo;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 预定项目
 */
public class PersonProjectActivty extends FragmentActivity {

    private ProgressBar bsj_me_loading;
    private LinearLayout ll_group;

    private EditText et_humannum;
    private TextView tv_choosedate;

    private EditText et_contacts;
    private EditText et_tels;
    private TextView action_edit;
    private ListView mylv_pro;
    private Button bt_show;
    /**
     * Shop passed in the "bean" extra; when present its SHOP_ID and DUODUO_ID become shopId and
     * shop_ddid for every request.
     */
    private BSJShopinfo info;
    private TextView top_text_center;
    private ImageButton top_back;

    /**
     * Staff list from the last successful getPersonList call; null until then, and
     * showPersonDialog shows nothing while it is null.
     */
    private ArrayList<BeautyStaffBean> personGroups;
    /**
     * Products from the last successful getProjectList call; the same list object becomes
     * listAdapter.data, so selection state stored on its beans is what gets submitted.
     */
    private ArrayList<BeautyProductBean> productGroups;
    private ListAdapter listAdapter;
    private PtrClassicFrameLayout mPtrFrame;
    /**
     * True while a staff request started by showFun or a pull refresh is running; getPersonList's
     * callbacks reset it, and the show and add buttons refuse to start another fetch while it is
     * set.
     */
    private boolean isconn;
    private GdAdapter gdAdapter;
    private Button bt_sub;
    /**
     * Sent as shopId to the product query, while shop_ddid goes to the staff query and the
     * reservation form.
     */
    private String shopId;
    /**
     * Set while a product refresh or a submit step is in progress; the submit paths show a busy
     * toast instead of continuing while it is true, and every request callback clears it.
     */
    private boolean iswork;
    /**
     * Created on the first confirmed submit and reused for later ones; the order callbacks dismiss
     * it only if it is showing.
     */
    private LoadingDialog ld;
    private String shop_ddid;
    /**
     * Reservation day as yyyyMMdd, kept alongside date so a successful order can pass it to the
     * order view as "time".
     */
    private String dateymd="";

    /**
     * Order matters here: initView must run before the header and buttons are touched, and the
     * loading bar is shown before the first product and staff requests so their callbacks can hide
     * it.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_project);
        info = (BSJShopinfo) getIntent().getSerializableExtra("bean");
        // With no bean extra, shopId and shop_ddid stay null and the requests below are still sent
        // with them.
        if(info!=null)
        {
            shopId =  info.SHOP_ID;
            shop_ddid = info.DUODUO_ID;
        }

        initView();

        top_text_center.setText("预定项目");
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        action_edit.setText("查看");
        action_edit.setVisibility(View.VISIBLE);
        action_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Disabled so repeated taps cannot open several screens; the logged-in branch
                // re-enables it at once, and the login branch re-enables it in onActivityResult
                // for request 68.
                action_edit.setEnabled(false);
                boolean isload = Utils.isLoading(getApplicationContext());
                if(!isload)
                {

                    Intent intent = new Intent(PersonProjectActivty.this,
                            LoginActivity.class);
                    // Request code 68 lets onActivityResult open the order view after a successful
                    // login (result code 2).
                    startActivityForResult(intent, 68);
                }else
                {
                    Intent intent = new Intent(PersonProjectActivty.this,MyBoobeautyNewActivity.class);
                    intent.putExtra("duoduoId", shop_ddid);
                    startActivity(intent);
                    action_edit.setEnabled(true);

                }

            }
        });
        // Products and staff load in parallel; tag 0 makes the staff call a silent prefetch that
        // opens no dialog and shows no error toast.
        bsj_me_loading.setVisibility(View.VISIBLE);
        getProjectList();
        getPersonList(0, 0);

        bt_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a staff fetch is running another tap only shows a busy toast, so at most
                // one fetch started here runs at a time.
                if (isconn) {
                    ToastUtil.toastMsg(getApplicationContext(), "网络忙");
                } else {
                    // With no staff cached, showFun fetches with tag 1 and the callback opens the
                    // view-only dialog; otherwise the cached list is shown at once.
                    if (personGroups == null || personGroups.isEmpty()) {
                        showFun(1, 0);
                    } else {
                        showPersonDialog(0, false, false);
                    }
                }
            }
        });

    }

    /**
     * Marks a staff fetch as running and shows the loading bar, then fetches; fun becomes the tag
     * that decides which dialog the success callback opens, and pos is the row or package index
     * that dialog will update.
     */
    private void showFun(int fun, int pos) {
        bsj_me_loading.setVisibility(View.VISIBLE);
        isconn = true;
        getPersonList(fun, pos);
    }

    /**
     * Binds views, seeds the date and contact fields, wires the product list and pull refresh, and
     * installs the submit handler.
     */
    private void initView() {
        mylv_pro = (ListView) findViewById(R.id.mylv_pro);
        top_back = (ImageButton) findViewById(R.id.top_back);
        top_text_center = (TextView) findViewById(R.id.top_text_center);
        bsj_me_loading = (ProgressBar) findViewById(R.id.bsj_me_loading);
        mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_grid_view_bsj_food);
        bt_show = (Button) findViewById(R.id.bt_show);
        bt_sub = (Button) findViewById(R.id.bt_sub);
        ll_group = (LinearLayout) findViewById(R.id.ll_group);
        tv_choosedate = (TextView) findViewById(R.id.tv_choosedate);

        et_humannum = (EditText) findViewById(R.id.et_humannum);
        et_contacts = (EditText) findViewById(R.id.et_contacts);
        et_tels = (EditText) findViewById(R.id.et_tels);
        action_edit = (TextView) findViewById(R.id.action_edit);

        // Seeds the visible reservation time with the current minute, so date is set even if the
        // picker is never opened.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm", Locale.getDefault());
        String dateNow = mSimpleDateFormat.format(new Date());
        dateymd = TimeUtils.getTimeDir(new Date(),"yyyyMMdd");
        date = dateNow.toString();
        tv_choosedate.setText(dateNow);
        tv_choosedate.setOnClickListener(dateListener);

        String name = Utils.getCusName(getApplicationContext());
        String mb = Utils.getMb(getApplicationContext());

        et_contacts.setText(name);
        et_tels.setText(mb);
        ll_group.setVisibility(View.GONE);
        // Stays disabled until the first staff request finishes, successfully or not; both
        // getPersonList callbacks enable it.
        bt_show.setEnabled(false);


        listAdapter = new ListAdapter(new ArrayList<BeautyProductBean>());
        mylv_pro.setAdapter(listAdapter);
        mylv_pro.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // listAdapter.pos is the selected row, or -1 for none; a tap on the
                // already-selected row changes nothing.
                int pos = listAdapter.pos;
                if (pos != position) {

                    if (pos >= 0) {
                        BeautyProductBean beautyProductBean = listAdapter.data.get(pos);
                        // Leaving a row drops its staff choice so a stale assignment cannot be
                        // submitted later; for packages only the first item's choice is cleared
                        // here.
                        beautyProductBean.beautyStaffBean = null;

                        ArrayList<TaoCanBean> list = beautyProductBean.PRODUCT_LIST;
                        if (list != null && !list.isEmpty()) {

                            list.get(0).beautyStaffBean = null;

                        }
                    }

                    // Redrawing the list makes getView paint the new row red and show its add
                    // button, package grid or staff name.
                    listAdapter.pos = position;
                    listAdapter.notifyDataSetChanged();

                }
            }
        });

        // Sets up pull-to-refresh, which reloads both products and staff.
        initPtrFrame();

        bt_sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Gate order: connectivity, a busy check, then a selected product; each failure
                // shows a toast and returns before any state is changed.
                boolean con = Utils.ischeckConnection(getApplicationContext());
                if (!con) {
                    ToastUtil.toastMsg(getApplicationContext(), "网络异常");
                    return;
                }

                if (iswork) {
                    ToastUtil.toastMsg(getApplicationContext(), "网络忙");
                    return;
                }

                if (listAdapter.pos < 0) {
                    ToastUtil.toastMsg(getApplicationContext(), "请选择项目");
                    return;
                }

                //美容师是否添加了
                iswork = true;

                // From here the selected product's own staff choice is what is sent; without one
                // the toast asks for a staff member and iswork is reset.
                int pos1 = listAdapter.pos;
                //选中实体
                BeautyProductBean beautyProductBean = listAdapter.data.get(pos1);
                String s = beautyProductBean.TC_PIDS;
                //套餐
                ArrayList<TaoCanBean> list = beautyProductBean.PRODUCT_LIST;
                String pid = beautyProductBean.PRODUCT_ID;///产品ID
                //提交人和名称
                StringBuffer sb = new StringBuffer();
                StringBuffer sb1 = new StringBuffer();

                BeautyStaffBean beautyStaffBean = beautyProductBean.beautyStaffBean;
                if (beautyStaffBean != null) {
                    String id = beautyStaffBean.ID;
                    if (id != null && !"".equals(id.trim())) {

                        // Payload is product id, "_1_-" and staff id; product P1 with staff S2
                        // gives "P1_1_-S2", while msg1 is the readable "name:staff" line for the
                        // confirm dialog.
                        sb.append(pid + "_1_" + "-" + id);
                        sb1.append(beautyProductBean.PRODUCT_NAME + ":" + beautyStaffBean.BEAUTYNAME);
                        String msg = sb.toString();
                        String msg1 = sb1.toString();

                        // Cleared before the login check so a trip to LoginActivity does not leave
                        // the button stuck on the busy toast.
                        iswork = false;

                        // Not logged in: request code 60 lets onActivityResult rerun the checks
                        // through excuseFun after a login that returns result code 2.
                        boolean flag = Utils.isLoading(getApplicationContext());
                        if (!flag) {

                            Intent intent = new Intent(PersonProjectActivty.this,
                                    LoginActivity.class);
                            startActivityForResult(intent, 60);
                        } else {

                            String contact = et_contacts.getText().toString().trim();

                            if (contact == null || "".equals(contact)) {
                                ToastUtil.toastMsg(getApplicationContext(), "填写联系人");
                                return;
                            }
                            String tel = et_tels.getText().toString().trim();
                            // Accepts exactly 11 digits starting with 1 and a second digit from 3
                            // to 9; "19900000000" passes, while "12000000000" or a 10-digit string
                            // fails.
                            if (tel == null || "".equals(tel) || !tel.matches("^1[3-9][0-9]\\d{8}$")) {
                                ToastUtil.toastMsg(getApplicationContext(), "请输入正确的手机号码");
                                return;
                            }

                            if (listAdapter.pos < 0) {
                                ToastUtil.toastMsg(getApplicationContext(), "请选择项目");
                                return;
                            }

                            // Only opens the confirm dialog; nothing is sent until its OK is
                            // pressed.
                            dialogInfo(beautyProductBean, msg, msg1);


                        }
                    } else {
                        iswork = false;
                        ToastUtil.toastMsg(getApplicationContext(), "请选择美容师");
                        return;
                    }
                } else {
                    iswork = false;
                    ToastUtil.toastMsg(getApplicationContext(), "请选择美容师");
                    return;
                }


            }
        });
    }

    /**
     * Loads this shop's products; state "0002" is success, which replaces the list data and
     * reveals the booking form, while any other state shows the server MESSAGE.
     */
    private void getProjectList() {

        OkGo.<BeautyProductList>get("http://www.booking.example/appmobile/new/meirong_mobile.jsp?action=getBeautyProduct")
                .tag(this)
                .params("shopId", shopId)
                .execute(new JsonCommCallback<BeautyProductList>() {
                    @Override
                    public void onSuccess(BeautyProductList beautyProductList, Call call, Response response) {


                        String state = beautyProductList.STATE;

                        if ("0002".equals(state)) {

                            productGroups = beautyProductList.root;

                            // The adapter now shares productGroups, so the staff beans later
                            // attached to these products belong to the same objects submit reads.
                            listAdapter.data = productGroups;
                            listAdapter.notifyDataSetChanged();
                            ll_group.setVisibility(View.VISIBLE);

                        } else {
                            String msg = beautyProductList.MESSAGE;
                            ToastUtil.toastMsg(getApplicationContext(), msg);
                        }

                        // Runs after both outcomes, ending the busy state, the pull-refresh header
                        // and the loading bar together.
                        iswork = false;
                        closePtrClassicFrameLayout();
                        bsj_me_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                        iswork = false;
                        bsj_me_loading.setVisibility(View.GONE);
                        closePtrClassicFrameLayout();

                        // No response means the request never got an HTTP reply; otherwise status
                        // codes are bucketed, e.g. 404 gives the address toast, 503 the service
                        // toast and 302 the generic network toast.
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

    /**
     * Fetches staff for shop_ddid; tag picks the follow-up: 0 stores the list silently, 1 opens
     * the view-only dialog, 2 opens the picker for row pos, and 3 opens the picker for package
     * item pos of the selected row.
     */
    private void getPersonList(int tag, final int pos) {

        OkGo.<BeautyStaffList>get("http://www.booking.example/appmobile/new/meirong_mobile.jsp?action=getBeautyStaff")
                .tag(this)
                .params("shop_duoduoId", shop_ddid)
                .execute(new JsonCommCallback<BeautyStaffList>() {
                    @Override
                    public void onSuccess(BeautyStaffList beautyStaffList, Call call, Response response) {


                        String state = beautyStaffList.STATE;

                        // Enabled on every reply, so the show button works after the first attempt
                        // even when it failed.
                        bt_show.setEnabled(true);

                        if ("0002".equals(state)) {
                            personGroups = beautyStaffList.root;

                            // Each dialog reads personGroups, so the assignment above must come
                            // first.
                            if (1 == tag) {
                                showPersonDialog(0, false, false);
                            } else if (2 == tag) {

                                showPersonDialog(pos, false, true);

                            } else if (3 == tag) {

                                showPersonDialog(pos, true, true);
                            }
                        } else {
                            // Tag 0 is the silent prefetch, so error messages only appear for
                            // fetches the user asked for.
                            if (tag > 0) {
                                String msg = beautyStaffList.MESSAGE;
                                ToastUtil.toastMsg(getApplicationContext(), msg);
                            }
                        }

                        // Clearing isconn here lets the show and add buttons start a new fetch.
                        isconn = false;
                        bsj_me_loading.setVisibility(View.GONE);
                        closePtrClassicFrameLayout();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);

                        bt_show.setEnabled(true);
                        isconn = false;
                        bsj_me_loading.setVisibility(View.GONE);
                        closePtrClassicFrameLayout();

                        // Same status buckets as getProjectList, again skipped for the silent tag
                        // 0 fetch.
                        if (tag > 0) {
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


                    }
                });
    }
    //******************************时间选择器************************************
    private SlideDateTimeListener slistener = new SlideDateTimeListener() {
        // Stores the picked time in both formats, date for the reservation form and dateymd for
        // the order view, and shows the first on screen.
        @Override
        public void onDateTimeSet(Date datedd) {
            date = TimeUtils.getTimeDir(datedd, "yyyy-MM-dd HH:mm");
            dateymd = TimeUtils.getTimeDir(datedd,"yyyyMMdd");
            tv_choosedate.setText(date);
        }

        @Override
        public void onDateTimeCancel() {
        }
    };
    /**
     * Reservation time as "yyyy-MM-dd HH:mm", seeded in initView and replaced by the picker;
     * subData1 sends it as reservedate.
     */
    private String date;
    private View.OnClickListener dateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap builds a new picker that opens at the current time, cannot go earlier than
            // now, and is capped by TimeUtils.get2Date with 60.
            new SlideDateTimePicker.Builder(getSupportFragmentManager())
                    .setListener(slistener).setInitialDate(new Date())
                    .setMinDate(new Date())
                    .setMaxDate(TimeUtils.get2Date(new Date(), 60))
                    .build().show();
        }
    };


    // *******************网格弹出框*********************
    public void showPersonDialog(final int pos, final boolean flag, final boolean isSetting) {

        // Builds a grid dialog of staff names; pos is the target index, flag sends the choice to a
        // package item instead of the product, and isSetting decides whether taps pick anyone.
        ListDialog.Builder builder = new ListDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(
                R.layout.gridview_product_dialog, null);

        TextView title_view_text = (TextView) view
                .findViewById(R.id.title_view_text);
        GridView mygv_pro = (GridView) view.findViewById(R.id.mygv_pro);
        // A fresh adapter is made per dialog and shares the personGroups list rather than copying
        // it.
        final ListDialog dialogg = builder.listDialog1(view);
        final GdAdapter gdAdapter = new GdAdapter(new ArrayList<BeautyStaffBean>());


        // With no staff loaded nothing is shown at all, so callers fetch first through showFun.
        if (personGroups != null) {
            gdAdapter.data = personGroups;
            mygv_pro.setAdapter(gdAdapter);

            if (isSetting) {
                title_view_text.setText("选择美容师");
                mygv_pro.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        dialogg.dismiss();

                        BeautyStaffBean bean = gdAdapter.data.get(position);
                        // The product is always the currently selected row, whatever pos was
                        // passed; pos only picks the package item when flag is true.
                        BeautyProductBean beautyProductBean = listAdapter.data.get(listAdapter.pos);
                        // Package case writes to PRODUCT_LIST at pos, which excuseFun later reads
                        // item by item; otherwise the product's own beautyStaffBean is set.
                        if (flag) {
                            beautyProductBean.PRODUCT_LIST.get(pos).beautyStaffBean = bean;
                        } else {
                            beautyProductBean.beautyStaffBean = bean;
                        }

                        listAdapter.notifyDataSetChanged();

                    }
                });
            } else {
                title_view_text.setText("查看美容师");
            }
            dialogg.show();
            // The dialog is sized after show(), taking two thirds of MyApplication.height, e.g.
            // 1920 gives 1280.
            int dh = MyApplication.height * 2 / 3;
            WindowManager.LayoutParams p = dialogg.getWindow().getAttributes();
            p.height = dh;
            dialogg.getWindow().setAttributes(p);
            dialogg.getWindow().setWindowAnimations(R.style.dialog_shop);
        }
    }


    /**
     * Refresh starts on release rather than mid-pull, and the header stays visible until
     * closePtrClassicFrameLayout is called from the request callbacks.
     */
    private void initPtrFrame() {
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(false);
        mPtrFrame.setKeepHeaderWhenRefresh(true);

        mPtrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                setRefreshFun();
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh is only offered when the list content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    /**
     * Drops any request still tagged with this activity, clears the selection and reloads both
     * lists; iswork and isconn stay set until the respective callbacks reset them.
     */
    public void setRefreshFun() {

        boolean connect = Utils.ischeckConnection(getApplicationContext());

        if (connect) {
            OkGo.getInstance().cancelTag(this);
            bsj_me_loading.setVisibility(View.GONE);

            iswork = true;
            isconn = true;

            // Resetting the selection keeps submit from reading a row index from the old list.
            if (listAdapter != null) {
                listAdapter.pos = -1;
            }

            // Both loaders close the refresh header; whichever finishes first closes it.
            getProjectList();
            getPersonList(0, 0);

        } else {

            Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
            closePtrClassicFrameLayout();
        }

    }

    /**
     * Ends the pull-refresh animation; a no-op until initView has bound the frame.
     */
    public void closePtrClassicFrameLayout() {
        if (mPtrFrame != null) {
            mPtrFrame.refreshComplete();
        }
    }

    /**
     * Product list that highlights the selected row and, for it, shows the add button plus either
     * the package items or the assigned staff name.
     */
    class ListAdapter extends BaseAdapter<BeautyProductBean> {
        /**
         * Selected row index; -1 means none, and every submit path checks it before reading data.
         */
        public int pos = -1;

        public ListAdapter(List<BeautyProductBean> data) {
            super(data);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplication()).inflate(
                        R.layout.item_beautyproduct_list, null);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
                holder.iv_downup = (ImageView) convertView.findViewById(R.id.iv_downup);
                holder.tv_person = (TextView) convertView.findViewById(R.id.tv_person);
                holder.mygv_child = (MyGridView) convertView.findViewById(R.id.mygv_child);
                holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // A product counts as a package only when TC_PIDS is non-empty and PRODUCT_LIST has
            // items; the same test decides the arrow, the child grid and the child adapter below.
            final BeautyProductBean beautyProductBean = data.get(position);
            String product_name = beautyProductBean.PRODUCT_NAME;
            String tc_pids = beautyProductBean.TC_PIDS;
            final ArrayList<TaoCanBean> groupList = beautyProductBean.PRODUCT_LIST;
            final BeautyStaffBean beautyStaffBean = beautyProductBean.beautyStaffBean;
            String product_price = beautyProductBean.PRODUCT_PRICE;
            // Price is shown as the raw server string after a yuan sign.
            holder.tv_price.setText("￥" + product_price);
            holder.iv_add.setVisibility(View.GONE);
            if (tc_pids != null && !"".equals(tc_pids) && groupList != null && !groupList.isEmpty()) {
                holder.iv_downup.setVisibility(View.VISIBLE);

                holder.iv_downup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                holder.iv_downup.setVisibility(View.GONE);
                holder.iv_downup.setOnClickListener(null);
            }
            holder.tv_title.setText(product_name);
            // Recycled rows can carry a previous row's state, so both branches reset title colour,
            // child grid and staff label.
            if (pos == position) {
                holder.tv_title.setTextColor(Color.RED);

                if (tc_pids != null && !"".equals(tc_pids) && groupList != null && !groupList.isEmpty()) {
                    holder.iv_add.setVisibility(View.VISIBLE);
                    holder.mygv_child.setVisibility(View.VISIBLE);
                } else {
                    // Single product: the staff line appears only once a staff member has been
                    // assigned.
                    holder.mygv_child.setVisibility(View.GONE);
                    holder.iv_add.setVisibility(View.VISIBLE);

                    if (beautyStaffBean != null) {
                        holder.tv_person.setVisibility(View.VISIBLE);
                        String name = beautyStaffBean.BEAUTYNAME;
                        holder.tv_person.setText("美容师:" + name);
                    } else {
                        holder.tv_person.setVisibility(View.GONE);
                        holder.tv_person.setText("");
                    }
                }

                // A fresh listener per bind captures this row's position; with no staff cached it
                // fetches with tag 2 so the picker opens for this row when the list arrives.
                holder.iv_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isconn) {
                            ToastUtil.toastMsg(getApplicationContext(), "网络忙");
                        } else {
                            if (personGroups == null || personGroups.isEmpty()) {
                                showFun(2, position);
                            } else {
                                showPersonDialog(position, false, true);
                            }
                        }
                    }
                });
            } else {
                // Unselected rows hide the package grid and staff name, so only the selected row
                // shows its assignment.
                holder.tv_title.setTextColor(Color.BLACK);
                holder.tv_title.setSelected(false);
                holder.mygv_child.setVisibility(View.GONE);
                holder.tv_person.setVisibility(View.GONE);
                holder.tv_person.setText("");
            }

            // A new child adapter is built on every bind for package rows, showing the package
            // item names in the row's grid.
            if (tc_pids != null && !"".equals(tc_pids) && groupList != null && !groupList.isEmpty()) {

                ChildAdapter childAdapter = new ChildAdapter(new ArrayList<TaoCanBean>());

                if (pos == position) {
                    childAdapter.isshow = true;
                } else {
                    childAdapter.isshow = false;
                }
                childAdapter.data = groupList;
                holder.mygv_child.setAdapter(childAdapter);
                childAdapter.notifyDataSetChanged();
            }

            return convertView;
        }

        /**
         * Caches the row's views in the tag so recycled rows skip findViewById.
         */
        class ViewHolder {
            public TextView tv_title;
            public ImageView iv_add;
            public ImageView iv_downup;
            public MyGridView mygv_child;
            public TextView tv_person;
            public TextView tv_price;
        }


        //*****************子适配器********************************
        class ChildAdapter extends BaseAdapter<TaoCanBean> {
            /**
             * Set from whether the parent row is selected.
             */
            public boolean isshow = false;

            public ChildAdapter(List<TaoCanBean> data) {
                super(data);
            }

            /**
             * Each cell shows only the package item's name; its add icon is always hidden.
             */
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(getApplication()).inflate(
                            R.layout.item_beautyproduct_group_list, null);
                    holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                    holder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
                    holder.tv_person = (TextView) convertView.findViewById(R.id.tv_person);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                TaoCanBean taoCanBean = data.get(position);
                String name = taoCanBean.NAME;
                BeautyStaffBean beautyStaffBean = taoCanBean.beautyStaffBean;

                holder.iv_add.setVisibility(View.GONE);
                holder.tv_title.setText(name);

                return convertView;
            }

            class ViewHolder {
                public TextView tv_title;
                public ImageView iv_add;
                public TextView tv_person;
            }
        }
    }

    /**
     * Request 68 comes from the view button and 60 from submit; result code 2 after login
     * continues the interrupted action.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-enabled for any result, so backing out of login does not leave the view button
        // disabled.
        if (requestCode == 68) {
            action_edit.setEnabled(true);
        }

        // After login from submit the checks rerun through excuseFun, since the first pass stopped
        // before the confirm dialog.
        if (requestCode == 60 && resultCode == 2) {

            excuseFun();
        } else if(requestCode == 68 && resultCode == 2){
            Intent intent = new Intent(this,MyBoobeautyNewActivity.class);
            intent.putExtra("duoduoId", shop_ddid);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels requests tagged with this activity so their callbacks do not touch views after
        // it is gone.
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Submit path used after login: fills empty contact or phone fields from stored values and
     * stops so the user can confirm them, and otherwise validates and builds the payload,
     * including every package item's staff.
     */
    private void excuseFun() {
        String num = et_humannum.getText().toString().trim();
        String contact = et_contacts.getText().toString().trim();
        String tel1 = et_tels.getText().toString().trim();

        // An empty contact triggers the refill and a confirm toast and ends the call, even when
        // the phone is valid; the user must press submit again.
        if (contact == null || "".equals(contact.trim())) {
            contact = Utils.getCusName(getApplicationContext());
            et_contacts.setText(contact);
            ToastUtil.toastMsg(getApplicationContext(), "确认联系信息");

            if (tel1 == null || "".equals(tel1) || !tel1.matches("^1[3-9][0-9]\\d{8}$")) {
                String mb = Utils.getMb(getApplicationContext());
                et_tels.setText(mb);
            }
        } else {
            // Valid contact but invalid phone: the stored number is filled in and the call ends
            // for the user to check it.
            if (tel1 == null || "".equals(tel1) || !tel1.matches("^1[3-9][0-9]\\d{8}$")) {
                tel1 = Utils.getMb(getApplicationContext());
                et_tels.setText(tel1);
                ToastUtil.toastMsg(getApplicationContext(), "确认手机号码信息");
            } else {

                // Only reached when both contact and phone are valid.
                boolean con = Utils.ischeckConnection(getApplicationContext());
                if (!con) {
                    ToastUtil.toastMsg(getApplicationContext(), "网络异常");
                    return;
                }

                if (iswork) {
                    ToastUtil.toastMsg(getApplicationContext(), "网络忙");
                    return;
                }

                // Unlike the direct button path, this path also requires a number of people.
                if ("".equals(num.trim())) {
                    ToastUtil.toastMsg(getApplicationContext(), "填写人数");
                    return;
                }
                //美容师是否添加了
                BeautyProductBean beautyProductBean = null;

                // The catch turns an out-of-range or -1 selection into null, which the next check
                // reports.
                try {
                    beautyProductBean = listAdapter.data.get(listAdapter.pos);
                } catch (Exception e) {

                }


                if (beautyProductBean == null) {
                    ToastUtil.toastMsg(getApplicationContext(), "请选择");
                    return;
                } else {
                    // Held while the payload is built; every early return below clears it again.
                    iswork = true;

                    String s = beautyProductBean.TC_PIDS;
                    //套餐
                    ArrayList<TaoCanBean> list = beautyProductBean.PRODUCT_LIST;
                    String pid = beautyProductBean.PRODUCT_ID;///产品ID
                    //提交人和名称
                    StringBuffer sb = new StringBuffer();
                    StringBuffer sb1 = new StringBuffer();
                    // Same test as the adapter: without package data the product's own staff is
                    // required, giving "P1_1_-S2" as before.
                    if (s == null || "".equals(s) || list == null || list.isEmpty()) {

                        BeautyStaffBean beautyStaffBean = beautyProductBean.beautyStaffBean;
                        if (beautyStaffBean != null) {
                            String id = beautyStaffBean.ID;
                            if (id != null && !"".equals(id.trim())) {

                                sb.append(pid + "_1_" + "-"+id);
                                sb1.append(beautyProductBean.PRODUCT_NAME + ":" + beautyStaffBean.BEAUTYNAME);

                            } else {
                                iswork = false;
                                ToastUtil.toastMsg(getApplicationContext(), "请选择美容师");
                                return;
                            }
                        }else
                        {
                            iswork = false;
                            ToastUtil.toastMsg(getApplicationContext(), "请选择美容师");
                            return;
                        }
                    } else {

                        // Package case: "P1_1_" then one "item-staff;" per item, e.g.
                        // "P1_1_C1-S2;C2-S3;", and any item without staff aborts the whole submit.
                        sb1.append(beautyProductBean.PRODUCT_NAME+"\n");
                        sb.append(pid + "_1_" );
                        for (TaoCanBean taoCanBean : list) {

                            BeautyStaffBean beautyStaffBean = taoCanBean.beautyStaffBean;
                            String prid = taoCanBean.PRODUCT_ID;
                            if (beautyStaffBean != null) {
                                String id = beautyStaffBean.ID;
                                if (id != null && !"".equals(id.trim())) {

                                    sb.append(prid + "-" + id);
                                    sb.append(";");
                                    sb1.append( taoCanBean.NAME + ":" + beautyStaffBean.BEAUTYNAME );
                                    sb1.append(";");
                                } else {

                                    iswork = false;
                                    ToastUtil.toastMsg(getApplicationContext(), "请选择美容师");
                                    return;
                                }
                            } else {
                                iswork = false;
                                ToastUtil.toastMsg(getApplicationContext(), "请选择美容师");
                                return;
                            }
                        }


                    }

                    // msg is the id payload and msg1 the readable lines, both passed to the
                    // confirm dialog.
                    String msg = sb.toString();
                    String msg1 = sb1.toString();

                    iswork = false;

                    // Fields are re-read and re-validated here because the checks above may have
                    // refilled them.
                    String contact1 = et_contacts.getText().toString().trim();

                    if (contact1 == null || "".equals(contact1)) {
                        ToastUtil.toastMsg(getApplicationContext(), "填写联系人");
                        return;
                    }
                    String tel = et_tels.getText().toString().trim();
                    if (tel == null || "".equals(tel) || !tel.matches("^1[3-9][0-9]\\d{8}$")) {
                        ToastUtil.toastMsg(getApplicationContext(), "请输入正确的手机号码");
                        return;
                    }

                    if (listAdapter.pos < 0) {
                        ToastUtil.toastMsg(getApplicationContext(), "请选择项目");
                        return;
                    }

                    // Same confirm step as the direct submit path.
                    dialogInfo(beautyProductBean, msg, msg1);

                }

            }

        }
    }

    /**
     * Shows "contact:phone", the readable staff lines and the price for confirmation; OK starts
     * the order request and Cancel only dismisses.
     */
    private void dialogInfo(final BeautyProductBean beautyProductBean, final String msg, final String msg1) {
        final AlertCommDialog alertCommDialog = new AlertCommDialog(this);
        final String contact = et_contacts.getText().toString().trim();
        final String humannums = et_humannum.getText().toString().trim();
        final String tel1 = et_tels.getText().toString().trim();

        // Built from the trimmed field values captured above, which are also what OK sends, so the
        // dialog and the request agree.
        StringBuffer sb = new StringBuffer();
        sb.append(contact + ":" + tel1 + "\n");
        sb.append(msg1 + "\n");
        sb.append("￥" + beautyProductBean.PRODUCT_PRICE);

        alertCommDialog.setContent(sb.toString());
        alertCommDialog.setDisflag(false);
        alertCommDialog.setEventOk(new AlertCommDialog.OnclickOk() {

            @Override
            public void event() {
                iswork = false;
                // The loading dialog is created once and reused on later confirms.
                if (ld == null) {
                    ld = new LoadingDialog(PersonProjectActivty.this,
                            R.layout.view_tips_loading2);
                }
                ld.show();

                // The confirm dialog stays open during the request; only a success reply dismisses
                // it.
                subData1(msg, alertCommDialog, beautyProductBean, humannums, contact, tel1);

            }
        });

        alertCommDialog.setEventCancl(new AlertCommDialog.OnclickCan() {

            @Override
            public void event() {
                alertCommDialog.setDismiss();
            }
        });
        alertCommDialog.show();
    }

    /**
     * Posts the reservation form encoded in GB2312, sending shop, customer, time, product, staff,
     * contact and phone.
     */
    private void subData1(final String msg, final AlertCommDialog dialog, BeautyProductBean beautyProductBean, final String num, final String constant, final String phone) {
        String dym = Utils.getdym(getApplicationContext());
        Utils.getCustomer(getApplicationContext());

        String bnum ="";
        try {
            // Reading the product's own staff fails when it is null, which the catch turns into an
            // empty beauty value; package items' staff are not part of this form.
            bnum = beautyProductBean.beautyStaffBean.ID;
        }catch (Exception e)
        {}
        // Every value passes through formValue, so a null such as a missing shop_ddid is sent as
        // the text "null".
        String content = "action=ProjectReserve&shop_duoduoId=" + formValue(shop_ddid) +
                "&duoduoId=" + formValue(dym) +
                "&reservedate=" + formValue(date) + "&service=" + formValue(beautyProductBean.PRODUCT_ID) +
                "&beauty=" + formValue(bnum) + "&linkman=" + formValue(constant) +
                "&contactTel=" + formValue(phone);

        OkGo.<FoodOrderList>post("http://www.booking.example/appmobile/new/meirong_mobile.jsp")
                .tag(this)
                .requestBody(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=gb2312"), content))
                .execute(new JsonCommCallback<FoodOrderList>() {
                    @Override
                    public void onSuccess(FoodOrderList foodOrderList, Call call, Response response) {


                        String state = foodOrderList.STATE;

                        if (ld != null && ld.isShowing())
                            ld.dismiss();

                        // "0002" is success: the confirm dialog closes and the order view opens
                        // for this shop and day.
                        if ("0002".equals(state)) {
                            if (dialog != null)
                                dialog.setDismiss();

                            try {

                                Intent intent = new Intent(PersonProjectActivty.this,MyBoobeautyNewActivity.class);
                                intent.putExtra("duoduoId", shop_ddid);
                                intent.putExtra("time",dateymd);
                                startActivity(intent);
                            }catch (Exception e)
                            {

                            }

                        } else {
                            String msg = foodOrderList.MESSAGE;
                            ToastUtil.toastMsg(getApplicationContext(), msg);

                        }

                        // Both reply paths clear iswork and hide the loading bar, so a failed
                        // order can be retried.
                        iswork = false;
                        bsj_me_loading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        iswork = false;
                        bsj_me_loading.setVisibility(View.GONE);

                        if (ld != null && ld.isShowing())
                            ld.dismiss();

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

    /**
     * URL-encodes a value in GB2312 to match the request's declared charset; String.valueOf turns
     * null into "null" before encoding.
     */
    private static String formValue(String value) {
        try {
            // GB2312 support is assumed; if it were missing the checked exception becomes an
            // unchecked one.
            return URLEncoder.encode(String.valueOf(value), "gb2312");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    //点击输入框以外的区域时收起软键盘
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a touch-down can hide the keyboard, and it is still passed on normally so the
        // tapped view receives it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(ev)) {
            // Other actions go to the window first and fall back to the activity's own
            // onTouchEvent when nothing handles them.
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * True when the focused view is an EditText and the touch lies outside its window rectangle;
     * e.g. a field at (40,200) of size 300x50 keeps the keyboard for a touch at (100,220) and
     * hides it for (100,300).
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Comparisons are strict, so a touch exactly on the field's edge counts as outside and
            // hides the keyboard.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    //--------------美容师适配器-----------------------

    class GdAdapter extends BaseAdapter<BeautyStaffBean> {
        /**
         * Staff grid adapter for showPersonDialog; its data is replaced by personGroups after
         * construction.
         */
        public GdAdapter(List<BeautyStaffBean> data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {

                holder = new ViewHolder();

                convertView = LayoutInflater.from(getApplication()).inflate(
                        R.layout.item_beautyproduct_person_item, null);

                holder.tv_person = (TextView) convertView.findViewById(R.id.tv_person);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each cell shows only the staff member's BEAUTYNAME.
            BeautyStaffBean bean = data.get(position);
            String name = bean.BEAUTYNAME;
            holder.tv_person.setText(name);

            return convertView;
        }

        class ViewHolder {
            public TextView tv_person;

        }
    }

}
