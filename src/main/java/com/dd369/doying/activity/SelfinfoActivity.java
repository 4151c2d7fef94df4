/*
 * Shows and edits the logged-in customer's basic profile. onCreate binds the views, reads the
 * customer ID from the "loginInfo" preferences, shows a progress dialog and calls getSelfInfo,
 * whose Volley GET callback fills the form and closes the dialog. The save button's listener
 * checks the fields with regular expressions and passes them to saveParams, which POSTs them
 * GBK-encoded and turns the button back on whatever the outcome. The sex radio group's listener
 * and getSelfInfo both write sexedit, and the save listener reads it. The name field is locked
 * once the server returns a real name.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.example.doying.R;

import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides the bound views, cid and sexedit are state shared between onCreate, the radio group
 * listener, the load callback and the save listener.
 */
public class SelfinfoActivity extends Activity {
	
	//控件绑定
	private ImageView selfinfo_back;
	private TextView customerId;
	private RadioButton sexnan;
	private RadioButton sexnv;
	private TextView grade;
	private EditText info_name;
	private EditText netname;
	private RadioGroup sex;
	private TextView mailbox;
	private EditText iDcard;
	private EditText account;
	private EditText qq;
	private EditText address;
	private TextView mobile;
	private EditText phone;
	private Button saveinfo;
	private TextView account_math;
	/**
	 * Holds the label text of the checked sex button, not its id; the "男" default means a save
	 * made before any load or choice sends sex "0".
	 */
	private String sexedit = "男";
	/**
	 * Shown only while the name is still missing, alongside the unlocked name field.
	 */
	private View nameSave;
	//客户号
	String cid = "";
    //服务进度框
    private ProgressDialog pd;
    //取客户ID
    private SharedPreferences sp;
    //保存按钮的点击事件
    private View.OnClickListener listener = new View.OnClickListener() {

        // Checks run in order (name, email, ID card, mobile, landline) and stop at the first
        // failure, which shows a toast. Only the name is required; each other field is checked
        // only when it is non-empty after trimming.
        @Override
        public void onClick(View v) {
            // Turned off first so a second tap cannot send a duplicate save; every failed check
            // below turns it back on, and otherwise the saveParams callbacks do.
            saveinfo.setEnabled(false);
            //姓名
            String name = info_name.getText().toString().trim();
            //身份证号
            String idcode = iDcard.getText().toString().trim();
            //手机号码
            String mbnum = mobile.getText().toString().trim();
            //昵称
            String ntname = netname.getText().toString().trim();
            //邮箱
            String email = mailbox.getText().toString().trim();
            //支付帐号
            String maccount = account.getText().toString().trim();
            //QQ
            String qqname = qq.getText().toString().trim();
            //地址
            String addname = address.getText().toString().trim();
            //规格性别
            String sex;
            // "男" maps to "0"; any other label, including "女", maps to "1".
            if ("男".equals(sexedit)) {
                sex = "0";
            } else {
                sex = "1";
            }
            //规格固定电话
            String phnum = phone.getText().toString().trim();
            //手机格式验证的字符串
            String splitMb = "^1[3-9][0-9]\\d{8}$";
            //固定电话格式
            String spTel = "^(0[0-9]{2,3})([2-9][0-9]{6,7})";
            //邮箱规则格式
            String spemail = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
            //身份证规则格式
            String spic = "^[1-9]{1}\\d{16}\\w{1}";
            //对保存的数据参数进行验证
            if (name == null || "".equals(name)) {
                // String.matches tests the whole string, so the landline pattern needs no closing
                // anchor. "13812345678" passes the mobile pattern, but "12812345678" fails on its
                // second digit. "0208888888" splits as area code "020" plus seven digits starting
                // with 8. The ID card pattern needs 18 characters: a leading 1-9, sixteen digits
                // and one word character, as in "11010519491231002X".
                Toast.makeText(getBaseContext(), "请完善姓名", Toast.LENGTH_SHORT).show();
                saveinfo.setEnabled(true);
            } else if (email != null && !"".equals(email) && !email.matches(spemail)) {
                Toast.makeText(getBaseContext(), "邮箱输入非法", Toast.LENGTH_SHORT).show();
                saveinfo.setEnabled(true);
            } else if (idcode != null && !"".equals(idcode) && !idcode.matches(spic)) {
                Toast.makeText(getBaseContext(), "身份证输入无效", Toast.LENGTH_SHORT).show();
                saveinfo.setEnabled(true);
            } else if (mbnum != null && !"".equals(mbnum) && !mbnum.matches(splitMb)) {
                Toast.makeText(getBaseContext(), "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                saveinfo.setEnabled(true);
            } else if (phnum != null && !"".equals(phnum) && !phnum.matches(spTel)) {
                Toast.makeText(getBaseContext(), "请输入区号和电话号码\n格式:0208888888", Toast.LENGTH_SHORT).show();
                saveinfo.setEnabled(true);
            } else {
                // The values are already trimmed, so an empty optional field is sent as an empty
                // string rather than being left out.
                saveParams(cid, name, ntname, sex, email, idcode, maccount, qqname, addname, mbnum, phnum);
            }
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me2_info);
		//控件初始化
        selfinfo_back = (ImageView) findViewById(R.id.selfinfo_back);
        customerId = (TextView) findViewById(R.id.customerId);
        sexnan = (RadioButton) findViewById(R.id.sexnan);
        sexnv = (RadioButton) findViewById(R.id.sexnv);
        grade = (TextView) findViewById(R.id.grade);
        info_name = (EditText) findViewById(R.id.info_name);
        netname = (EditText) findViewById(R.id.netname);
        sex = (RadioGroup)findViewById(R.id.sex);
        mailbox = (TextView) findViewById(R.id.mailbox);
        iDcard = (EditText) findViewById(R.id.IDcard);
        account = (EditText) findViewById(R.id.account);
        qq = (EditText) findViewById(R.id.qq);
        address = (EditText) findViewById(R.id.address);
        mobile = (TextView) findViewById(R.id.mobile);
        phone = (EditText) findViewById(R.id.phone);
        saveinfo = (Button) findViewById(R.id.saveinfo_sub);
        account_math = (TextView) findViewById(R.id.account_math);
        nameSave = findViewById(R.id.nameSave);
		//返回上一页的点击事件
		selfinfo_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SelfinfoActivity.this.finish();
			}
		});

        // The name starts locked with its save view hidden; the load callback unlocks it only when
        // the server has no real name.
        info_name.setFocusable(false);
        info_name.setFocusableInTouchMode(false);
        nameSave.setVisibility(View.GONE);

        //去取登录客户的ID
        sp = getSharedPreferences("loginInfo",MODE_PRIVATE);
        // With no stored login this is "", and the profile request is still sent with an empty
        // customerId.
        cid = sp.getString("CUSTOMER_ID", "");
        //创建一个进度框显示服务进度
        pd = new ProgressDialog(this,ProgressDialog.THEME_HOLO_LIGHT);
        pd.setMessage("正在加载中...");
        // Both getSelfInfo callbacks dismiss this dialog, including the catch branch, so it cannot
        // stay on screen after a response or an error.
        pd.show();
        //调用服务端查询用户基本信息的方法
        getSelfInfo(cid);

        //性别选择变化时记录所选性别
        sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // i is the id of the newly checked button. The text is kept because the save
                // listener compares it with "男". This also fires when getSelfInfo calls
                // setChecked, which writes the same value.
                RadioButton rb = (RadioButton)radioGroup.findViewById(i);
                sexedit = rb.getText().toString().trim();
            }
        });

        //保存按钮的点击事件
        saveinfo.setOnClickListener(listener);

	}

    /**
     * @方法 getSelfInfo,查询用户的基本信息的方法
     * @param cId 用户的ID
     */
	public void getSelfInfo(String cId) {
        //请求成功的监听
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                // Any exception while reading the JSON, such as a missing key or a bad number,
                // lands in the catch block. Fields set before the failing line keep their new
                // values.
                try{
                    //取服务返回的数据状态验证是否正确
                    String state = json.getString("STATE").trim();
                    // Only STATE "0002" fills the form; any other state just closes the dialog,
                    // with no message.
                    if("0002".equals(state)){
                        //取json中的root状态下的数据
                        JSONArray array = json.getJSONArray("root");
                        //取用户基本信息的数据
                        JSONObject obj = array.getJSONObject(0);
                        //用户ID
                        String username = obj.getString("CUSTOMER_ID").trim();
                        //用户级别的ID
                        String types = obj.getString("TYPES").trim();
                        //用户姓名
                        String name = obj.getString("CUS_NAME").trim();
                        //用户昵称
                        String nname = obj.getString("NICKNAME").trim();
                        //用户的邮箱
                        String email = obj.getString("EMAIL").trim();
                        //用户的性别
                        String sex = obj.getString("SEX");
                        //用户的身份证号
                        String idcard = obj.getString("IDCARD").trim();
                        //用户支付账户
                        String money_account = obj.getString("MONEY_ACCOUNT").trim();
                        //用户的QQ
                        String qqx = obj.getString("QQ").trim();
                        //用户联系地址
                        String address1 = obj.getString("ADDRESS").trim();
                        //用户的手机
                        String MOBILE = obj.getString("MOBILE").trim();
                        //用户的固定电话
                        String phone1 = obj.getString("PHONE");
                        //用户的账户数据
                        String money_account_math = obj.getString("MY_ACCOUNT");

                        customerId.setText(username);
                        //用户等级数组
                        String[] strings = {"顾客", "导购师","导购师经理","导购师总监", "社区店","社区中心"};
                        //返回的用户级别的ID
                        int type = Integer.valueOf(types);
                        // TYPES indexes the six labels, so "3" shows "导购师总监". A non-numeric or
                        // out-of-range value throws after customerId is already set, and the rest
                        // of the form stays unfilled.
                        grade.setText(strings[type]);
                        // A missing name (the text "null", blank, or "顾客") unlocks the field for
                        // typing and shows nameSave; a real name is shown read-only.
                        if(name == null || "null".equals(name) || "".equals(name.trim()) || "顾客".equals(name)){
                            info_name.setFocusable(true);
                            info_name.setFocusableInTouchMode(true);
                            info_name.requestFocus();
                            nameSave.setVisibility(View.VISIBLE);
                        }else{
                            info_name.setFocusable(false);
                            info_name.setFocusableInTouchMode(false);
                            info_name.setText(name);
                            nameSave.setVisibility(View.GONE);
                        }
                        account_math.setText(money_account_math);
                        // getString returns a JSON null as the text "null", so it is shown as
                        // blank here and in the ID card and payment account fields.
                        netname.setText("null".equals(nname) ? "" : nname);
                        // isnull also treats "0" as empty, so an email, QQ, address or phone of
                        // "0" shows the hint instead of the value.
                        if(isnull(email)){
                            mailbox.setHint("请完善信息");
                        }else{
                            mailbox.setText(email);
                        }
                        iDcard.setText("null".equals(idcard) ? "" : idcard);
                        account.setText("null".equals(money_account) ? "" : money_account);
                        if(isnull(qqx)){
                            qq.setHint("请完善信息");
                        }else{
                            qq.setText(qqx);
                        }
                        if(isnull(address1)){
                            address.setHint("请完善信息");
                        }else{
                            address.setText(address1);
                        }
                        mobile.setText(MOBILE);
                        if(isnull(phone1)){
                            phone.setHint("请完善信息");
                        }else{
                            phone.setText(phone1);
                        }
                        //判断性别控件并赋值
                        int sx = isnull(sex.trim()) ? 0 : Integer.valueOf(sex.trim());
                        if(sx == 0){
                            sexnan.setChecked(true);
                            sexedit = "男";
                        }else{
                            sexnv.setChecked(true);
                            sexedit = "女";
                        }
                    }
                    // Runs for every state, including unrecognised ones, so the dialog always
                    // closes on a parsed response.
                    pd.dismiss();
                }catch (Exception e){
                    pd.dismiss();
                    Toast.makeText(getBaseContext(),"加载数据失败,请重新试试",Toast.LENGTH_SHORT).show();
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure or HTTP error also closes the dialog, so the user can still
                // leave or retry.
                pd.dismiss();
                Toast.makeText(getBaseContext(), "连接服务失败",Toast.LENGTH_SHORT).show();
            }
        };
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                "http://www.shop-service.example/mobile/basic_mobile.jsp?action=tobe&customerId=" + cId,null,listener,errorListener);
        // Queued with the activity as its tag, while the save request uses the "edit" tag.
        RequestManager.addRequest(request,this);
    }

    /**
     * @方法 isnull 判断是否为空字符串的方法
     * @param value 字符串
     * @return 是否为空
     */
    public boolean isnull(String value) {
        // Example: isnull("0") and isnull("null") are true, but isnull(" ") is false because the
        // value is not trimmed; callers trim first where needed.
        if (value == null || "".equals(value) || "0".equals(value) || "null".equals(value)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 保存我的基本信息
     * @param cId 用户ID
     * @param name 用户姓名
     * @param nickname 用户昵称
     * @param sexname 用户性别
     * @param email 用户邮箱
     * @param idCard 用户身份证号
     * @param moneyAccount 用户支付账户
     * @param qqname 用户QQ
     * @param addressname 用户联系地址
     * @param mobilen 用户手机号码
     * @param telphone 用户固定电话
     */
    public void saveParams(final String cId, final String name, final String nickname, final String sexname, final String email,
                           final String idCard, final String moneyAccount, final String qqname, final String addressname,
                           final String mobilen, final String telphone) {
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    //判断服务端返回的数据是否保存成功
                    String s = response.toString().trim();
                    // The response is plain text after trimming: "0002" means saved, "0004" means
                    // log in again, "0001" means the save failed, and anything else shows the
                    // validation message.
                    if ("0002".equals(s)) {
                        // The submitted name is non-empty, because the click listener requires it.
                        // Unless it is the text "null" or "顾客", a successful save locks the field,
                        // so the name can be set only once from this screen.
                        if(name == null || "null".equals(name) || "".equals(name.trim()) || "顾客".equals(name)){
                            info_name.setFocusable(true);
                            nameSave.setVisibility(View.VISIBLE);
                        }else{
                            info_name.setFocusable(false);
                            info_name.setFocusableInTouchMode(false);
                            info_name.setText(name);
                            nameSave.setVisibility(View.GONE);
                        }
                        Toast.makeText(getBaseContext(), "修改成功", Toast.LENGTH_SHORT).show();
                    } else if ("0004".equals(s)) {
                        Toast.makeText(getBaseContext(), "请重新登陆", Toast.LENGTH_SHORT).show();
                    } else if ("0001".equals(s)) {
                        Toast.makeText(getBaseContext(), "修改失败,请重试", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getBaseContext(), "验证未通过", Toast.LENGTH_SHORT).show();
                    }
                    // Turned back on for every response code, so a failed save can be retried.
                    saveinfo.setEnabled(true);
                } catch (Exception e) {
                    // A failure here, for example a null response, still re-enables the button
                    // below so the form stays usable.
                    e.printStackTrace();
                    Toast.makeText(getBaseContext(), "获取数据失败,请重试", Toast.LENGTH_SHORT).show();
                    saveinfo.setEnabled(true);
                }
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure or HTTP error during save also re-enables the button.
                Toast.makeText(getBaseContext(), "连接服务失败", Toast.LENGTH_SHORT).show();
                saveinfo.setEnabled(true);
            }
        };
        // A POST whose form body comes from getParams; the query string only selects the action.
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://www.shop-service.example/mobile/basic_mobile.jsp?action=updateBasic", listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Built when Volley encodes the body, from the final parameters captured by
                // saveParams.
                Map<String, String> map = new HashMap<String, String>();
                map.put("customerId", cId);
                map.put("name", name);
                map.put("nickname", nickname);
                map.put("sex", sexname);
                map.put("email", email);
                map.put("idcard", idCard);
                map.put("moneyAccount", moneyAccount);
                map.put("qq", qqname);
                map.put("address", addressname);
                map.put("mobile", mobilen);
                map.put("phone", telphone);
                return map;
            }

            @Override
            protected String getParamsEncoding() {
                // The form body is URL-encoded as GBK rather than Volley's UTF-8 default, so the
                // server must decode it as GBK.
                return "GBK";
            }
        };
        // Tagged "edit", a separate tag from the activity tag used by the load request.
        RequestManager.addRequest(request,"edit");
    }
}
