/*
 * Resets a user's secondary password through a verification-code flow driven by two buttons that
 * share one request chain. The code button and the submit button each validate input and record
 * which was pressed in butType. Each then sets the isWork busy flag, shows a shared loading dialog
 * and calls cIdState1, which asks the server whether the customer id exists. For the code button
 * the chain goes on to a send-code request and a 180-second countdown on the button. For submit it
 * goes on to subState1, which posts the id, new password, code and an optional duoduoId; a chooser
 * dialog backed by TCadapter can supply that duoduoId from a list of DYMInfo entries. Most failure
 * paths clear isWork and re-enable the buttons so the user can retry.
 */
package com.dd369.doying.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.BaseList;
import com.dd369.doying.domain.DYMInfo;
import com.dd369.doying.domain.DYMList;
import com.dd369.doying.domain.RegisterBean;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.dialog.ListDialog;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Holds all flow state in fields, because the async callbacks need values captured earlier by the
 * click handlers.
 */
public class FindPw2NewActivity extends FragmentActivity {


    private View footView, titleView;
    private TextView tv;
    private ListView listview;
    @ViewInject(R.id.username_regist_textview)
    TextView username_regist_textview;
    @ViewInject(R.id.bt_yzm)
    Button bt_yzm;
    @ViewInject(R.id.yzm_regist)
    ClearEditText yzm_regist;
    @ViewInject(R.id.pwd_regist)
    ClearEditText pwd_regist;
    @ViewInject(R.id.qpwd_regist)
    ClearEditText qpwd_regist;
    @ViewInject(R.id.ddid_regist)
    ClearEditText ddid_regist;
    @ViewInject(R.id.cus_regist_name)
    ClearEditText cus_regist_name;

    @ViewInject(R.id.but_regist)
    Button but_regist;
    @ViewInject(R.id.top_back)
    ImageButton top_back;
    @ViewInject(R.id.top_text_center)
    TextView top_text_center;

    /**
     * Created lazily in initBuilds and then reused each time the chooser dialog opens.
     */
    private TCadapter tcAdapter;
    /**
     * One loading dialog, created lazily by whichever path first needs it and reused by all later
     * requests.
     */
    private LoadingDialog ld;
    private ListDialog listDialog;

    /**
     * Must be exactly 11 digits starting with 1 and a second digit from 3 to 9, so a number whose
     * second digit is 2 is rejected.
     */
    String splitMb = "^1[3-9][0-9]\\d{8}$";//手机
    /**
     * matches() needs the whole string, so only exactly six digits pass.
     */
    String splitYZM = "^\\d{6}$";//验证码
    String splitEmail = "^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w+)+)$";//邮箱
    /**
     * Matched as a whole string, so only 6 to 16 letters, digits or underscores pass: a
     * 5-character input fails, and so does any inner space.
     */
    private String splitPwd = "[\\w]{6,16}";

