/*
 * Shows the rooms a server offers for the booking date and time held in Dingfang_Activity, lets
 * the user tick some of them, and books each ticked room with its own request. onCreateView builds
 * the list query and getDataGridView fills dingfangdata. The adapter's checkboxes keep selectdata
 * in step with the ticks, and addListener checks the login, asks for confirmation, then calls
 * getstate once per chosen room. The list query and the submit requests share the pd progress
 * dialog. The listPending flag and the saved url let onStart re-send a list query that onStop
 * cancelled.
 */
package com.dd369.doying.bsj.jiudian;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.activity.LoginActivity;
import com.dd369.doying.domain.CheckGoodSubmitInfo;
import com.dd369.doying.domain.DingFGInfo;
import com.dd369.doying.domain.DingfangInfo;
import com.dd369.doying.showphoto.ImagePagerActivity;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as a click listener: onClick abandons the pending list query and empties the list.
 */
public class SpecialRoom extends Fragment implements OnClickListener {

    private ListView special_listview;
    private TextView special_tishi;
    private Button addtocart;
    /**
     * Query URL built once in onCreateView and kept so onStart can re-send the same list query.
     */
    String url;
    /**
     * Shared progress dialog; the confirm button in addListener replaces it with a new one for the
     * submit requests.
     */
    private ProgressDialog pd;
    private String IS_WINDOW = "0";
    private String IS_TOILET = "0";
    private MyBaseAdapter specialAdapter = null;
    /**
     * Rooms from the latest successful list response, the adapter's only data source.
     */
    private ArrayList<DingfangInfo> dingfangdata = new ArrayList<DingfangInfo>();
    /**
     * Rooms the user has ticked; entries are added and removed by the row checkboxes, and
     * contains/remove rely on DingfangInfo's equals.
     */
    private ArrayList<DingfangInfo> selectdata = new ArrayList<DingfangInfo>();
    private SharedPreferences sp;
    private String cid = "";
    /**
     * Read from preferences with "0" as default, while the query itself takes its id from
     * Dingfang_Activity.DUID.
     */
    private String duoduoId = "";
    /**
     * Overwritten on every pass of the selection loop in addListener, so afterwards it holds the
     * last selected room; getstate works from its own parameter of the same name instead.
     */
    private DingFGInfo dInfo;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The adapter is created here, before onCreateView, so onResume and the list response can
        // always call notifyDataSetChanged on it.
        specialAdapter = new MyBaseAdapter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View smallLayout = inflater.inflate(
                R.layout.special_activity, container, false);
        special_tishi = (TextView) smallLayout.findViewById(R.id.special_tishi);
        special_listview = (ListView) smallLayout.findViewById(R.id.special_listview);
        addtocart = (Button) smallLayout.findViewById(R.id.addtocart);
        addtocart.setOnClickListener(addListener);


        // Login data saved under "loginInfo"; a missing customer id yields an empty string.
        sp = this.getActivity().getSharedPreferences(
                "loginInfo", Context.MODE_PRIVATE);
        cid = sp.getString("CUSTOMER_ID", "");
        duoduoId = sp.getString("DUODUO_ID", "0");

        // The current clock time is appended to the chosen date with an encoded space; for
        // example, date D at 14:05:09 gives bookdate=D%2014:05:09.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        String str = sdf.format(date);
        url = "http://www.roombooking.example/mobile/dyb_mobile.jsp?" + "action=mydyb&single=roomList&" +
                "roomCapacity="
                + "4"
                + "&duoduoId="
                + Dingfang_Activity.DUID
                + "&bookdate="
                + Dingfang_Activity.date + "%20" + str
                + "&busihours="
                + Dingfang_Activity.TIMECHOOSE
                + "&roomType="
                + Dingfang_Activity.FZCHOOSE;

        // Shown before the request; the list response and error handlers are what dismiss it.
        pd = Utils.getPd(getActivity(), "正在加载中...", 3);
        pd.show();
        getDataGridView(url);


