/*
 * Lets the user choose one delivery address and move on to the order list screen. onCreate builds
 * the address-list URL from the CUSTOMER_ID stored in the "loginInfo" preferences. onResume
 * empties the selection and fetches the list again, so edits made in AddressActivity appear when
 * the user comes back. Parsed addresses go into data, which the adapter shows as rows with check
 * boxes, and selectdata keeps the single checked entry. The next button hands that address to
 * AccountsListActivity and closes this screen; no cart details are passed along.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.domain.AddressInfo;
import com.dd369.doying.domain.AddressListInfo;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.storm.volley.data.RequestManager;

/**
 * 选择收货地址
 */
public class CheakAddressActivity extends Activity {
  private ImageView person_title_return;
  private TextView person_title_text;
  private ListView address_list;
  private TextView address_manger;
  private TextView order_next;
  private ProgressBar ebq_progress;
  private FrameLayout cheakaddr_err;
  private Button loading_error_but;
  private TextView address_warn;
  
  /**
   * Rows rendered by the adapter. A successful fetch assigns a new list to this field, and the
   * adapter picks it up through its field reads.
   */
  private ArrayList<AddressInfo> data = new ArrayList<AddressInfo>();
  /**
   * At most one entry: the check listener clears it before adding, and onResume clears it as well.
   */
  private ArrayList<AddressInfo> selectdata = new ArrayList<AddressInfo>();
  String CUSTOMER_ID="";
  String url="";
  @Override
 protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cheakaddrlist);

   
    person_title_return = (ImageView) findViewById(R.id.person_title_return);
    person_title_text = (TextView) findViewById(R.id.person_title_text);
    person_title_text.setText("选择收货地址");
    address_list = (ListView) findViewById(R.id.address_list);
    address_manger = (TextView) findViewById(R.id.address_manger);
    order_next = (TextView) findViewById(R.id.order_next);
    ebq_progress = (ProgressBar) findViewById(R.id.ebq_progress);
    cheakaddr_err = (FrameLayout) findViewById(R.id.cheakaddr_err);
    loading_error_but = (Button) findViewById(R.id.loading_error_but);
    address_warn = (TextView) findViewById(R.id.address_warn);
    
    address_list.setAdapter(adapter);
    
    SharedPreferences share = getSharedPreferences("loginInfo", MODE_PRIVATE);
    // The customer id is read once here. The URL reused by onResume and by the retry button keeps
    // this value.
    CUSTOMER_ID = share.getString("CUSTOMER_ID", "");
    url = "http://www.mall.example/mallmobile/new/address_index_mobile.jsp?action=list&customerId=" + CUSTOMER_ID;

    loading_error_but.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        boolean ische = Utils.ischeckConnection(CheakAddressActivity.this);
        if (!ische) {
          ebq_progress.setVisibility(View.VISIBLE);
          getAllAddress(url);
        }
      }
    });
    
    
    person_title_return.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        CheakAddressActivity.this.finish();
      }
    });
    
    address_manger.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        Intent i = new Intent(CheakAddressActivity.this,AddressActivity.class);
        startActivity(i);
      }
    });
    
    order_next.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        // Proceeds only with exactly one chosen address. Otherwise a toast prompts the user to
        // pick one and the screen stays open.
        if(selectdata.size()==1)
        {
          AddressInfo info = selectdata.get(0);
          Intent itent = new Intent(CheakAddressActivity.this,AccountsListActivity.class);
          itent.putExtra("address", info);
          startActivity(itent);
          finish();
        }else{
          Toast.makeText(CheakAddressActivity.this.getBaseContext(), "请选择收货地址", Toast.LENGTH_SHORT).show();
        }
      }
    });
  }
  @Override
  protected void onResume()
  {
    // Called on the first display and after returning from address management, so the list is
    // reloaded each time and any earlier choice is discarded.
    selectdata.clear();
    getAllAddress(url);
    adapter.notifyDataSetChanged();
    MobclickAgent.onResume(this); 
    super.onResume();
  }
  public void getAllAddress(String url) {
    // 获取地址列表
    Response.Listener<String> listener = new Response.Listener<String>() {

      @Override
      public void onResponse(String json) {
        try {
          Gson gson = new Gson();
          AddressListInfo listinfo = gson.fromJson(json.trim(), AddressListInfo.class);
          String state = listinfo.STATE.trim();
          // "0002" installs the fetched list, and "0003" shows the address_warn notice without
          // touching data. Other states display the server's MESSAGE in a long toast. All three
          // branches then hide the error panel and the progress bar.
          if ("0002".equals(state)) {
            data = listinfo.root;
            adapter.notifyDataSetChanged();
            
          } else if ("0003".equals(state)) {
            address_warn.setVisibility(View.VISIBLE);
          } else {
            Toast.makeText(CheakAddressActivity.this.getBaseContext(), listinfo.MESSAGE.trim(), Toast.LENGTH_LONG).show();
          }
          cheakaddr_err.setVisibility(View.GONE);
          ebq_progress.setVisibility(View.GONE);
        } catch (Exception e) {
          ebq_progress.setVisibility(View.GONE);
          cheakaddr_err.setVisibility(View.GONE);
          Toast.makeText(CheakAddressActivity.this.getBaseContext(), "数据获取失败，请重试", Toast.LENGTH_LONG).show();
        }
      }
    };
    Response.ErrorListener errorListener = new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        ebq_progress.setVisibility(View.GONE);
        Toast.makeText(CheakAddressActivity.this.getBaseContext(), "连接服务失败", Toast.LENGTH_LONG).show();
        // A failed request makes the retry panel visible so the user can trigger another fetch.
        cheakaddr_err.setVisibility(View.VISIBLE);
      }
    };
    StringRequest request = new StringRequest(Request.Method.GET, url, listener, errorListener);
    RequestManager.addRequest(request, this);
  }
  
  private BaseAdapter adapter = new BaseAdapter() {
    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public Object getItem(int position) {
      return data.get(position);
    }

    @Override
    public int getCount() {
      return data.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewgroup) {
      // Recycled rows are reused, and each field below is overwritten with the current position's
      // address.
      if (convertView == null) {// 空的
        convertView = View.inflate(getBaseContext(), R.layout.item_addrclistview, null);
      }
      TextView add_username = (TextView) convertView.findViewById(R.id.add_username);
      TextView add_ssq = (TextView) convertView.findViewById(R.id.add_ssq);
      TextView add_xxdz = (TextView) convertView.findViewById(R.id.add_xxdz);
      CheckBox addr_prochoise = (CheckBox) convertView.findViewById(R.id.addr_prochoise);
      final AddressInfo info = data.get(position);
      add_username.setText(info.CUS_NAME);
      add_ssq.setText(info.PROVINCE + info.CITY + info.DISTRICT);
      add_xxdz.setText(info.ADDRESS);
      // Removing the listener before setChecked keeps a recycled row's earlier listener from
      // firing and changing selectdata for the wrong address.
      addr_prochoise.setOnCheckedChangeListener(null);
      addr_prochoise.setChecked(selectdata.contains(info));
      addr_prochoise.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // A check replaces the whole selection with this address, and the redraw unchecks every
          // other row. For example, with rows A and B, checking A yields [A], and then checking B
          // yields [B] and clears A's box. Clearing a box leaves selectdata empty.
          if (isChecked) {
            selectdata.clear();
            selectdata.add(info);
          } else {
            selectdata.clear();
          }
          adapter.notifyDataSetChanged();
        }
      });
      if (!selectdata.contains(info)) {
        addr_prochoise.setChecked(false);
      }
      return convertView;
    }
  };

}