    /**
     * Holds "phone" or "email" and picks the send-code endpoint in cIdState1; any other value
     * stops the code chain there.
     */
    private String eop = "";
    /**
     * The phone number checked for the code button; it is cleared when the number is invalid.
     */
    private String cidTemp = "";
    private String mncname;
    /**
     * Set only after every submit check passes, then read by subState1, phonehas1 and the chooser
     * title.
     */
    private String customerId, password, sendNumber;
    /**
     * "key" for the code button or "sub" for submit; it decides which id cIdState1 checks and
     * which request follows.
     */
    private String butType = "";
    /**
     * True while a request chain is running; both click handlers refuse to start another until a
     * callback clears it.
     */
    private boolean isWork = false;
    /**
     * Kept in a field so onDestroy can cancel it.
     */
    private TimeCount mTiemTimeCount;
    /**
     * Set to 1 and to the sent id whenever subState1 adds a duoduoId.
     */
    private int dyb=0;
    private String duoddid="";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_regist_find_erji);
        ViewUtils.inject(this);
        top_text_center.setText("找回二级密码");
        // The account phone comes from stored app data rather than user input, and both buttons
        // read it back from this text view.
        String phonestr = Utils.getmb(getApplicationContext());
        username_regist_textview.setText(phonestr);

        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FindPw2NewActivity.this.finish();
            }
        });
        bt_yzm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects a tap while another request is in flight and shows the busy toast.
                if (isWork) {
                    ToastUtil.toastMsg(getApplicationContext(), "网络忙");
                    return;
                }

                // Disabled at once so a double tap cannot start two requests; an invalid number, a
                // failing callback or the countdown re-enables it.
                bt_yzm.setEnabled(false);
                String name = "" + (username_regist_textview.getText().toString());
                name = name.trim();
                // Set before the request so cIdState1 checks cidTemp and then sends the code.
                butType = "key";
                if (name.matches(splitMb)) {
                    eop = "phone";
                    cidTemp = name;
                    isWork = true;
                    bt_yzm.setEnabled(false);
                    if (ld == null) {
                        ld = new LoadingDialog(FindPw2NewActivity.this, R.layout.view_tips_loading2);
                        ld.setCanceledOnTouchOutside(false);
                    }
                    ld.show();
                    // getKey only delegates to cIdState1.
                    getKey();
                } else {
                    cidTemp = "";
                    ToastUtil.toastMsg(getApplicationContext(), "请输入正确的手机号码");
                    bt_yzm.setEnabled(true);
                    return;
                }
            }
        });
        but_regist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same busy guard as the code button.
                if (isWork) {
                    ToastUtil.toastMsg(getApplicationContext(), "网络忙");
                    return;
                }
                but_regist.setEnabled(false);
                // "sub" makes cIdState1 check customerId and then call subState1.
                butType = "sub";
                String cid = "" + (username_regist_textview.getText().toString());
                cid = cid.trim();
                // Checks run in order: phone, code, password format, confirmation; the first
                // failure toasts and re-enables submit, so a 5-digit code is reported before the
                // password is looked at.
                if (!cid.matches(splitMb)) {
                    ToastUtil.toastMsg(getApplicationContext(), "请输入正确的手机号码");
                    but_regist.setEnabled(true);
                    return;
                }
                String yzm = "" + yzm_regist.getText().toString();
                yzm = yzm.trim();
                if (!yzm.matches(splitYZM)) {
                    ToastUtil.toastMsg(getApplicationContext(), "请输入6位验证码");
                    but_regist.setEnabled(true);
                    return;
                }
                String pwd = "" + pwd_regist.getText().toString();
                pwd = pwd.trim();


                if (!pwd.matches(splitPwd)) {
                    ToastUtil.toastMsg(getApplicationContext(), "请输入6-16位密码");
                    but_regist.setEnabled(true);
                    return;
                }

                String pwd2 = "" + qpwd_regist.getText().toString();
                pwd2 = pwd2.trim();
                // Both values are trimmed first, so differences only in leading or trailing spaces
                // are not reported.
                if (!pwd.equals(pwd2)) {
                    ToastUtil.toastMsg(getApplicationContext(), "两次密码不一致");
                    but_regist.setEnabled(true);
                    return;

                }
                // Stored only here, after all checks, so subState1 never sees an unvalidated
                // value.
                customerId = cid;

                password = pwd;
                sendNumber = yzm;

                if (ld == null) {
                    ld = new LoadingDialog(FindPw2NewActivity.this, R.layout.view_tips_loading2);
                    ld.setCanceledOnTouchOutside(false);
                }
                ld.show();
                isWork = true;
                subNoddid();
            }
        });
    }


    /**
     * Looks up the customer id chosen by butType and branches on the result: an existing user
     * leads to the password update or the code request, anything else ends the chain with a toast.
     */
    private void cIdState1() {
        String temp = "";
        if ("sub".equals(butType)) {
            temp = customerId;
        } else if ("key".equals(butType)) {
            temp = cidTemp;
        }
        OkGo.<BaseList>post("http://www.service-host.example/dd369mobile/new/register_vip_new_mobile.jsp?action=checkCustomerId")
                .params("customerId", temp)
                .execute(new JsonCommCallback<BaseList>() {
                    @Override
                    public void onSuccess(BaseList baseList, Call call, Response response) {

                        String state = baseList.STATE;
                        // "0005" is taken to mean the account exists; any other state is reported
                        // as an unknown user.
                        if ("0005".equals(state)) {
                            if ("sub".equals(butType)) {
                                // The duoduoId for submit comes from stored app data; an empty
                                // value makes subState1 leave that parameter out.
                                String ddid = Utils.getdym(getApplicationContext());
                                subState1(ddid);
                            } else if ("key".equals(butType)) {
                                if ("phone".equals(eop)) {
                                    // Phone and email URLs differ only in the action; both pass
                                    // kind=3 and append cidTemp straight into the query string.
                                    String phone2email = "http://www.service-host.example/dd369mobile/new/register_vip_new_mobile.jsp?action=checkSendMobile&customerId=" + cidTemp + "&kind=3";
                                    phone2emailYZM1(phone2email);
                                } else if ("email".equals(eop)) {
                                    String phone2email = "http://www.service-host.example/dd369mobile/new/register_vip_new_mobile.jsp?action=checkSendEmail&customerId=" + cidTemp + "&kind=3";
                                    phone2emailYZM1(phone2email);

                                } else {
                                    // For an unrecognised eop the buttons are re-enabled and no
                                    // code request is sent.
                                    bt_yzm.setEnabled(true);
                                    but_regist.setEnabled(true);
                                    return;
                                }
                            }
                        } else {
                            bt_yzm.setEnabled(true);
                            if (ld != null && ld.isShowing()) {
                                ld.dismiss();
                            }
                            isWork = false;
                            bt_yzm.setEnabled(true);
                            but_regist.setEnabled(true);
                            ToastUtil.toastMsg(getApplicationContext(), "用户不存在");
                            return;
                        }

                    }


                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        if (ld != null && ld.isShowing()) {
                            ld.dismiss();
                        }
                        isWork = false;
                        bt_yzm.setEnabled(true);
                        but_regist.setEnabled(true);
                        // A null response means no HTTP reply arrived, so a connection message is
                        // shown; otherwise the status picks the message, e.g. 404 gives the
                        // address error, 503 the service error, and other codes the generic
                        // network error.
                        if (null == response) {

                            ToastUtil.toastMsg(getApplicationContext(), "网络连接异常");
                            return;
                        }
                        int code = response.code();
                        if (code >= 400 && code < 500) {

                            ToastUtil.toastMsg(getApplicationContext(), "地址错误");

                        } else if (code >= 500) {
                            ToastUtil.toastMsg(getApplicationContext(), "服务异常");

                        } else {
                            ToastUtil.toastMsg(getApplicationContext(), "网络异常");

                        }
                    }
                });
    }

    /**
     * Requests a verification code from the given URL; a "0002" state starts the countdown, any
     * other state lets the user press the button again.
     */
    private void phone2emailYZM1(String url) {
        OkGo.<BaseList>get(url)
                .execute(new JsonCommCallback<BaseList>() {
                    @Override
                    public void onSuccess(BaseList baseList, Call call, Response response) {
                        if (ld != null && ld.isShowing()) ld.dismiss();

                        String state = baseList.STATE;
                        if ("0002".equals(state)) {
                            // 180000 ms with 1000 ms ticks: the button counts down from about 179
                            // seconds and stays disabled until onFinish.
                            mTiemTimeCount = new TimeCount(180000, 1000);
                            mTiemTimeCount.start();
                        } else {
                            bt_yzm.setEnabled(true);
                            ToastUtil.toastMsg(getApplicationContext(), "获取失败,重试");
                        }
                        isWork = false;
                    }


                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        if (ld != null && ld.isShowing()) {
                            ld.dismiss();
                        }
                        // Only the code button is re-enabled, since this path never disables
                        // submit.
                        bt_yzm.setEnabled(true);
                        isWork = false;
                        if (null == response) {

                            ToastUtil.toastMsg(getApplicationContext(), "网络连接异常");
                            return;
                        }
                        int code = response.code();
                        if (code >= 400 && code < 500) {

                            ToastUtil.toastMsg(getApplicationContext(), "地址错误");

                        } else if (code >= 500) {
                            ToastUtil.toastMsg(getApplicationContext(), "服务异常");

                        } else {
                            ToastUtil.toastMsg(getApplicationContext(), "网络异常");

                        }
                    }
                });
    }


    /**
     * Entry point of the code chain; the work is done in cIdState1.
     */
    private void getKey() {
        cIdState1();
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so its ticks no longer change the button after the activity is
        // destroyed.
        if (mTiemTimeCount != null) {
            mTiemTimeCount.cancel();
        }
        super.onDestroy();
    }

    /**
     * Entry point of the submit chain; the work is done in cIdState1 with butType "sub".
     */
    private void subNoddid() {

        cIdState1();


    }

    /**
     * Posts the new secondary password with the stored id and code; a non-empty ddid is also sent
     * as duoduoId.
     */
    private void subState1(String ddid) {
        HttpParams params = new HttpParams();
        params.put("customerId", customerId);
        params.put("password", password);
        params.put("sendNumber", sendNumber);
        // A null or empty ddid leaves only customerId, password and sendNumber in the request.
        if (ddid != null && !"".equals(ddid))

        {
            dyb = 1;
            duoddid = ddid;
            params.put("duoduoId", ddid);

        }


        OkGo.<RegisterBean>post("http://www.service-host.example/dd369mobile/new/basic_mobile.jsp?action=updatePwd2")
                .params(params)
                .execute(new JsonCommCallback<RegisterBean>() {
                    @Override
                    public void onSuccess(RegisterBean registerBean, Call call, Response response) {

                        String state = registerBean.STATE;

                        if (ld != null && ld.isShowing()) ld.dismiss();

                        // On "0002" the activity closes; the toast uses the application context,
                        // so it still shows after finish.
                        if ("0002".equals(state)) {
                            Intent intent = new Intent();
                            finish();
                            ToastUtil.toastMsg(getApplicationContext(), "密码修改成功");

                        } else {
                            // Only submit is re-enabled, so the user can correct the fields and
                            // send again.
                            ToastUtil.toastMsg(getApplicationContext(), "密码修改失败，请重新提交");
                            but_regist.setEnabled(true);
                        }
                        isWork = false;


                    }


                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        if (ld != null && ld.isShowing()) {
                            ld.dismiss();
                        }
                        isWork = false;
                        but_regist.setEnabled(true);
                        if (null == response) {

                            ToastUtil.toastMsg(getApplicationContext(), "网络连接异常");
                            return;
                        }
                        int code = response.code();
                        if (code >= 400 && code < 500) {

                            ToastUtil.toastMsg(getApplicationContext(), "地址错误");

                        } else if (code >= 500) {
                            ToastUtil.toastMsg(getApplicationContext(), "服务异常");

                        } else {
                            ToastUtil.toastMsg(getApplicationContext(), "网络异常");

                        }
                    }
                });


    }

    /**
     * Builds and shows a dialog listing dymList entries with radio buttons; OK sends the chosen
     * entry's val as the duoduoId through subState1.
     */
    private void popdybDialog() {
        ListDialog.Builder builder = new ListDialog.Builder(this);
        final View paopView = LayoutInflater.from(this).inflate(R.layout.listview_dialog_cus, null);
        listview = (ListView) paopView.findViewById(R.id.buildings_listview);
        // titleView and tv point to the same view; refreshHeight uses titleView for its height.
        titleView = paopView.findViewById(R.id.title_view_text);
        tv = (TextView) paopView.findViewById(R.id.title_view_text);
        footView = paopView.findViewById(R.id.include_dialog_button_item);
        Button btsub = (Button) paopView.findViewById(R.id.dialog_button_ok);
        Button btno = (Button) paopView.findViewById(R.id.dialog_button_no);
        tv.setText(customerId + "对应多个多赢码。请选择");
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row only moves the selection and redraws; nothing is sent until OK.
                tcAdapter.setSelectItem(position);
                tcAdapter.notifyDataSetChanged();
            }
        });
        btsub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ld == null) {
                    ld = new LoadingDialog(FindPw2NewActivity.this, R.layout.view_tips_loading2);
                    ld.setCanceledOnTouchOutside(false);
                }
                ld.show();
                isWork = true;
                // initBuilds sets the selection to 0, so pressing OK without tapping a row sends
                // the first entry.
                int i = tcAdapter.getPosition();
                DYMInfo bean = tcAdapter.data.get(i);
                String val = bean.val;
                subState1(val);

            }
        });
        btno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; isWork was already cleared before it opened, so
                // both buttons stay usable.
                if (listDialog != null && listDialog.isShowing())
                    listDialog.disMiss();
            }
        });

        // The dialog is shown first, then initBuilds fills the list and sizes the window.
        listDialog = builder.listDialog(paopView);
        listDialog.setCanceledOnTouchOutside(false);
        listDialog.show();
        initBuilds();

    }

    /**
     * Fills the chooser from dymList, which must be non-null here, and resets the selection to the
     * first row.
     */
    private void initBuilds() {
        if (tcAdapter == null) {
            tcAdapter = new TCadapter(new ArrayList<DYMInfo>());
        }

        // Reset on each opening so an earlier choice does not carry over.
        tcAdapter.setSelectItem(0);

        listview.setAdapter(tcAdapter);
        // The list is replaced in place; getView reads data directly, so refreshHeight measures
        // the new rows.
        tcAdapter.data.clear();
        tcAdapter.data.addAll(dymList);
        refreshHeight();
    }


    /**
     * Adds up the measured height of every row plus the title, the footer and the top of the
     * visible window frame, then picks the dialog height. E.g. 3 rows of 120 plus 100 + 120 + 60
     * gives 640, which is below a screen height of 1920, so the dialog wraps its content.
     */
    public void refreshHeight() {


        int totalHeight = 0;
        ListAdapter listAdapter = listview.getAdapter();

        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listview);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        Rect rectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
        int camb = rectangle.top;
        int th = titleView.getMeasuredHeight();
        int th1 = footView.getMeasuredHeight();
        totalHeight = totalHeight + th1 + th + camb;
        WindowManager.LayoutParams p = listDialog
                .getWindow().getAttributes();
        int h = MyApplication.height;

        // The two tests together mean totalHeight < h; a total equal to h goes to the else branch.
        if (totalHeight <= h && totalHeight != h) {

            p.height = ViewGroup.LayoutParams.WRAP_CONTENT;


        } else {
            // Too tall: fixed at the screen height minus two footer heights, e.g. 1920 - 2*120 =
            // 1680, and the list scrolls inside.
            p.height = h - (th1 * 2);

        }

        listDialog.getWindow().setAttributes(p);
    }

    /**
     * Caches a row's views in its tag so recycled rows skip findViewById.
     */
    class ViewHodlert {
        TextView text;
        RadioButton butt;
    }

    /**
     * Single-choice list adapter whose selected index is kept in position.
     */
    class TCadapter extends BaseAdapter<DYMInfo> {
        /**
         * The selected row index, distinct from the position parameter of getView.
         */
        public int position = 0;

        public TCadapter(List<DYMInfo> data) {
            super(data);
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHodlert h;
            if (convertView == null) {
                h = new ViewHodlert();

                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_item_list1, parent, false);

                h.text = (TextView) convertView
                        .findViewById(R.id.dialog_item_text_dir);
                h.butt = (RadioButton) convertView.findViewById(R.id.dialog_item_radiob_dir);
                convertView.setTag(h);
            } else {
                h = (ViewHodlert) convertView.getTag();
            }

            DYMInfo bean = data.get(position);
            String n = bean.text;
            // Local holding the row's val; it hides the activity field of the same name.
            String dyb = bean.val;

            // Shows text followed by val in parentheses, e.g. text A and val 100 give "A(100)".
            h.text.setText(n + "(" + dyb + ")");
            //对RadioButton的状态进行判断


            if (this.position == position) {

                h.butt.setChecked(true);
            } else {
                // Set explicitly because a recycled row may still carry the check of the row it
                // showed before.
                h.butt.setChecked(false);
            }


            return convertView;
        }

        /**
         * Does not redraw; callers call notifyDataSetChanged themselves.
         */
        public void setSelectItem(int i) {

            this.position = i;
        }

        public int getPosition() {

            return this.position;
        }

    }


    /**
     * Counts down on the code button, keeping it disabled while the code is valid and enabling it
     * again at the end.
     */
    private class TimeCount extends CountDownTimer {
        public TimeCount(long millis, long countDownInterval) {
            super(millis, countDownInterval);
        }

        @Override
        public void onFinish() {   //计时完毕时触发

            // Guards against the button being absent when the timer ends.
            if (bt_yzm != null) {
                bt_yzm.setText("重新获取");
                bt_yzm.setEnabled(true);
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {  //计时过程显示剩余秒数
            if (bt_yzm != null) {
                bt_yzm.setEnabled(false);
                // Integer division truncates, so 179999 ms shows "179秒"; the last tick is replaced
                // by onFinish's text.
                bt_yzm.setText(millisUntilFinished / 1000 + "秒");
            }
        }
    }

    /**
     * 手机号有多个多赢码
     */
    private ArrayList<DYMInfo> dymList;

    //查询该手机号的多赢码
    private void phonehas1() {

        // Asks how many entries match customerId: more than one opens the chooser, otherwise the
        // password update is sent without a duoduoId.
        OkGo.<DYMList>post("http://www.service-host.example/dyb/duoduoid_cname.jsp?action=check")
                .params("duoduoId", customerId)
                .execute(new JsonCommCallback<DYMList>() {
                    @Override
                    public void onSuccess(DYMList dList, Call call, Response response) {

                        String count = dList.dybcount;
                        int sum = 0;
                        dymList = dList.root;
                        try {

                            // A null or non-numeric count falls back to 0 and takes the
                            // single-entry path.
                            sum = Integer.valueOf(count);
                        } catch (Exception e) {
                            sum = 0;
                        }
                        // The loading dialog is closed and isWork cleared because the user must
                        // choose first; the chooser's OK button sets them again.
                        if (sum > 1) {
                            bt_yzm.setEnabled(true);
                            if (ld != null && ld.isShowing()) {
                                ld.dismiss();
                            }
                            isWork = false;
                            bt_yzm.setEnabled(true);
                            but_regist.setEnabled(true);
                            popdybDialog();
                        } else {
                            // Zero or one entry: the empty string makes subState1 leave out
                            // duoduoId.
                            subState1("");
                        }


                    }


                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        isWork = false;
                        bt_yzm.setEnabled(true);
                        but_regist.setEnabled(true);
                        if (null == response) {

                            ToastUtil.toastMsg(getApplicationContext(), "网络连接异常");
                            return;
                        }
                        int code = response.code();
                        if (code >= 400 && code < 500) {

                            ToastUtil.toastMsg(getApplicationContext(), "地址错误");

                        } else if (code >= 500) {
                            ToastUtil.toastMsg(getApplicationContext(), "服务异常");

                        } else {
                            ToastUtil.toastMsg(getApplicationContext(), "网络异常");

                        }
                    }
                });
    }
}
