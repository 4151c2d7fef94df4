/*
 * Lets the user create, edit or delete a delivery address and sends it to a server as a GB2312
 * form-encoded POST. onCreate reads the passed AddressInfo and integer flag to choose between new
 * and edit modes. It then wires the buttons and validates the form before building a request
 * string through encodeParam and getStringBuffer and passing it to subAddressInfo. The region is
 * picked in a dialog from showaddress, where getAddressData loads one level of child regions at a
 * time, keyed by the parent's value, while the shared fields titles, allMap, curPos and
 * checkAddress track the path chosen so far. The iswork flag makes repeat save or delete taps only
 * show a toast until a callback clears it.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.base.BaseAdapter;
import com.dd369.doying.domain.AddressInfo;
import com.dd369.doying.domain.AddressListInfo;
import com.dd369.doying.domain.PCCAdressInfo;
import com.dd369.doying.domain.PCCAdressList;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.ClearEditText;
import com.dd369.doying.ui.dialog.ListDialog;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lzy.okgo.OkGo;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

public class AddressAddActivity extends Activity {


    private ImageButton top_back;
    private TextView top_text_center;
    private ProgressBar pb_load;
    private EditText et_name, et_callphone, et_phone;
    private TextView tv_area;
    private ClearEditText cet_address;
    private FrameLayout fl_add;
    private Switch aSwitch;
    private Button bt_add;
    private EditText et_ybcode;
    private TextView action_edit;
    /**
     * Set true when a save or delete request starts and cleared in the request callbacks; while it
     * is true the save and delete clicks only show a toast.
     */
    private boolean iswork;
    /**
     * Address from the "info" extra; when it is non-null and the flag is 12 or 22 the form edits
     * it, and its ID is sent with update and delete requests.
     */
    private AddressInfo addressInfo;
    private RelativeLayout rl_setdef;
    /**
     * Region path confirmed at the end of a dialog selection, one entry per level from the top
     * down; while it is empty a new address cannot be saved, and when filled it supplies the
     * region fields of the request.
     */
    private ArrayList<PCCAdressInfo> checkAddress = new ArrayList<>();
    /**
     * Top-level regions from the first getAddressData call, with code "0"; tab 0 of the dialog
     * always shows this list.
     */
    private ArrayList<PCCAdressInfo> addressList = new ArrayList<>();
    /**
     * Child region lists keyed by tab index, so key 1 holds the list loaded after a top-level
     * pick; key 0 is never stored because tab 0 uses addressList.
     */
    private HashMap<Integer, ArrayList<PCCAdressInfo>> allMap = new HashMap<>();
    private TitleAdapter titleAdapter;
    private AddressAdapter addressAdapter;
    /**
     * Tabs shown by the indicator: one per chosen level, plus a trailing placeholder while a
     * deeper level is still open; TitleAdapter is given this same list instance.
     */
    private ArrayList<PCCAdressInfo> titles = new ArrayList<>();
    ListDialog dialogg;
    /**
     * Mirrors the switch, but only counts toward the IS_DEFAULT value sent when setdefshow is
     * true.
     */
    private boolean isDefault = false;
    /**
     * From the "setdef" extra; shows the default-address row and lets the switch decide
     * IS_DEFAULT.
     */
    private boolean setdefshow = false;
    ScrollIndicatorView indicatorView;
    ListView lv_data;
    ProgressBar pb_load_dialog;
    /**
     * From the "flag" extra, 0 if absent; 12 and 22 select edit mode when addressInfo is present,
     * 22 also shows delete, and 11 or 12 change the save button label.
     */
    private int mFlag = 0;
    /**
     * Index of the dialog tab whose list is being picked from; moved forward by one when a child
     * list loads.
     */
    private int curPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_edit);
        Intent intent = getIntent();
        addressInfo = (AddressInfo) intent.getSerializableExtra("info");
        mFlag = intent.getIntExtra("flag", 0);
        setdefshow = intent.getBooleanExtra("setdef", false);
        initView();

        // initView hides this row, so it appears only when the "setdef" extra is true.
        if (setdefshow) {
            rl_setdef.setVisibility(View.VISIBLE);
        } else {
            rl_setdef.setVisibility(View.GONE);
        }

        // Edit mode needs both a matching flag and a non-null addressInfo; flag 12 or 22 without
        // an address falls back to the new-address title.
        if ((12 == mFlag || 22 == mFlag) && addressInfo != null) {
            top_text_center.setText("编辑收货地址");
            setShow(addressInfo);
            if (22 == mFlag) {
                action_edit.setVisibility(View.VISIBLE);
                action_edit.setText("删除");
                // Deletes by sending only the id. The button is re-enabled as soon as
                // subAddressInfo returns because the request runs asynchronously, so iswork is
                // what blocks repeats until a callback clears it.
                action_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (iswork) {
                            ToastUtil.toastMsg(getApplicationContext(), "稍后再试");
                        } else {
                            action_edit.setEnabled(false);
                            iswork = true;
                            pb_load.setVisibility(View.VISIBLE);
                            String content = "id=" + encodeParam(addressInfo.ID);
                            subAddressInfo(3, content);
                            action_edit.setEnabled(true);
                        }

                    }
                });
            } else {
                action_edit.setVisibility(View.GONE);
            }

        } else {
            top_text_center.setText("新建收货地址");
            action_edit.setVisibility(View.GONE);
        }

        // The label depends only on the flag, not on whether addressInfo was supplied.
        if (12 == mFlag || 11 == mFlag) {
            bt_add.setText("保存并使用");
        } else {
            bt_add.setText("保存");
        }

        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        // tv_area stays disabled until getAddressData's callback re-enables it, so only one
        // top-level load runs; a non-empty result opens the dialog.
        tv_area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_area.setEnabled(false);
                pb_load.setVisibility(View.VISIBLE);
                getAddressData(0, null, 0);
            }
        });

        // Opens the contact picker on phone numbers; the choice comes back in onActivityResult
        // with request code 11.
        fl_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentPhone = new Intent(Intent.ACTION_PICK);
                intentPhone.setData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intentPhone, 11);
            }
        });

        // Only records the state; the value is read when the save request is built.
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    isDefault = true;
                } else {
                    isDefault = false;
                }
            }
        });

        // Checks name, mobile, area text, region selection (new mode only), detailed address,
        // postcode and optional landline in that order; each failure shows a toast and re-enables
        // the button.
        bt_add.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (iswork) {
                    ToastUtil.toastMsg(getApplicationContext(), "稍后再试");
                    return;
                }
                bt_add.setEnabled(false);
                String name = et_name.getText().toString();
                if (name == null || "".equals(name.trim())) {
                    ToastUtil.toastMsg(getApplicationContext(), "请填写姓名");
                    bt_add.setEnabled(true);
                    return;
                }
                String phone = "" + et_phone.getText().toString();
                // Eleven digits starting with 1 and then 3 to 9, so 13812345678 passes and
                // 12812345678 fails; the input is not trimmed first.
                if (!phone.matches("^1[3-9][0-9]\\d{8}$")) {
                    ToastUtil.toastMsg(getApplicationContext(), "请填写手机号码");
                    bt_add.setEnabled(true);
                    return;
                }

                String area = tv_area.getText().toString();
                if (area == null || "".equals(area.trim())) {
                    ToastUtil.toastMsg(getApplicationContext(), "请选择地区");
                    bt_add.setEnabled(true);
                    return;
                }
                // A new address needs a completed dialog pick because its codes are sent; in edit
                // mode the stored province, city, district and code can be reused, so the area
                // text is enough.
                if ((12 != mFlag && 22 != mFlag) || addressInfo == null) {
                    if (checkAddress == null || checkAddress.size() <= 0) {
                        ToastUtil.toastMsg(getApplicationContext(), "请选择地区");
                        bt_add.setEnabled(true);
                        return;
                    }
                }
                String address = cet_address.getText().toString();
                if (address == null || "".equals(address.trim())) {
                    ToastUtil.toastMsg(getApplicationContext(), "请填写详细地址");
                    bt_add.setEnabled(true);
                    return;
                }
                // Counts characters after trimming, so "12345" is rejected and any six characters
                // pass.
                int length = address.trim().length();
                if (length < 6) {
                    ToastUtil.toastMsg(getApplicationContext(), "详细地址不少于6个字");
                    bt_add.setEnabled(true);
                    return;
                }
                String ybcode = "" + et_ybcode.getText().toString();
                ybcode = ybcode.trim();
                // Postcode is required and must be exactly six digits after trimming.
                if (!ybcode.matches("^[0-9]{6}$")) {
                    ToastUtil.toastMsg(getApplicationContext(), "请填写邮编");
                    bt_add.setEnabled(true);
                    return;
                }
                String callphone = "" + et_callphone.getText().toString();
                callphone = callphone.trim();
                // The landline is optional; an empty value skips the format check and leaves all
                // three phone parts empty.
                if (callphone != null && !"".equals(callphone.trim())) {
                    // Accepts a 3-digit area code with an 8-digit number, e.g. "010-12345678", or
                    // a 4-digit area code with 7 or 8 digits, e.g. "0755-1234567", each with an
                    // optional extension of up to four digits.
                    if (!callphone.matches("^(0\\d{2}-\\d{8}(-\\d{1,4})?)|(0\\d{3}-\\d{7,8}(-\\d{1,4})?)$")) {
                        ToastUtil.toastMsg(getApplicationContext(), "请填写正确的电话");
                        bt_add.setEnabled(true);
                        return;
                    }
                }

                // From here iswork stays true until a subAddressInfo callback or its unknown-flag
                // branch clears it.
                iswork = true;
                pb_load.setVisibility(View.VISIBLE);
                String phone1 = "";
                String phone2 = "";
                String phone3 = "";
                String temp;
                // 固定电话拆分为 区号-号码-分机号
                if (callphone.matches("^(0\\d{2}-\\d{8}(-\\d{1,4})?)|(0\\d{3}-\\d{7,8}(-\\d{1,4})?)$")) {
                    phone1 = callphone.substring(0, callphone.indexOf("-"));
                    temp = callphone.substring(callphone.indexOf("-") + 1);
                    if (temp.contains("-")) {
                        phone2 = temp.substring(0, temp.indexOf("-"));
                        phone3 = temp.substring(temp.indexOf("-") + 1);
                    } else {
                        phone2 = temp;
                        phone3 = "";
                    }
                }

                // In edit mode, if the user never reopened the region dialog, the stored PROVINCE,
                // CITY and DISTRICT are sent with CODE as the region code; otherwise the new pick
                // is used.
                if ((12 == mFlag || 22 == mFlag) && addressInfo != null) {
                    if (checkAddress == null || checkAddress.size() <= 0) {
                        temp = "province=" + encodeParam(addressInfo.PROVINCE) + "&city=" + encodeParam(addressInfo.CITY) + "&area=" + encodeParam(addressInfo.DISTRICT) + "&address=" + encodeParam(addressInfo.CODE);
                    } else {
                        temp = getStringBuffer().toString();
                    }

                    // Keeps the stored default flag unless the switch row is shown, in which case
                    // the switch decides.
                    String idef = addressInfo.IS_DEFAULT;
                    if (setdefshow) {
                        if (isDefault) {
                            idef = "1";
                        } else {
                            idef = "0";
                        }
                    }
                    String msg = "";
                    // "addr" carries the typed street address, while the "address" field inside
                    // temp carries a region code.
                    msg = "id=" + encodeParam(addressInfo.ID) + "&name=" + encodeParam(name) + "&addr=" + encodeParam(address) + "&mobilePhone=" + encodeParam(phone) +
                            "&postNum=" + encodeParam(ybcode) + "&" + (temp) + "&phone2=" + encodeParam(phone2) + "&phone1=" + encodeParam(phone1) + "&phone3=" + encodeParam(phone3) + "&IS_DEFAULT=" + encodeParam(idef);
                    subAddressInfo(2, msg);
                } else {
                    int isd = 0;
                    if (setdefshow) {
                        if (isDefault) {
                            isd = 1;
                        }
                    }
                    StringBuffer sb = getStringBuffer();
                    // IS_DEFAULT is sent as a plain 0 or 1; it is 1 only when the switch row is
                    // shown and on.
                    String msg = "name=" + encodeParam(name) + "&addr=" + encodeParam(address) + "&mobilePhone=" + encodeParam(phone) + "&postNum=" + encodeParam(ybcode) + "&" + (sb.toString()) + "&phone2=" + encodeParam(phone2) + "&phone1=" + encodeParam(phone1) + "&phone3=" + encodeParam(phone3) + "&IS_DEFAULT=" + isd;
                    subAddressInfo(1, msg);
                }
                // Runs right after the request is queued; iswork, not the button state, blocks a
                // second save until the response arrives.
                bt_add.setEnabled(true);
            }
        });
    }

    /**
     * String.valueOf turns a null argument into the text "null", so a null field is sent as that
     * word. GB2312 matches the charset declared in subAddressInfo's POST body; if that charset is
     * unavailable it falls back to the platform-default encode.
     */
    private static String encodeParam(String value) {
        String s = String.valueOf(value);
        try {
            return URLEncoder.encode(s, "GB2312");
        } catch (UnsupportedEncodingException e) {
            return URLEncoder.encode(s);
        }
    }

    @NonNull
    private StringBuffer getStringBuffer() {
        // Maps the path by index: 0 gives province, 1 gives city, and the last index (2 or more)
        // gives area, while the last entry's value is always sent as address. For [P, C, D] this
        // gives "&province=P&city=C&area=D&address=" plus D's value; for [P, C] it ends with C's
        // value. Middle entries past index 1 are not sent, and an empty path yields an empty
        // buffer. The result starts with "&".
        int size = checkAddress.size();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < size; i++) {
            PCCAdressInfo info = checkAddress.get(i);
            if (i == 0) {
                sb.append("&province=" + encodeParam(info.text));
                if (i == size - 1) {
                    sb.append("&address=" + encodeParam(info.value));
                }
            } else if (i == 1) {
                sb.append("&city=" + encodeParam(info.text));
                if (i == size - 1) {
                    sb.append("&address=" + encodeParam(info.value));
                }
            } else if (i == size - 1) {
                sb.append("&area=" + encodeParam(info.text));
                sb.append("&address=" + encodeParam(info.value));
            }
        }
        return sb;
    }

    /**
     * Hides action_edit and rl_setdef so that onCreate alone decides when they appear.
     */
    private void initView() {
        top_back = (ImageButton) findViewById(R.id.top_back);
        top_text_center = (TextView) findViewById(R.id.top_text_center);
        pb_load = (ProgressBar) findViewById(R.id.pb_load);
        et_name = (EditText) findViewById(R.id.et_name);
        et_callphone = (EditText) findViewById(R.id.et_callphone);
        et_phone = (EditText) findViewById(R.id.et_phone);
        tv_area = (TextView) findViewById(R.id.tv_area);
        cet_address = (ClearEditText) findViewById(R.id.cet_address);
        fl_add = (FrameLayout) findViewById(R.id.fl_add);
        aSwitch = (Switch) findViewById(R.id.switch_address);
        bt_add = (Button) findViewById(R.id.bt_add);
        et_ybcode = (EditText) findViewById(R.id.et_ybcode);
        action_edit = (TextView) findViewById(R.id.action_edit);
        action_edit.setVisibility(View.GONE);
        rl_setdef = (RelativeLayout) findViewById(R.id.rl_setdef);
        rl_setdef.setVisibility(View.GONE);
    }

    /**
     * Requests the customer's address list; the callbacks only hide the spinner and clear iswork,
     * and the returned list is not read.
     */
    private void getAdress() {
        String cid = Utils.getCustomer(getApplicationContext());
        String url = "http://www.shop.example/shopmobile/new/address_index_mobile.jsp" + "?action=list&customerId=" + cid;
        OkGo.get(url).
                execute(new JsonCommCallback<AddressListInfo>() {
                    @Override
                    public void onSuccess(AddressListInfo addressListInfo, Call call, Response response) {
                        String state = addressListInfo.STATE;
                        pb_load.setVisibility(View.GONE);
                        if (!"0002".equals(state)) {
                            pb_load.setVisibility(View.GONE);
                        }
                        iswork = false;
                    }


                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        pb_load.setVisibility(View.GONE);
                        iswork = false;
                    }
                });


    }

    private void showaddress() {
        // Reset here; set() later moves curPos to the last tab, so the next pick fills the deepest
        // open level.
        curPos = 0;
        ListDialog.Builder builder = new ListDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_address_check, null);
        TextView titlename = (TextView) view.findViewById(R.id.title_view_text);
        indicatorView = (ScrollIndicatorView) view.findViewById(R.id.singleTab_scrollIndicatorView);
        lv_data = (ListView) view.findViewById(R.id.lv_data);
        pb_load_dialog = (ProgressBar) view.findViewById(R.id.pb_load_dialog);
        ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
        titlename.setText("选择地址");
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogg.disMiss();
            }
        });

        // The adapter and allMap are reused across openings, so levels loaded earlier stay
        // available when the dialog reopens with a previous pick.
        if (addressAdapter == null) {
            addressAdapter = new AddressAdapter(new ArrayList<PCCAdressInfo>());
        }
        if (titles == null) {
            titles = new ArrayList<>();
        }
        if (allMap == null) {
            allMap = new HashMap<>();
        }
        titles.clear();
        // Restores a previous pick: with three confirmed levels the list shows allMap.get(2), and
        // with one it shows addressList.
        if (checkAddress != null && checkAddress.size() > 0) {
            titles.addAll(checkAddress);
            if ((titles.size() - 1) == 0) {
                addressAdapter.data = addressList;
            } else {
                addressAdapter.data = allMap.get(titles.size() - 1);
            }

        } else {
            // A fresh start has a single placeholder tab and drops the child lists of any earlier,
            // unfinished pick.
            checkAddress = new ArrayList<>();
            PCCAdressInfo pccAdressInfo = new PCCAdressInfo();
            pccAdressInfo.text = "请选择";
            titles.add(pccAdressInfo);
            allMap.clear();
            addressAdapter.data = addressList;
        }
        lv_data.setAdapter(addressAdapter);

        // Marks the entry chosen on the last tab and scrolls to its stored list position; any
        // exception is swallowed, which leaves the list unscrolled.
        try {
            PCCAdressInfo info = titles.get(titles.size() - 1);
            addressAdapter.setAddrId(info.value);
            lv_data.setSelection(info.postion);
        } catch (Exception e) {
        }


        // Switching tabs shows that level's list and marks the entry chosen there; the placeholder
        // has no value, so nothing is marked on it.
        indicatorView.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                curPos = select;
                PCCAdressInfo info = titleAdapter.getCurObj(select);
                addressAdapter.setAddrId(info.value);

                if (select == 0) {
                    addressAdapter.data = addressList;
                } else {
                    ArrayList<PCCAdressInfo> pccAdressInfos = allMap.get(select);
                    addressAdapter.data = pccAdressInfos;
                }
                addressAdapter.notifyDataSetChanged();
                try {
                    lv_data.setSelection(info.postion);
                } catch (Exception e) {
                }
            }
        });


        // Keeps tabs 0..curPos, drops any deeper choices, puts the picked entry (with its list
        // position) in tab curPos, then loads that entry's children. For example, at curPos 1 with
        // [P, C, D], picking C2 leaves [P, C2] and requests C2's children.
        lv_data.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                PCCAdressInfo info = addressAdapter.data.get(position);
                addressAdapter.setAddrId(info.value);
                addressAdapter.notifyDataSetChanged();
                ArrayList<PCCAdressInfo> temp = new ArrayList<>();
                for (int i = 0; i <= curPos; i++) {
                    temp.add(titles.get(i));
                }
                titles.clear();
                titles.addAll(temp);
                PCCAdressInfo pccAdressInfo = new PCCAdressInfo();
                pccAdressInfo.text = info.text;
                pccAdressInfo.value = info.value;
                pccAdressInfo.postion = position;
                titles.set(curPos, pccAdressInfo);
                titleAdapter.setPccAdressInfos(titles);
                titleAdapter.notifyDataSetChanged();
                pb_load_dialog.setVisibility(View.VISIBLE);
                getAddressData(curPos, info, 1);
            }
        });
        set(indicatorView, titles);


        // The dialog takes three fifths of MyApplication.height, so a height of 1920 gives 1152.
        dialogg = builder.listDialog1(view);
        dialogg.show();
        int dh = MyApplication.height * 3 / 5;
        WindowManager.LayoutParams p = dialogg.getWindow().getAttributes();
        p.height = dh;
        dialogg.getWindow().setAttributes(p);
        dialogg.getWindow().setWindowAnimations(R.style.dialog_shop);


    }

    /**
     * With from 0 the top level is always requested with code "0"; otherwise info.value is the
     * parent code. A non-empty result either opens the dialog (top level) or adds a new tab; an
     * empty result at a deeper level means the last pick was a leaf and the selection is
     * confirmed.
     */
    private void getAddressData(final int pos, PCCAdressInfo info, final int from) {
        String code = "0";
        if (from != 0) {
            if (info != null) {
                code = info.value;
            }
        }

        String url = "http://www.shop.example/usebean/address_find.jsp" + "?code=" + code;
        OkGo.get(url).
                execute(new JsonCommCallback<PCCAdressList>() {
                    @Override
                    public void onSuccess(PCCAdressList pccAdressList, Call call, Response response) {
                        ArrayList<PCCAdressInfo> adressInfos = pccAdressList.root;
                        pb_load.setVisibility(View.GONE);
                        if (pb_load_dialog != null) {
                            pb_load_dialog.setVisibility(View.GONE);
                        }
                        tv_area.setEnabled(true);
                        if (adressInfos != null && adressInfos.size() > 0) {
                            if (from == 0) {
                                addressList = adressInfos;
                                showaddress();
                            }
                            if (from != 0) {
                                // curPos is advanced from its own value, not from pos; a pick on
                                // tab 0 stores the children under key 1 and moves to tab 1.
                                curPos = curPos + 1;

                                allMap.put(curPos, adressInfos);
                                PCCAdressInfo info = new PCCAdressInfo();
                                info.text = "请选择";
                                titles.add(info);
                                addressAdapter.data = adressInfos;
                                titleAdapter.setPccAdressInfos(titles);
                                titleAdapter.notifyDataSetChanged();
                                indicatorView.setCurrentItem(curPos);
                                indicatorView.requestLayout();
                                addressAdapter.notifyDataSetChanged();
                                lv_data.setSelection(0);
                            }

                        } else {
                            // No children means the region just picked is the deepest level.
                            if (from != 0) {
                                // 已选到最后一级，保存所选地区
                                if (checkAddress == null) {
                                    checkAddress = new ArrayList<>();
                                }
                                checkAddress.clear();
                                // titles has no trailing placeholder here, because the click
                                // handler truncated it and no new tab was added, so checkAddress
                                // holds exactly the chosen path.
                                checkAddress.addAll(titles);
                                if (dialogg != null && dialogg.isShowing()) {
                                    dialogg.disMiss();
                                }
                                StringBuffer sb = new StringBuffer();
                                for (PCCAdressInfo pin : checkAddress) {
                                    if (pin != null) {
                                        sb.append(pin.text);
                                    }

                                }
                                // Names are joined with no separator, as in setShow.
                                tv_area.setText(sb.toString());
                            } else {
                                ToastUtil.toastMsg(getApplicationContext(), "没有数据");
                            }
                        }


                        // Cleared even though the region request never set iswork.
                        iswork = false;
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        pb_load.setVisibility(View.GONE);
                        iswork = false;
                        tv_area.setEnabled(true);
                        if (pb_load_dialog != null) {
                            pb_load_dialog.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Fills the form from an existing address. String concatenation turns a null field into the
     * text "null". Landline values that are empty, "0-0-0" or "0-0" show as an empty field.
     * isDefault is set directly as well as through the switch.
     */
    public void setShow(AddressInfo show) {
        String cusname = "" + show.CUS_NAME;
        et_name.setText(cusname);
        et_name.setSelection(cusname.length());
        String phone = "" + show.MOBILE;
        et_phone.setText(phone);
        et_phone.setSelection(phone.length());
        String province = show.PROVINCE;
        String city = show.CITY;
        String district = show.DISTRICT;
        String address = "" + show.ADDRESS;
        String allarew = province + city + district;
        tv_area.setText(allarew);
        cet_address.setText(address);
        cet_address.setSelection(address.length());
        String post = "" + show.POST;
        et_ybcode.setText(post);
        et_ybcode.setSelection(post.length());
        String callphone = show.PHONE;
        if (callphone == null || "".equals(callphone.trim()) || "0-0-0".equals(callphone) || "0-0".equals(callphone)) {
            et_callphone.setText("");
        } else {
            et_callphone.setText(callphone);
        }
        String is_default = show.IS_DEFAULT;
        if ("1".equals(is_default)) {
            aSwitch.setChecked(true);
            isDefault = true;
        } else {
            aSwitch.setChecked(false);
            isDefault = false;
        }
    }

    /**
     * 设置下划线Indicator
     */
    private void set(Indicator indicator, final ArrayList<PCCAdressInfo> titles) {

        // The adapter is created once and holds the titles list, so later calls only reattach it.
        // Selected and unselected tabs share size 12 and differ only in colour (red against
        // black), with a 5-pixel red bar. The last tab is selected and curPos follows it.
        if (titleAdapter == null) {
            titleAdapter = new TitleAdapter(titles);
        }
        indicator.setAdapter(titleAdapter);

        titleAdapter.notifyDataSetChanged();

        indicator.setScrollBar(new ColorBar(getApplicationContext(), Color.RED, 5));
        float unSelectSize = 12;
        indicator.setOnTransitionListener(new OnTransitionTextListener().setColor(Color.RED, Color.BLACK).setSize(unSelectSize, unSelectSize));
        int size = titles.size() - 1;
        indicator.setCurrentItem(size, true);
        curPos = size;
    }


    /**
     * On ACTION_DOWN the keyboard is hidden when the touch falls outside the focused EditText,
     * then normal dispatch runs. Other actions go to the window first and then to onTouchEvent.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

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
            return true;
        }
        return onTouchEvent(ev);

    }

    /**
     * Returns true only when an EditText has focus and the touch lies strictly outside its window
     * bounds. For a field at left 40 and 200 wide, x 100 keeps the keyboard open, while x 250 or
     * exactly 40 hides it.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        boolean hide = false;
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击的是输入框区域，保留点击EditText的事件
                hide = false;
            } else {
                hide = true;
            }
        }
        return hide;
    }

    /**
     * The name goes in as given; the number is stripped to digits by formatPhoneNum. Any exception
     * while filling the fields is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 通讯录选择联系人返回
        if (resultCode == RESULT_OK && requestCode == 11) {
            Uri uri = data.getData();
            String[] contactInfo = getPhoneContacts(uri);
            if (contactInfo != null) {
                try {

                    et_name.setText(contactInfo[0]);
                    String phone = contactInfo[1];
                    phone = formatPhoneNum(phone);
                    et_phone.setText(phone);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Reads only the first row of the picked URI and returns a two-element array of name and
     * number, or null when there is no row. The cursor is closed in finally even if a read throws.
     */
    private String[] getPhoneContacts(Uri uri) {
        String[] contact = new String[2];
        //得到ContentResolver对象
        ContentResolver cr = getContentResolver();
        //取得电话本中开始一项的光标
        Cursor cursor = cr.query(uri, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                // 取得联系人姓名
                int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
                contact[0] = cursor.getString(nameFieldColumnIndex);
                contact[1] = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            } else {
                contact = null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return contact;
    }

    /**
     * Removes "+86" and every non-digit, so "+86 138-1234-5678" becomes "13812345678"; a leading
     * "86" without the plus is kept.
     */
    private String formatPhoneNum(String phoneNum) {
        String regex = "(\\+86)|[^0-9]";
        Pattern pattern = Pattern.compile(regex);
        String res = pattern.matcher(phoneNum).replaceAll("");
        return res;
    }


    /**
     * flag 1=添加, 2=修改, 3=删除
     */

    private void subAddressInfo(final int flag, String msg) {
        // Flags 1, 2 and 3 choose the insert, update and delete actions and prefix the customer
        // id. Any other flag resets the spinner and iswork and stops without a request.
        String cid = Utils.getCustomer(getApplicationContext());
        String url = "http://www.shop.example/shopmobile/new/address_index_mobile.jsp";
        String content = "";
        if (1 == flag) {
            content = "action=insert&customerId=" + encodeParam(cid) + "&" + msg;
        } else if (2 == flag) {
            content = "action=update&customerId=" + encodeParam(cid) + "&" + msg;
        } else if (3 == flag) {
            content = "action=del&customerId=" + encodeParam(cid) + "&" + msg;
        } else {
            pb_load.setVisibility(View.GONE);
            iswork = false;
            ToastUtil.toastMsg(getApplicationContext(), "数据错误");
            return;
        }
        // The body is sent as-is with a gb2312 form content type, matching the encoding applied by
        // encodeParam.
        OkGo.post(url).
                requestBody(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=gb2312"), content)).
                execute(new JsonCommCallback<AddressInfo>() {
                    @Override
                    public void onSuccess(AddressInfo addressInfo, Call call, Response response) {
                        String state = addressInfo.STATE;
                        pb_load.setVisibility(View.GONE);
                        // Only state "0002" counts as success: add and update return the reply
                        // under "bean" with result code 2, delete with code 3, and the screen
                        // closes. Any other state shows the server's MESSAGE and keeps the form
                        // open.
                        if ("0002".equals(state)) {
                            if (1 == flag) {
                                ToastUtil.toastMsg(getApplicationContext(), "添加成功");
                                Intent intent = new Intent();
                                intent.putExtra("bean", addressInfo);
                                setResult(2, intent);
                                finish();
                            } else if (2 == flag) {
                                ToastUtil.toastMsg(getApplicationContext(), "修改成功");
                                Intent intent = new Intent();
                                intent.putExtra("bean", addressInfo);
                                setResult(2, intent);
                                finish();
                            } else if (3 == flag) {
                                Intent intent = new Intent();
                                intent.putExtra("bean", addressInfo);
                                setResult(3, intent);
                                finish();
                                ToastUtil.toastMsg(getApplicationContext(), "删除成功");
                            }
                        } else {
                            ToastUtil.toastMsg(getApplicationContext(), addressInfo.MESSAGE);
                        }
                        iswork = false;
                    }


                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        pb_load.setVisibility(View.GONE);
                        iswork = false;
                        ToastUtil.toastMsg(getApplicationContext(), "服务网络异常");
                    }
                });
    }


    /**
     * Supplies the tab labels from a list reference. Passing the shared titles list to
     * setPccAdressInfos just reassigns the same instance before notifying.
     */
    private class TitleAdapter extends Indicator.IndicatorAdapter {
        private ArrayList<PCCAdressInfo> pccAdressInfos = new ArrayList<>();

        public TitleAdapter(ArrayList<PCCAdressInfo> pccAdressInfos) {
            this.pccAdressInfos = pccAdressInfos;
        }

        @Override
        public int getCount() {
            return pccAdressInfos.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.tab_top_address, container, false);
            }
            PCCAdressInfo info = pccAdressInfos.get(position);
            TextView textView = (TextView) convertView;

            textView.setText(info.text);
            // The tab is 1.2 times the text's right edge; bounds of left 2 and width 50 give 52,
            // then 62 after truncating 62.4.
            int witdh = getTextWidth(textView);
            textView.setWidth((int) (witdh * 1.2f));
            return convertView;
        }

        private int getTextWidth(TextView view) {
            int w = 0;
            if (view != null) {
                Rect bounds = new Rect();
                String text = view.getText().toString();
                Paint paint = view.getPaint();
                paint.getTextBounds(text, 0, text.length(), bounds);
                int left = bounds.left;
                int width = bounds.width();
                w = left + width;
            }
            return w;
        }

        public void setPccAdressInfos(ArrayList<PCCAdressInfo> pccAdressInfos) {
            this.pccAdressInfos = pccAdressInfos;
        }

        public PCCAdressInfo getCurObj(int pos) {
            return pccAdressInfos.get(pos);
        }
    }


    /**
     * 适配器
     */
    class AddressAdapter extends BaseAdapter<PCCAdressInfo> {
        /**
         * Value of the entry chosen on the current tab; rows whose value equals it are drawn red
         * with the check icon, and every row's value must be non-null for the comparison.
         */
        private String addrId = "";

        public AddressAdapter(List<PCCAdressInfo> data) {
            super(data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HodlerView hodlerView;
            if (convertView == null) {
                hodlerView = new HodlerView();
                // Rows are inflated with the application context and reused through the holder
                // stored as the view tag.
                convertView = View.inflate(getApplication(), R.layout.item_address_name, null);
                hodlerView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                hodlerView.iv_check = (ImageView) convertView.findViewById(R.id.iv_check);
                convertView.setTag(hodlerView);
            } else {
                hodlerView = (HodlerView) convertView.getTag();
            }

            PCCAdressInfo pccAdressInfo = data.get(position);
            String value = pccAdressInfo.value;
            String text = pccAdressInfo.text;

            if (value.equals(addrId)) {
                hodlerView.iv_check.setVisibility(View.VISIBLE);
                hodlerView.tv_name.setTextColor(Color.RED);
            } else {
                hodlerView.iv_check.setVisibility(View.GONE);
                hodlerView.tv_name.setTextColor(Color.BLACK);
            }
            hodlerView.tv_name.setText(text);

            return convertView;
        }

        public void setAddrId(String id) {
            addrId = id;
        }

        class HodlerView {
            ImageView iv_check;
            TextView tv_name;
        }
    }
}
