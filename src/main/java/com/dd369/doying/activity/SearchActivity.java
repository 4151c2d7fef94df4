/*
 * Lets the user search products by keyword, lists the results and opens a product's detail screen
 * on tap. A tap on the search label shows a progress dialog and disables the label, then getData
 * posts the keyword to the shop search endpoint with Volley. Every outcome (results, empty result,
 * unexpected reply, parse exception or network error) re-enables the label and dismisses the
 * dialog. Results replace the data list, which the anonymous adapter reads on each call, so
 * notifyDataSetChanged is enough to redraw. Requests are tagged with this activity and cancelled
 * in onDestroy.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dd369.doying.activity.shopdir.ProductDetailsActivity;
import com.dd369.doying.domain.SearchInfo;
import com.dd369.doying.domain.SearchListInfo;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.storm.volley.data.RequestManager;

public class SearchActivity extends Activity {

	private ListView search_list;
	private EditText sousuo;
	private TextView searchq;
	

	/**
	 * Replaced, not mutated, by each response; the adapter reads this field on every call, so it
	 * shows whichever list was assigned last.
	 */
	private ArrayList<SearchListInfo> data = new ArrayList<SearchListInfo>();
	
	/**
	 * Empty-result notice, made visible only for a "0003" reply and hidden again when a result
	 * list arrives.
	 */
	private TextView search_ct;
	
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

 		// Called before setContentView so this screen enters with the platform slide-in-left and
 		// slide-out-right animations.
 		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);		
		setContentView(R.layout.activity_search);
		
		sousuo = (EditText) findViewById(R.id.sousuo);
		searchq = (TextView) findViewById(R.id.searchq);
		search_list = (ListView) findViewById(R.id.search_list);
		search_ct=(TextView) findViewById(R.id.search_ct);
		// adapter is a field initializer, so it already exists here even though it is declared
		// further down.
		search_list.setAdapter(adapter);

		pd = Utils.getPd(this, "正在查询...", 3);
		
		PushAgent.getInstance(this).onAppStart();
		
		searchq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pd.show();
				// Stays disabled until a reply or error arrives, so repeated taps cannot queue
				// duplicate searches.
				searchq.setEnabled(false);
				String ct = sousuo.getText().toString().trim();
				// Blank or whitespace-only input sends nothing and immediately undoes the dialog
				// and the disabled state.
				if (ct != null && !"".equals(ct)) {
					getData(ct);
				}else{
					searchq.setEnabled(true);
					pd.dismiss();
				}
			}
		});

		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Adapter adapter = parent.getAdapter();
				// getItem returns the SearchListInfo at this position in the current data list;
				// its trimmed product id becomes the "productId" extra.
				SearchListInfo inf = (SearchListInfo) adapter.getItem(position);
				String productId = inf.getPRODUCT_ID().trim();
				Intent intent = new Intent(SearchActivity.this,ProductDetailsActivity.class);
				intent.putExtra("productId", productId);
				startActivity(intent);
			}
		});
	}
	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);  //统计时长
       
    }
	@Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests tagged with this activity so no listener touches the views of a
        // destroyed screen.
        RequestManager.cancelAll(this);
    }

	public void getData(final String value) {
		Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				try {
					String str = response.toString().trim();
					// Replies longer than 10 characters are parsed as JSON; of the short ones,
					// "0003" clears the list and shows search_ct, and any other shows a failure
					// toast.
					if(str.length()>10){
						search_ct.setVisibility(View.GONE);
						Gson gson = new Gson();
						// A malformed body makes Gson throw, which the catch below turns into the
						// same failure toast.
						SearchInfo info = gson.fromJson(str, SearchInfo.class);
						data = info.getRoot();
						adapter.notifyDataSetChanged();
						searchq.setEnabled(true);
						pd.dismiss();
					}else if("0003".equals(str)){
						data = new ArrayList<SearchListInfo>();
						adapter.notifyDataSetChanged();
						searchq.setEnabled(true);
						pd.dismiss();
						search_ct.setVisibility(View.VISIBLE);
					}else{
						searchq.setEnabled(true);
						pd.dismiss();
						Toast.makeText(getBaseContext(), "获取数据失败,请重试", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					pd.dismiss();
					searchq.setEnabled(true);
					Toast.makeText(getBaseContext(), "获取数据失败,请重试", Toast.LENGTH_SHORT).show();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				searchq.setEnabled(true);
				pd.dismiss();
				Toast.makeText(getBaseContext(), "连接服务异常", Toast.LENGTH_SHORT).show();
			}
		};
		String URL = "http://www.shop.example/shopmobile/search_mobile.jsp";
		StringRequest request = new StringRequest(Request.Method.POST, URL,
				listener, errorListener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
					// Sent as form fields: always the first page with at most 100 results.
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("keyword", value);
					map.put("page", "1");
					map.put("perPage", "100");
					return map;
			}
			@Override
			protected String getParamsEncoding() {
				// Form parameters are encoded as GBK, so the Chinese keyword reaches the server in
				// that charset.
				return "GBK";
			}
		};
		RequestManager.addRequest(request, this);
	}

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Holder pattern: child views are inflated and looked up only for new rows; recycled
			// rows take them back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(getBaseContext(), R.layout.item_productslistdetail, null);
				holder.product_imagemore = (ImageView) convertView.findViewById(R.id.product_imagemore);//商品图片
				holder.product_namemore = (TextView) convertView.findViewById(R.id.product_namemore);//商品名称
				
				holder.shop_title = (TextView) convertView.findViewById(R.id.shop_title);//所属的店铺
				
				holder.product_pricemore = (TextView) convertView.findViewById(R.id.product_pricemore);//商品的促销价格
				holder.product_market_price = (TextView) convertView.findViewById(R.id.product_market_price);//商品的原价
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SearchListInfo info = data.get(position);
			holder.product_namemore.setText(info.getNAME().trim());
			holder.shop_title.setText(info.getSHOP_TITLE().trim());
			
			String types = info.getTYPES().trim();//types的值为0代表价格（）1代表e码+现金2代表e码
			String price = info.getPRODUCT_PRICE().trim();//促销价
			String eb = info.getA_PRICE().trim();//没有现金价格
			
			String urlpic=info.getPRODUCT_PIC().trim();
			
			String pv = info.getPV().trim();
			String replay = info.getREALPAY().trim();
			// Cleared first because a recycled row may still show the market price of an earlier
			// type-0 item; only type 0 sets it again.
			holder.product_market_price.setText("");
			// Example: TYPES "1", REALPAY "20", PV "5" gives "￥ 20+5 e券"; any TYPES other than "0"
			// or "1" shows only A_PRICE followed by e券.
			if("0".equals(types)){
		    	holder.product_pricemore.setText("￥ " + price);
		    	holder.product_market_price.setText("市场价: ￥" + info.getPRODUCT_MARKET_PRICE());
		    }else if("1".equals(types)){
		    	holder.product_pricemore.setText("￥ " + replay + "+" + pv + " e券");
		    }else{
		    	holder.product_pricemore.setText(eb + " e券");
		    }
			
			if (urlpic != null) {// 判断如果图片路径存在
				// 判断图片路径是否已包含域名
				if (urlpic.contains("http://www.shop.example")) {
					Picasso.with(getBaseContext()).load(urlpic)
							.into(holder.product_imagemore);

				} else {// 否则在图片路径前补上域名
					Picasso.with(getBaseContext())
							.load("http://www.shop.example" + urlpic)
							.into(holder.product_imagemore);
				}
			}
			
			return convertView;
		}
		// Holds one row's child views, stored in the row's tag so getView can reuse them.
		class ViewHolder {
			public ImageView product_imagemore;
			public TextView product_namemore;
			public TextView shop_title;
			public TextView product_pricemore;
			public TextView product_market_price;
		}
	};
}