        return smallLayout;
    }

    /**
     * 提交房间预定
     */
    private void getstate(final DingFGInfo dInfo) {
        // Parses the reply with Gson and reads STATE. "0002" leads to a success toast and a dialog
        // whose OK clears Dingfang_Activity's timeList and fdList and finishes the host activity;
        // any other state shows the "room was just booked" toast. A parse failure or a null STATE
        // lands in the catch and shows an unknown-result toast. With several rooms, every response
        // dismisses the same shared dialog, and each success opens its own dialog.
        Listener<String> listener = new Listener<String>() {
            @Override
            public void onResponse(String arg0) {
                try {
                    Gson g = new Gson();
                    CheckGoodSubmitInfo ff = g.fromJson(arg0.trim(), CheckGoodSubmitInfo.class);
                    String STATE = ff.STATE.trim();
                    if ("0002".equals(STATE)) {
                        Toast.makeText(getActivity(), "预定成功 !", Toast.LENGTH_SHORT).show();
                        specialAdapter.notifyDataSetChanged();
                        Builder pop = new Builder(getActivity(), 3);
                        pop.setTitle("提示");
                        String str = "您定的是" + dInfo.name + ",时间为:" + Dingfang_Activity.date
                                + ",最低消费为:" + dInfo.miniconsume;
                        pop.setMessage(str);
                        pop.setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        Dingfang_Activity.timeList.clear();
                                        Dingfang_Activity.fdList.clear();
                                        getActivity().finish();
                                    }
                                });

                        pop.create().show();
                    } else {
                        Toast.makeText(getActivity(), "房间刚被预定!请重新预定 !", Toast.LENGTH_SHORT).show();
                    }
                    pd.dismiss();
                } catch (Exception e) {
                    pd.dismiss();
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "预定结果未知,请稍后查看", Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Network failure re-enables the add button so the user can try again.
        ErrorListener errorlsn = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                pd.dismiss();
                Toast.makeText(getActivity(), "连接服务失败", Toast.LENGTH_LONG)
                        .show();
                addtocart.setEnabled(true);
            }
        };
        // Submissions go to a different path from the list query, as a POST with form fields.
        String url = "http://www.roombooking.example/mobile/new/dyb_mobile.jsp?" + "action=mydyb&single=createRoom";
        StringRequest sr = new StringRequest(Method.POST, url, listener,
                errorlsn) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // customerId is read from preferences when Volley builds the body, not when
                // getstate is called.
                Map<String, String> maps = new HashMap<String, String>();
                maps.put("duoduoId", Dingfang_Activity.DUID);
                maps.put("roomId", dInfo.id);
                maps.put("bookdate", Dingfang_Activity.date);
                maps.put("busihours", Dingfang_Activity.TIMECHOOSE);
                maps.put("customerId", sp.getString("CUSTOMER_ID", ""));
                return maps;
            }

            @Override
            protected String getParamsEncoding() {
                // Form fields are encoded as GBK instead of Volley's default UTF-8, so names with
                // Chinese text are sent in that charset.
                return "GBK";
            }
        };
        // Tagged with the fragment, so onDestroy cancels any submission still in flight.
        RequestManager.addRequest(sr, this);
    }

    /**
     * Booking button handler: it disables itself at once to block repeated taps and re-enables
     * itself on every exit path.
     */
    OnClickListener addListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            addtocart.setEnabled(false);

            if (!Utils.ischeckConnection(getActivity())) {
                Toast.makeText(getActivity(), "连接网络异常,请检查", Toast.LENGTH_SHORT).show();
                addtocart.setEnabled(true);
                return;
            }

            // Local copies shadow the fields and are read again on each tap, so a login finished
            // in LoginActivity takes effect without rebuilding the fragment.
            SharedPreferences sp = getActivity()
                    .getSharedPreferences(
                            "loginInfo", Context.MODE_PRIVATE);
            String cid = sp.getString("CUSTOMER_ID", "");
            String state = sp.getString("STATE", "");

            // Both CUSTOMER_ID and STATE must be non-empty; otherwise the login screen is started
            // with request code 51 and nothing is booked.
            if (cid == null || "".equals(cid) || state == null
                    || "".equals(state)) {
                // 进入登录界面
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivityForResult(intent, 51);
                addtocart.setEnabled(true);
            } else {
                if (selectdata.size() == 0) {
                    Toast.makeText(getActivity(), "请选择房间或者桌子", Toast.LENGTH_SHORT).show();
                    addtocart.setEnabled(true);
                } else {
                    Builder pop = new Builder(getActivity(), 3);
                    pop.setTitle("提示");

                    // Copies each selected room into a DingFGInfo and joins names and minimum
                    // spends with "、"; for rooms A (100) and B (200) the message lists "A、B" and
                    // "100、200". consume and miniconsume both take MINI_CONSUME.
                    int len = selectdata.size();
                    final ArrayList<DingFGInfo> dInfoList = new ArrayList<DingFGInfo>();
                    String names = "";
                    String consumes = "";
                    for (int i = 0; i < len; i++) {
                        DingfangInfo d = selectdata.get(i);
                        dInfo = new DingFGInfo();
                        dInfo.id = d.id;
                        dInfo.duoduoid = d.duoduoid;
                        dInfo.code = d.roomcode;
                        dInfo.name = d.roomname;
                        dInfo.type = d.roomtype;
                        dInfo.capacity = d.roomcapacity;
                        dInfo.consume = d.miniconsume;
                        dInfo.miniconsume = d.miniconsume;
                        dInfo.status = d.status;
                        dInfoList.add(dInfo);
                        names += (i == 0 ? "" : "、") + dInfo.name;
                        consumes += (i == 0 ? "" : "、") + dInfo.miniconsume;
                    }
                    String msg = "您定的是" + names + ",时间为:"
                            + Dingfang_Activity.date
                            + ",最低消费为:" + consumes;
                    pop.setMessage(msg);
                    pop.setNegativeButton("取消", null);
                    // Re-enabled before the user answers, so Cancel needs no handler of its own.
                    addtocart.setEnabled(true);
                    pop.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    // One POST per selected room; all of them share this new
                                    // dialog.
                                    pd = Utils.getPd(getActivity(),
                                            "请稍后...", 3);
                                    pd.show();
                                    for (DingFGInfo info : dInfoList) {
                                        getstate(info);
                                    }
                                }
                            });
                    pop.create().show();
                }
            }

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        specialAdapter.notifyDataSetChanged();
        if (dingfangdata.size() == 0) {
            special_tishi.setVisibility(View.VISIBLE);
        } else {
            special_tishi.setVisibility(View.GONE);
        }
    }

    /**
     * 查询房间
     */
    private boolean listPending = false;
    private void getDataGridView(String url) {
        // Stays true from sending until a response or error arrives; a cancelled Volley request
        // delivers neither, so after onStop the flag stays true and onStart knows to query again.
        listPending = true;
        // Handles the list reply. Only STATE "0002" replaces the data, "0003" and "0283" each show
        // their own toast, and any other state only closes the dialog.
        Listener<JSONObject> listener = new Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                listPending = false;
                try {
                    String STATE = response.getString("STATE").trim();
                    if ("0002".equals(STATE)) {
                        // 查询房间或菜桌
                        JSONArray arraySmallData = response
                                .getJSONArray("root");
                        // Cleared before refilling, so rows from an earlier query never mix with
                        // new ones.
                        dingfangdata.clear();
                        for (int i = 0; i < arraySmallData.length(); i++) {
                            DingfangInfo d = new DingfangInfo();
                            JSONObject objDataSmall = arraySmallData
                                    .getJSONObject(i);
                            // optString gives "" for a missing key, so every field is non-null and
                            // getView can trim them without checks.
                            d.duoduoid = objDataSmall
                                    .optString("DUODUO_ID");
                            d.busihours = objDataSmall.optString("BUSI_HOURS");
                            d.status = objDataSmall.optString("STATUS");
                            d.miniconsume = objDataSmall.optString("MINI_CONSUME");
                            d.roomname = objDataSmall.optString("ROOM_NAME");
                            d.roomcode = objDataSmall.optString("ROOM_CODE");
                            d.remark = objDataSmall.optString("REMARK");
                            d.roomcapacity = objDataSmall.optString("ROOM_CAPACITY");
                            d.id = objDataSmall.optString("ID");
                            d.iswindow = objDataSmall.optString("IS_WINDOW");
                            d.istoilet = objDataSmall.optString("IS_TOILET");
                            d.roomtype = objDataSmall.optString("ROOM_TYPE");
                            d.picurl = objDataSmall.optString("PIC_URL");
                            d.ROOM_CAPACITY = objDataSmall.optString("ROOM_CAPACITY");
                            dingfangdata.add(d);
                        }
                        // The adapter is attached only when rows exist; an empty root array just
                        // shows the hint.
                        if (dingfangdata.size() < 1) {
                            special_tishi.setVisibility(View.VISIBLE);
                        } else {
                            special_tishi.setVisibility(View.GONE);
                            // 设置适配器
                            special_listview.setAdapter(specialAdapter);
                            specialAdapter.notifyDataSetChanged();
                        }
                    } else if ("0003".equals(STATE)) {
                        Toast.makeText(getActivity(), "无可选定的房间或桌子!", Toast.LENGTH_SHORT).show();
                    } else if ("0283".equals(STATE)) {
                        Toast.makeText(getActivity(), "订房时间已过期!", Toast.LENGTH_SHORT).show();
                    }

                    pd.dismiss();
                } catch (Exception e) {
                    // Reached when STATE or root is missing or not of the expected type, because
                    // getString and getJSONArray throw in that case.
                    pd.dismiss();
                    Toast.makeText(getActivity(), "网络慢,请刷新", Toast.LENGTH_LONG).show();
                }
            }
        };

        ErrorListener errorlsn = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                listPending = false;
                pd.dismiss();
                Toast.makeText(getActivity(), "连接失败...", Toast.LENGTH_LONG).show();
            }
        };
        // 加入请求队列
        JsonObjectRequest gsonObjectRequest = new JsonObjectRequest(Method.GET,
                url, null, listener, errorlsn);
        // 20-second timeout, one retry, backoff multiplier 1.0, so the second try also waits 20
        // seconds.
        gsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        // The "textview" tag lets onStop and onClick cancel this query without touching
        // submissions.
        RequestManager.addRequest(gsonObjectRequest, "textview");

    }

    /**
     * Binds each room to a row and mirrors each row's checkbox into selectdata.
     */
    class MyBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dingfangdata == null ? 0 : dingfangdata.size();
        }

        @Override
        public Object getItem(int position) {
            return dingfangdata.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Row views are recycled; the holder saves repeated findViewById calls on reuse.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(),
                        R.layout.fangjian_listview_detail, null);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
                holder.roomname = (TextView) convertView.findViewById(R.id.roomname);
                holder.popnum = (TextView) convertView.findViewById(R.id.popnum);
                holder.payless = (TextView) convertView.findViewById(R.id.payless);
                holder.remark = (TextView) convertView.findViewById(R.id.remark);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final DingfangInfo dingfangInfo = dingfangdata.get(position);
            String roomname_str = dingfangInfo.roomname.trim();
            String miniconsume_str = dingfangInfo.miniconsume.trim();
            dingfangInfo.iswindow.trim();
            dingfangInfo.istoilet.trim();
            String remark_str = dingfangInfo.remark.trim();
            String room_cap = dingfangInfo.ROOM_CAPACITY;
            holder.roomname.setText(roomname_str);
            // Drops the "人" suffix so only the number shows; "6人" becomes "6".
            holder.popnum.setText(room_cap.replace("人", ""));
            holder.payless.setText("￥" + miniconsume_str);

            if (remark_str != null) {
                holder.remark.setText(remark_str);
            }

            // Tapping the name opens the image pager with the whole room list and this row's
            // index.
            holder.roomname.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    Intent i = new Intent(getActivity(),
                            ImagePagerActivity.class);
                    i.putExtra("dfbean", dingfangdata);
                    i.putExtra("position", position);
                    startActivity(i);
                }
            });

            // The old listener is removed first; otherwise setChecked on a recycled row would fire
            // the previous room's listener and add or remove that room in selectdata.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(selectdata.contains(dingfangInfo));

            holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // The contains checks keep selectdata free of duplicates when a box is set to
                    // the state it already has.
                    if (isChecked) {
                        if (!selectdata.contains(dingfangInfo)) {
                            selectdata.add(dingfangInfo);
                        }
                    } else {
                        if (selectdata.contains(dingfangInfo)) {
                            selectdata.remove(dingfangInfo);
                        }
                    }
                }
            });

            return convertView;
        }

        class ViewHolder {
            CheckBox checkBox;
            TextView roomname;
            TextView popnum;
            TextView payless;
            TextView remark;
        }

    }

    /**
     * Abandons the list query: closes the dialog, cancels requests tagged "textview", clears the
     * rows and invalidates the adapter.
     */
    @Override
    public void onClick(View v) {
        ((Integer) v.getTag()).intValue();
        pd.dismiss();
        RequestManager.cancelAll("textview");
        dingfangdata.clear();
        if (specialAdapter != null) {
            specialAdapter.notifyDataSetInvalidated();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (listPending && !pd.isShowing()) {
            pd.show();
            getDataGridView(url);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Only the list query is cancelled here; listPending stays true so onStart can resume it,
        // and the dialog is closed only when that query was the one in flight.
        RequestManager.cancelAll("textview");
        if (listPending) {
            pd.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Cancels the submit requests tagged with this fragment in getstate, so their handlers do
        // not run after the fragment is gone.
        RequestManager.cancelAll(this);
        super.onDestroy();
    }
}
