/*
 * Shows the logged-in customer's hotel room booking records for one shop as a paged list, and each
 * row carries a QR code of the booking that can be shared. onCreate reads the shop id from the
 * intent and the customer id from the "loginInfo" preferences, then starts the first getDingFData
 * request. Each successful response is appended to dataList, which the anonymous adapter renders.
 * The scroll callbacks record the last visible row and ask for the next page when the list is idle
 * at the bottom and fewer records than TOTALNUM are loaded. The fields page, counts, flag and
 * dataList are shared between the network callback, the adapter and the scroll listener.
 */
package com.dd369.doying.bsj;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.HotelRecodeInfo;
import com.dd369.doying.domain.HotelRecodeListInfo;
import com.dd369.doying.ui.ShareUtils;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * 开房预定记录页面
 */
public class DingFRecodsActivity extends Activity implements AbsListView.OnScrollListener{

	private ProgressBar ebq_progress;
	private ListView bsj_listView;//周边信息组
	private LinearLayout yuding_linear;//底部视图
	private LinearLayout yuding_return;//返回按钮
	private LinearLayout dingf_loding;
	private UMSocialService mController;
	private TextView person_title_text;
	private FrameLayout net_conn_err;
	private Button loading_error_but;//加载失败后的按钮点击事件
	/*********** 定义变量 ***********/
	private ArrayList<HotelRecodeInfo> dataList = new ArrayList<HotelRecodeInfo>();
	/**
	 * Set from TOTALNUM on each successful response and compared with dataList.size() to decide
	 * whether more pages remain.
	 */
	private int counts = 0;//记录总数
	private int visibleLastIndex ;//最后一项的下标
	/**
	 * It starts at 1, so no scroll-triggered load can begin before the first response arrives;
	 * onScrollStateChanged also treats 2 as busy.
	 */
	private int flag = 1;//标记：1 表示正在加载，10 表示加载结束
	private int perPage = 12;
	/**
	 * Advanced only after a successful page when more records remain, so a failed request is
	 * retried with the same page number.
	 */
	private int page = 1;//页数
	/**
	 * Sets the size of both the ZXing bit matrix and the Bitmap; the pixel buffer therefore holds
	 * 200 * 200 = 40000 ints.
	 */
	public  final static int QR_WIDTH = 200 ;
	public  final static int QR_HEIGHT = 200 ;
	private String cID ="";
	private String shopID = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotelrecode);
		MyApplication.getInstance().addActivity(this);
		net_conn_err = (FrameLayout)findViewById(R.id.net_conn_err);
		ebq_progress = (ProgressBar)findViewById(R.id.ebq_progress);
		bsj_listView = (ListView)findViewById(R.id.bsj_listView);
		loading_error_but = (Button)findViewById(R.id.loading_error_but);
		yuding_linear = (LinearLayout)findViewById(R.id.yuding_linear);//预定
		yuding_return = (LinearLayout)findViewById(R.id.yuding_return);
		dingf_loding = (LinearLayout)findViewById(R.id.dingf_loding);
		person_title_text = (TextView)findViewById(R.id.person_title_text);
		person_title_text.setText("我的预定记录");
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		yuding_linear.setVisibility(View.GONE);
		dingf_loding.setVisibility(View.GONE);
		
		// getStringExtra returns null when the extra is absent; the value is sent as
		// shop_duoduoId.
		shopID  = getIntent().getStringExtra("shopID");
		// Falls back to an empty customerId when no login has been stored.
		cID = getSharedPreferences("loginInfo", MODE_PRIVATE).getString("CUSTOMER_ID", "");
		// The adapter field is created with the instance, so it already exists when onCreate
		// attaches it here.
		bsj_listView.setAdapter(adapter);
		bsj_listView.setOnScrollListener(this);
		
		yuding_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 加载失败后，点击按钮重加载
		loading_error_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry restarts from the first page, so a new failure shows the full-screen
				// error panel again.
				page = 1;
				if (Utils.ischeckConnection(getBaseContext())) {
					ebq_progress.setVisibility(View.VISIBLE);
					getDingFData();
					net_conn_err.setVisibility(View.GONE);
				} else {
					ToastUtil.toastshow1(getApplicationContext(), "连接服务失败");
				}
			}
		});
		ebq_progress.setVisibility(View.VISIBLE);
		getDingFData();
	}

	/*
	 * onResume()
	 * onPause 统计页面
	 * */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/*
	 * 酒店开房预定
	 * */
	private void getDingFData() {
		HttpUtils htp = new HttpUtils();
		htp.configHttpCacheSize(0);
		// The response body is decoded as GBK text before Gson parses it.
		htp.configResponseTextCharset("GBK");
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("customerId",cID);
		params.addQueryStringParameter("shop_duoduoId",shopID);
		params.addQueryStringParameter("page", page+"");
		params.addQueryStringParameter("perPage", perPage+"");
		htp.send(HttpRequest.HttpMethod.POST, "https://www.hotel-booking.example/mobile/new/dyb_hotel_mobile.jsp?action=getMybookHotelList", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Only a failed first page replaces the list with the error panel; a failed later
				// page only shows a toast and keeps the rows already loaded.
				if(page==1){
					net_conn_err.setVisibility(View.VISIBLE);//加载失败的信息配置页面
				}
				ebq_progress.setVisibility(View.GONE);
				Toast.makeText(getBaseContext(), "连接服务失败",
						Toast.LENGTH_SHORT).show();
				// Marks loading as finished so that a later idle scroll at the bottom can try
				// again.
				flag = 10;
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					String jsonStr = arg0.result;
					Gson gson = new Gson();
					HotelRecodeListInfo listInfo = gson.fromJson(jsonStr,HotelRecodeListInfo.class);
					String state = listInfo.STATE;
					String message = listInfo.MESSAGE;
					// "0002" is the only state treated as success; any other state shows the
					// server's MESSAGE and appends nothing.
					if("0002".equals(state)){
						ArrayList<HotelRecodeInfo> temp = listInfo.root;
						counts = listInfo.TOTALNUM;
						dataList.addAll(temp);
						adapter.notifyDataSetChanged();
						// Example: TOTALNUM 30 and 12 per page gives sizes 12, 24 and 30, so page
						// becomes 2 and then 3, and the third response stops at the counts branch.
						// If the first page returns 8 records, the first branch stops and page
						// stays 1, which also blocks scroll loads because onScrollStateChanged
						// requires page != 1.
						if(dataList.size()<perPage){
							Toast.makeText(getBaseContext(), "只有一页记录", Toast.LENGTH_SHORT).show();
							ebq_progress.setVisibility(View.GONE);
							return;
						} else if (dataList.size() == counts) {
							Toast.makeText(getBaseContext(), "数据已加载完",
									Toast.LENGTH_SHORT).show();
							ebq_progress.setVisibility(View.GONE);
							return;
						}else{
							page = page+1;
						}
					}else{
						Toast.makeText(getBaseContext(), message,
								Toast.LENGTH_SHORT).show();
					}
					flag = 10;
					ebq_progress.setVisibility(View.GONE);
				} catch (Exception e) {
					Toast.makeText(getBaseContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
					ebq_progress.setVisibility(View.GONE);
					flag = 10;
				}
			}
		});
	}
	
	// 协助adapter完成界面填充
	private BaseAdapter adapter = new BaseAdapter() {
				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public Object getItem(int position) {
					return dataList.get(position);
				}

				@Override
				public int getCount() {
					return dataList.size();
				}

				// Recycled rows reuse the ViewHoder stored in their tag, so the lookups run only
				// once per inflated row.
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					ViewHoder hoder = null;
					if (convertView == null) {
						convertView = View.inflate(getBaseContext(),
								R.layout.item_hotelrecode, null);
						hoder = new ViewHoder();
						hoder.morder_time = (TextView) convertView.findViewById(R.id.morder_time);
						hoder.morder_num = (TextView) convertView.findViewById(R.id.morder_num);
						hoder.morder_shopname = (TextView) convertView.findViewById(R.id.morder_shopname);
						hoder.morder_prod = (TextView) convertView.findViewById(R.id.morder_prod);
						hoder.morder_pwd = (TextView) convertView.findViewById(R.id.morder_pwd);
						hoder.morder_sendm = (TextView) convertView.findViewById(R.id.morder_sendm);
						hoder.morder_jystate = (TextView) convertView.findViewById(R.id.morder_jystate);
						hoder.morder_linear = (LinearLayout)convertView.findViewById(R.id.morder_linear);
						hoder.morder_sendlinear = (LinearLayout)convertView.findViewById(R.id.morder_sendlinear);
						hoder.passwd_linear = (LinearLayout)convertView.findViewById(R.id.passwd_linear);
						hoder.passwd_img = (ImageView)convertView.findViewById(R.id.passwd_img);
						convertView.setTag(hoder);
					} else {
						hoder = (ViewHoder) convertView.getTag();
					}
					hoder.passwd_linear.setVisibility(View.VISIBLE);
					final HotelRecodeInfo info = dataList.get(position);
					String shop_name = info.SHOP_NAME;
					final String start_time = info.START_TIME;
					String room_name = info.ROOM_NAME;
					String room_type = info.ROOM_TYPE;
					String  room_t = "";
					// Maps the room type code to a label; any other value leaves the label empty,
					// so the room text is the name followed by two spaces.
					if("0".equals(room_type)){
						room_t = "套房";
					}else if("1".equals(room_type)){
						room_t = "单人房";
					}else if("2".equals(room_type)){
						room_t = "双人房";
					}else if("3".equals(room_type)){
						room_t = "3人房";
					}
					final String room = room_name+"  "+room_t;
					String check_name = info.CHECKIN_NAME;
					String check_mobile = info.CHECKIN_MOBILE;
					String cm = check_name+"  "+check_mobile;
					final String end_time = info.END_TIME;
					String confirm = info.CONFIRM;
					final String pwd = info.PASSWD;
					String use = "未使用";
					// Only CONFIRM "1" counts as used; any other value, including null, shows the
					// unused text.
					if("1".equals(confirm)){
						use = "已使用";
					}
					hoder.morder_time.setText(shop_name);
					hoder.morder_num.setText(start_time);
					hoder.morder_shopname.setText(room);
					hoder.morder_sendm.setText(cm);
					hoder.morder_prod.setText(end_time);
					hoder.morder_jystate.setText(use);
					hoder.morder_pwd.setText(pwd);
					// The QR payload is three lines: shop name, room type label and password.
					final String text = ""+shop_name+"\n"+room_t+"\n"+pwd;
					 // createImage also puts the image into this row's ImageView; the returned
					 // bitmap is null if encoding fails.
					 final  Bitmap bitmap = createImage(text,hoder.passwd_img);
					hoder.passwd_img.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Sets up the WeChat and SMS share content, then the removePlatform
							// calls together drop RENREN, DOUBAN, TENCENT, SINA, QQ, QZONE,
							// WEIXIN_CIRCLE and EMAIL before the share panel opens.
							ShareUtils.WXFX(mController, DingFRecodsActivity.this, text, bitmap);
							ShareUtils.SMSFX(mController, text);
							mController.getConfig()
							.removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN);
							mController.getConfig()
							.removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN,SHARE_MEDIA.TENCENT,SHARE_MEDIA.SINA);
							mController.getConfig()
							.removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN,SHARE_MEDIA.TENCENT, SHARE_MEDIA.QQ);
							mController.getConfig()
							.removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN,SHARE_MEDIA.TENCENT, SHARE_MEDIA.QZONE);
							mController.getConfig()
							.removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN,SHARE_MEDIA.TENCENT, SHARE_MEDIA.WEIXIN_CIRCLE);
							mController.getConfig()
							.removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN,SHARE_MEDIA.TENCENT, SHARE_MEDIA.EMAIL);
							mController.openShare(DingFRecodsActivity.this, false);
						}
					});
					return convertView;
				}
			};
	// 使用ViewHolder来减少findViewById
	class ViewHoder {
		public TextView morder_time;
		public TextView morder_num;
		public TextView morder_shopname;
		public TextView morder_prod;
		public TextView morder_pwd;
		public TextView morder_jystate;
		public TextView morder_sendm;
		public LinearLayout morder_linear,morder_sendlinear,passwd_linear;
		public ImageView passwd_img;
	}
	
	/**
	 * Encodes text as a 200x200 QR code, shows it in imgev and returns the same Bitmap so that the
	 * click handler can share it.
	 */
	private Bitmap createImage(String text,ImageView imgev) {
        try {
	            QRCodeWriter writer = new QRCodeWriter();
	            writer.encode(text,BarcodeFormat.QR_CODE,QR_WIDTH,QR_HEIGHT);
                Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
                // 图像数据转换，使用了矩阵转换
                hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
                // The UTF-8 character set hint lets non-ASCII text such as Chinese shop names be
                // encoded.
                BitMatrix bitMatrix = new QRCodeWriter().encode(text,
                                BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
                // The buffer is filled row by row at index y * QR_WIDTH + x, so the module at x=5,
                // y=2 goes to index 405. Set modules become opaque black and the rest opaque
                // white.
                int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
                // 下面这里按照二维码的算法，逐个生成二维码的图片，
                // 两个for循环是图片横列扫描的结果
                for (int y = 0; y < QR_HEIGHT; y++) {
                        for (int x = 0; x < QR_WIDTH; x++) {
                                if (bitMatrix.get(x, y)) {
                                        pixels[y * QR_WIDTH + x] = 0xff000000;
                                } else {
                                        pixels[y * QR_WIDTH + x] = 0xffffffff;
                                }
                        }
                }
        // 生成二维码图片的格式，使用ARGB_8888
        	Bitmap  bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
                                        Bitmap.Config.ARGB_8888);
                bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
			imgev.setImageBitmap(bitmap);
			return bitmap;
        } catch (WriterException e) {
                e.printStackTrace();
        }
        return null;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load needs all four conditions: scrolling has stopped, the last visible row is the
		// last adapter row, fewer records than TOTALNUM are held, and at least one page advance
		// has happened.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && visibleLastIndex == adapter.getCount() - 1
				&& dataList.size() < counts && page != 1) {
			// While flag is 1 or 2 a request is treated as in flight, so nothing is done.
			if (flag == 1|| flag == 2) {
			} else {
				if(!Utils.ischeckConnection(this)){
					Toast.makeText(getBaseContext(), "连接服务异常",Toast.LENGTH_SHORT).show();
				}else{
					// flag is set before the request so that further idle events at the bottom do
					// not start a second load.
					flag = 1;
					getDingFData();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Example: with first row 10 and 5 rows visible, the last visible index is 14.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
