/*
 * Shows the signed-in customer's shipping addresses loaded from the shop server. In management
 * mode the user can add, edit, delete or set a default address; in picking mode (flag 1) the user
 * picks one address and it is returned to the caller. onCreate builds the list and calls
 * getAdress. The add button and each row's controls open AddressAddActivity for a result, and
 * onActivityResult either passes a picked address up or calls reflush to reload. Setting a default
 * and deleting go through subAddressInfo, which posts a form body and reloads on success. The
 * iswork field is shared by every request path: it is set before a request and cleared in each
 * callback, and most click handlers check it so they do not start a second action while one is
 * running.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.AddressInfo;
import com.dd369.doying.domain.AddressListInfo;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.dialog.AlertCommDialog;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lzy.okgo.OkGo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AddressListActivity extends Activity {

    private ListView lv_main;
    private ProgressBar pb_load;
    private ImageButton top_back;
    private TextView top_text_center;
    private AddressAdapter addressAdapter;
    private TextView tv_list_empty;
    /**
     * True while a list load or a submit is running. The add button, default checkbox, edit and
     * delete handlers check it before acting.
     */
    private boolean iswork;
    /**
     * ID of the address passed in as "bean". In picking mode the row whose ID equals it is shown
     * with a check mark and red name. It stays null when no bean is given, so no row is marked.
     */
    private String cId;
    private Button bt_add;
    /**
     * Read from the "flag" extra, defaulting to 0. A value of 0 gives the management view with
     * edit, delete and default controls; 1 gives the picking view, where tapping a row returns it.
     */
    private int mFlag = 0;
    private AddressInfo addressInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        Intent intent = getIntent();
        addressInfo = (AddressInfo) intent.getSerializableExtra("bean");
        mFlag=intent.getIntExtra("flag",0);
        if (addressInfo!=null) {
            cId = addressInfo.ID;
        }
        initView();
        if (mFlag == 0) {
            top_text_center.setText("地址管理");
        }else if (1==mFlag){
            top_text_center.setText("选择地址");
        }
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter starts with an empty list that getAdress later replaces as a whole, so
        // getView has nothing to draw before the first load ends.
        List<AddressInfo> data = new ArrayList<>();
        addressAdapter = new AddressAdapter(data);
        lv_main.setAdapter(addressAdapter);
        if (1 ==mFlag) {
            // Only picking mode returns an address on a row tap. Management mode acts through the
            // controls inside each row instead.
            lv_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Disabling the list keeps a second quick tap from running this handler again
                    // before finish takes effect.
                    lv_main.setEnabled(false);
                    AddressInfo addressInfojb = addressAdapter.data.get(position);
                    Intent intent=new Intent();
                    intent.putExtra("bean",addressInfojb);
                    // Returns result code 2 with the chosen address under "bean". onActivityResult
                    // forwards an editor's code-2 result from request 66 in the same way, so the
                    // caller gets the same shape either way.
                    setResult(2,intent);
                    finish();
                }
            });
        }

        tv_list_empty.setVisibility(View.GONE);
        pb_load.setVisibility(View.VISIBLE);
        // Marks a load as running, so the add button only shows a retry toast until a getAdress
        // callback clears the flag.
        iswork = true;
        getAdress();
        bt_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (iswork) {
                    ToastUtil.toastMsg(getApplicationContext(), "稍后重试");
                } else {
                    bt_add.setEnabled(false);
                    // Picking mode launches the editor with flag 11 and request 66, so a saved
                    // address is forwarded straight back to the caller. Management mode uses flag
                    // 21 and request 68, which only triggers a reload.
                    if (1 == mFlag) {
                        Intent intent = new Intent(AddressListActivity.this, AddressAddActivity.class);
                        intent.putExtra("flag", 11);//选择页面的add
                        intent.putExtra("setdef",true);
                        startActivityForResult(intent, 66);
                    }else {
                        Intent intent = new Intent(AddressListActivity.this, AddressAddActivity.class);
                        intent.putExtra("flag", 21);
                        intent.putExtra("setdef",false);
                        startActivityForResult(intent, 68);
                    }
                    // startActivityForResult returns at once, so the button is re-enabled right
                    // after the launch.
                    bt_add.setEnabled(true);
                }
            }
        });

    }

    private void initView() {
        top_back = (ImageButton) findViewById(R.id.top_back);
        top_text_center = (TextView) findViewById(R.id.top_text_center);
        pb_load = (ProgressBar) findViewById(R.id.pb_load);
        lv_main = (ListView) findViewById(R.id.lv_main);
        tv_list_empty = (TextView) findViewById(R.id.tv_list_empty);
        bt_add = (Button) findViewById(R.id.bt_add);
    }

    /**
     * Loads the current customer's addresses with a GET. STATE "0002" puts the "root" list into
     * the adapter; any other state shows the empty-list prompt. Both callbacks clear iswork.
     */
    private void getAdress() {
        String cid = Utils.getCustomer(getApplicationContext());
        String url = "http://www.shop.example/mobile/new/address_index_mobile.jsp?action=list&customerId=" + cid;
        OkGo.get(url)
                .execute(new JsonCommCallback<AddressListInfo>() {
                    @Override
                    public void onSuccess(AddressListInfo addressListInfo, Call call, Response response) {
                        String state = addressListInfo.STATE;
                        pb_load.setVisibility(View.GONE);
                        if ("0002".equals(state)) {
                            tv_list_empty.setVisibility(View.GONE);
                            // The adapter now holds the parsed response's list object itself, so a
                            // later reflush clear() empties that same list.
                            addressAdapter.data = addressListInfo.root;
                            addressAdapter.notifyDataSetChanged();
                        } else {
                            pb_load.setVisibility(View.GONE);
                            tv_list_empty.setText("还没有设置收货地址,现在添加吧");
                            tv_list_empty.setVisibility(View.VISIBLE);
                        }
                        iswork = false;
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        pb_load.setVisibility(View.GONE);
                        iswork = false;
                        tv_list_empty.setText("访问异常,点击重试");
                        tv_list_empty.setVisibility(View.VISIBLE);
                        // Tapping the error text retries the load. A new listener is set on each
                        // failure, and this path does not check iswork before starting.
                        tv_list_empty.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pb_load.setVisibility(View.VISIBLE);
                                iswork = true;
                                getAdress();
                            }
                        });
                    }
                });
    }


    //处理结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 66 with result 2 closes this screen and passes the editor's result and data up
        // unchanged. Request 67 reloads on results 1, 2 or 3, and request 68 reloads on result 2.
        // Any other pair leaves the list as it is.
        if (66 == requestCode && 2 == resultCode) {
            setResult(resultCode, data);
            finish();
        } else if (67 == requestCode && 2 == resultCode) {
            reflush();
        } else if (67 == requestCode && 1 == resultCode) {
            reflush();
        } else if (67 == requestCode && 3 == resultCode) {
            reflush();
        } else if (68 == requestCode && 2 == resultCode) {//添加一个位置
            reflush();
        }
    }

    /**
     * URL-encodes a value in GB2312 to match the charset declared on the POST body. String.valueOf
     * turns null into the text "null" before encoding. If the charset is unsupported, the raw text
     * is returned unencoded.
     */
    private static String enc(String s) {
        try {
            return URLEncoder.encode(String.valueOf(s), "gb2312");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(s);
        }
    }

    /**
     * Clears the shown rows and shows the spinner before fetching again, so old entries disappear
     * while the request runs. It also sets iswork, so row controls stay blocked until the load
     * ends.
     */
    private void reflush() {
        pb_load.setVisibility(View.VISIBLE);
        iswork = true;
        addressAdapter.data.clear();
        addressAdapter.notifyDataSetChanged();
        getAdress();
    }

    //1添加,2编辑设置默认,3删除
    private void subAddressInfo(final int flag, String msg) {
        // Builds an "action=...&customerId=...&" form body: flag 1 gives insert, 2 update and 3
        // del, followed by the already-encoded msg. Any other flag resets the spinner and iswork
        // and stops with a toast. Callers set iswork and show the spinner before calling.
        String cid = Utils.getCustomer(getApplicationContext());
        String content;
        if (1 == flag) {
            content = "action=insert&customerId=" + cid + "&" + msg;
        } else if (2 == flag) {
            content = "action=update&customerId=" + cid + "&" + msg;
        } else if (3 == flag) {
            content = "action=del&customerId=" + cid + "&" + msg;
        } else {
            pb_load.setVisibility(View.GONE);
            iswork = false;
            ToastUtil.toastMsg(getApplicationContext(), "数据错误");
            return;
        }
        // The body is posted as form data with charset gb2312, the same encoding enc applies to
        // each value.
        OkGo.post("http://www.shop.example/mobile/new/address_index_mobile.jsp")
                .requestBody(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=gb2312"), content))
                .execute(new JsonCommCallback<AddressInfo>() {
                    @Override
                    public void onSuccess(AddressInfo addressInfo, Call call, Response response) {
                        String state = addressInfo.STATE;
                        pb_load.setVisibility(View.GONE);
                        iswork = false;
                        // On "0002", an update or delete reloads the list through reflush, while
                        // an insert only shows a toast. Any other state shows the server's
                        // MESSAGE.
                        if ("0002".equals(state)) {
                            if (1 == flag) {
                                ToastUtil.toastMsg(getApplicationContext(), "添加成功");
                            } else if (2 == flag) {
                                ToastUtil.toastMsg(getApplicationContext(), "修改成功");
                                reflush();
                            } else if (3 == flag) {
                                reflush();
                                ToastUtil.toastMsg(getApplicationContext(), "删除成功");
                            }
                        } else {
                            ToastUtil.toastMsg(getApplicationContext(), addressInfo.MESSAGE);
                            if (2 == flag) {
                                // Redrawing makes getView reset each checkbox from IS_DEFAULT, so
                                // a "set default" tick that failed on the server is unchecked
                                // again.
                                addressAdapter.notifyDataSetChanged();
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        pb_load.setVisibility(View.GONE);
                        iswork = false;
                        if (2 == flag) {
                            addressAdapter.notifyDataSetChanged();
                        }
                        ToastUtil.toastMsg(getApplicationContext(), "服务网络异常");
                    }
                });
    }

    /**
     * Builds rows for both modes from one layout. Each mode hides the other mode's control group
     * and attaches its own listeners.
     */
    class AddressAdapter extends BaseAdapter<AddressInfo> {

        public AddressAdapter(List data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HodlerView hodlerView;
            // A new row is inflated and its child views are looked up once; recycled rows reuse
            // the holder stored in the tag.
            if (convertView == null) {
                hodlerView = new HodlerView();
                convertView = View.inflate(getApplication(), R.layout.item_address_list, null);
                hodlerView.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
                hodlerView.iv_edit = (ImageView) convertView.findViewById(R.id.iv_edit);
                hodlerView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                hodlerView.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
                hodlerView.ll_end_option = (LinearLayout) convertView.findViewById(R.id.ll_end_option);
                hodlerView.ll_edit_root = (LinearLayout) convertView.findViewById(R.id.ll_edit_root);
                hodlerView.cb_cart1_shop = (CheckBox) convertView.findViewById(R.id.cb_cart1_shop);
                hodlerView.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
                hodlerView.tv_del = (TextView) convertView.findViewById(R.id.tv_del);

                convertView.setTag(hodlerView);
            } else {
                hodlerView = (HodlerView) convertView.getTag();
            }
            //数据
            final AddressInfo addressInfo = data.get(position);
            final String id = addressInfo.ID;
            final String cusName = addressInfo.CUS_NAME;
            final String mobile = addressInfo.MOBILE;
            final String province = addressInfo.PROVINCE;
            final String city = addressInfo.CITY;
            final String district = addressInfo.DISTRICT;
            final String address = addressInfo.ADDRESS;
            final String isdef = addressInfo.IS_DEFAULT;
            final String code = addressInfo.CODE;
            // Concatenating with "" turns a null PHONE or POST into the text "null". For PHONE,
            // that text fails the landline pattern below, so both phone parts stay empty.
            final String callphone = "" + addressInfo.PHONE;
            final String post = "" + addressInfo.POST;
            if (1 == mFlag) {//选择地址页面
                hodlerView.ll_end_option.setVisibility(View.GONE);
                hodlerView.ll_edit_root.setVisibility(View.VISIBLE);
                // When no bean was passed, cId is null, equals returns false, and every row is
                // drawn unchecked in black.
                if (id.equals(cId)) {
                    hodlerView.iv_check.setVisibility(View.VISIBLE);
                    hodlerView.tv_name.setTextColor(Color.RED);
                } else {
                    hodlerView.iv_check.setVisibility(View.GONE);
                    hodlerView.tv_name.setTextColor(Color.BLACK);
                }
                if ("1".equals(isdef)) {
                    hodlerView.tv_name.setText(cusName + "        " + mobile + "    默认");
                } else {
                    hodlerView.tv_name.setText(cusName + "        " + mobile);
                }
                hodlerView.tv_address.setText(province + city + district + " " + address);
                final HodlerView view = hodlerView;
                hodlerView.iv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        view.iv_edit.setEnabled(false);
                        Intent intent = new Intent(AddressListActivity.this, AddressAddActivity.class);
                        intent.putExtra("info", addressInfo);
                        intent.putExtra("flag", 12);//选择页面的编辑
                        // The setdef extra is false when this address is already the default, and
                        // true otherwise.
                        if ("1".equals(isdef)) {
                            intent.putExtra("setdef", false);
                        } else {
                            intent.putExtra("setdef", true);
                        }
                        startActivityForResult(intent, 66);
                        view.iv_edit.setEnabled(true);
                    }
                });
            } else {//地址管理页
                hodlerView.ll_end_option.setVisibility(View.VISIBLE);
                hodlerView.ll_edit_root.setVisibility(View.GONE);
                hodlerView.tv_name.setText(cusName + "    " + mobile);
                hodlerView.tv_address.setText(province + city + district + " " + address);
                if ("1".equals(isdef)) {
                    hodlerView.cb_cart1_shop.setChecked(true);
                    // The default row's checkbox is disabled, so a listener left over from a
                    // recycled row cannot fire on it.
                    hodlerView.cb_cart1_shop.setEnabled(false);
                    hodlerView.cb_cart1_shop.setText("默认地址");
                } else {
                    hodlerView.cb_cart1_shop.setChecked(false);
                    hodlerView.cb_cart1_shop.setEnabled(true);
                    hodlerView.cb_cart1_shop.setText("设为默认");
                    hodlerView.cb_cart1_shop.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!iswork) {
                                iswork = true;
                                pb_load.setVisibility(View.VISIBLE);
                                String phone1 = "";
                                String phone2 = "";
                                // Only a landline with an area code matches. For "010-12345678",
                                // phone1 becomes "010" and phone2 becomes "12345678". For
                                // "010-12345678-12", phone2 keeps "12345678-12", because the split
                                // is at the first hyphen.
                                if (callphone.matches("^(0\\d{2}-\\d{8}(-\\d{1,4})?)|(0\\d{3}-\\d{7,8}(-\\d{1,4})?)$")) {
                                    phone1 = callphone.substring(0, callphone.indexOf("-"));
                                    phone2 = callphone.substring(callphone.indexOf("-") + 1);
                                }

                                // The "address" parameter carries CODE, while the street text is
                                // sent separately as "addr".
                                String temp = "province=" + enc(province) + "&city=" + enc(city) + "&area=" +
                                        enc(district) + "&address=" + enc(code);
                                // Sends every field of the row again with IS_DEFAULT=1 as an
                                // update (flag 2). On success, subAddressInfo reloads the list so
                                // the new default shows.
                                String msg = "id=" + enc(addressInfo.ID) + "&name=" + enc(cusName) + "&" +
                                        "addr=" + enc(address) + "&mobilePhone=" + enc(mobile) + "&postNum=" + enc(post)
                                        + "&" + temp + "&phone2=" + enc(phone2) + "&phone1=" +
                                        enc(phone1) + "&IS_DEFAULT=" + 1;
                                subAddressInfo(2, msg);

                            }
                        }
                    });
                }
                final HodlerView view = hodlerView;
                // The management edit launches the editor with flag 22 and request 67.
                // onActivityResult reloads the list on results 1, 2 or 3.
                hodlerView.tv_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!iswork) {
                            view.tv_edit.setEnabled(false);
                            Intent intent = new Intent(AddressListActivity.this, AddressAddActivity.class);
                            intent.putExtra("info", addressInfo);
                            intent.putExtra("flag", 22);//地址管理编辑
                            intent.putExtra("setdef", false);
                            startActivityForResult(intent, 67);
                            view.tv_edit.setEnabled(true);
                        }
                    }
                });
                hodlerView.tv_del.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!iswork) {
                            // Deletion waits for the confirm dialog. Only its OK event sets iswork
                            // and posts a del with just the address id.
                            AlertCommDialog dialog = new AlertCommDialog(AddressListActivity.this);
                            dialog.setContent("确定删除地址吗?");
                            dialog.setEventOk(new AlertCommDialog.OnclickOk() {
                                @Override
                                public void event() {
                                    iswork = true;
                                    pb_load.setVisibility(View.VISIBLE);
                                    subAddressInfo(3, "id=" + addressInfo.ID);
                                }
                            });
                            dialog.show();
                        }
                    }
                });
            }
            return convertView;
        }

        /**
         * Holds the child views found once per inflated row, so getView does not repeat
         * findViewById on recycled rows.
         */
        class HodlerView {
            ImageView iv_check;
            ImageView iv_edit;
            TextView tv_name;
            TextView tv_address;
            LinearLayout ll_end_option;
            LinearLayout ll_edit_root;
            CheckBox cb_cart1_shop;
            TextView tv_edit;
            TextView tv_del;
        }
    }
}
