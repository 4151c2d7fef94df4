/*
 * Builds the account page: onCreateView inflates the layout, binds the rows, configures the avatar
 * picker and loads the avatar, and onViewCreated fills the header from the loginInfo preferences
 * and requests the balances. Most rows only start another activity, some with an id or duobname
 * extra, while the A-coin row, the E-coin row and the menu choices first check the stored PWD2
 * value and may detour through a password activity whose result, handled in onActivityResult,
 * rewrites PWD2 before the records screen opens. getDataABE posts the DUODUO_ID value and writes
 * the returned amounts into the text views, and onActivityResult also refreshes the page after a
 * new login and hands a picked image to up_img for upload. The update row runs excuseFun,
 * getVersion, creatDialog and downFile in that order, gated by storage permissions and ending with
 * a signature comparison before the APK is installed.
 */
package com.dd369.doying.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.format.Formatter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dd369.doying.activity.AgreedConsumptionActivity;
import com.dd369.doying.activity.CartFragActivity;
import com.dd369.doying.activity.DYABIRecods1Activity;
import com.dd369.doying.activity.DYAllOrderActivity;
import com.dd369.doying.activity.DYBBIRecods1Activity;
import com.dd369.doying.activity.DYEBIRecods1Activity;
import com.dd369.doying.activity.DuobaoActivity;
import com.dd369.doying.activity.Dybadmincenter_Info;
import com.dd369.doying.activity.LoginActivity;
import com.dd369.doying.activity.MeECode1Activity;
import com.dd369.doying.activity.MeRedPackActivity;
import com.dd369.doying.activity.MyAccountActivity;
import com.dd369.doying.activity.MyBookActivity;
import com.dd369.doying.activity.MyCollectionActivity;
import com.dd369.doying.activity.MyWalletActivity;
import com.dd369.doying.activity.PayMiddleOrderActivity;
import com.dd369.doying.activity.PersonExpandActivity;
import com.dd369.doying.activity.Person_Info;
import com.dd369.doying.activity.Pwd2LoginActivity;
import com.dd369.doying.activity.Pwd2RegisterActivity;
import com.dd369.doying.activity.RechargeActivity;
import com.dd369.doying.activity.RetroactionActivity;
import com.dd369.doying.activity.SJPageActivity;
import com.dd369.doying.activity.ShangchengOrderActivity;
import com.dd369.doying.activity.YYMainActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.bsj.food.foodsystem.FoodSystemZidianActivity;
import com.dd369.doying.domain.ABEInfo;
import com.dd369.doying.domain.ABEListInfo;
import com.dd369.doying.domain.ImageBean;
import com.dd369.doying.domain.ImgResult;
import com.dd369.doying.domain.VCodeInfo;
import com.dd369.doying.domain.VersionBean;
import com.dd369.doying.net.NetUtils;
import com.dd369.doying.okgo.GlideImageLoader;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.ui.LoadingDialog;
import com.dd369.doying.ui.ProgressPieView;
import com.dd369.doying.ui.dialog.AlertCommDialog;
import com.dd369.doying.utils.ApkUtils;
import com.dd369.doying.utils.DialogUtils;
import com.dd369.doying.utils.ErWeiCodeUtil;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.request.BaseRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.storm.volley.data.RequestManager;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks;

/**
 * Registers with EasyPermissions through PermissionCallbacks, so permission outcomes arrive in
 * onPermissionsGranted and onPermissionsDenied. The view fields are bound once in onCreateView and
 * read by every later callback, so each method that touches them relies on the view having been
 * created.
 */
public class MeFragment extends Fragment implements PermissionCallbacks {
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			int code = msg.what;
			if (pd1 != null) {
				if (pd1.isShowing()) {
					pd1.dismiss();
				}
			}
			switch (code) {
			case 200:
				try {
					String str = (String) msg.obj;
					String temp = str.substring(str.indexOf("[") + 1,//从第一个“[”之后开始截取
							str.indexOf("]"))//截取到第一个“]”标记,后面的都不要了
							.replaceAll("\\}\\s*,\\s*\\{", ",");//删除“}，{”,把多个对象合并成一个
					Gson gson = new Gson();
					VCodeInfo info = gson.fromJson(temp, VCodeInfo.class);//把json数据丢给VCodeInfo类去解析
					PackageManager pkm = getActivity().getPackageManager();
					PackageInfo pin = pkm.getPackageInfo(getActivity().getPackageName(), 0);
					int curcode = pin.versionCode;
					int newcode = Integer.valueOf(info.VERSIONCODE).intValue();
					if (newcode > curcode) {
						creatDialog(newcode + "", curcode + "");//网络中版本号大于本地版本号
					} else {
						ToastUtil.toastMsg(getActivity(),"当前是最新版本");//网络中版本号等于或小于本地版本号
					}
				} catch (Exception e) {
					ToastUtil.toastMsg(getActivity(), "服务异常");
				}
				break;
			case 400:
				ToastUtil.toastMsg(getActivity(), "网络异常");
				break;
			}
			dysc_update.setEnabled(true);
		};
	};
	ImageView img;
	TextView content;
	Button butok, butqx;
	private AlertDialog upDialog;
	View view;
	private LinearLayout dysc_wallet_layout;
	private LinearLayout linear_set;
	private ScrollView me_scroll;
	private LoadingDialog pd1;
	private RelativeLayout sanji_recommend;
	private RelativeLayout dybadmincenter;
	private RelativeLayout moddile_orders, my_cart, info_change,all_orders;
	private RelativeLayout dysc_connection; 
	private RelativeLayout dysc_myxiaofeiorder;//我的消费
	private RelativeLayout dysc_zaixian;
	private TextView dysc_old_version;
	private RelativeLayout dysc_update;
	private RelativeLayout wodetuozhanyewu;
	private LinearLayout linear_refush;

	private SharedPreferences sp;
	private LinearLayout ly_e1;
	private LinearLayout ly_e2;
	private LinearLayout ly_e3;
	private LinearLayout ly_e4;
	private TextView tv_e1;
	private TextView tv_e2;
	private TextView tv_e3;
	private TextView tv_e4;
	private ProgressDialog pd;
	private Button outlogin;
	private TextView personname;
	private TextView personddid;
	private TextView Byuenum;
	private TextView ebisum;
	private TextView Ayuenum;
	private TextView personemail;
	private RelativeLayout rv_myorder;
	private RelativeLayout my_ecode_list;
	private RelativeLayout my_red_pack_list;
	private RelativeLayout person_ing_food_zd;
	private RelativeLayout order_yueding_room;
	private RelativeLayout rl_me_bsj_czcode;
	private RelativeLayout rl_me_bsj_gzcode;
	private RelativeLayout payed_orders;
	private LinearLayout dysc_daifukuan;
	private LinearLayout dysc_daishouhuo;
	private LinearLayout dysc_daifahuo;
	private LinearLayout dysc_yiwanchen;
	private LinearLayout dysc_daixiaofei;
	private RelativeLayout rl_me_duobao_yy;
	private RelativeLayout rl_me_duobao_ebi;
	/**
	 * Becomes true when an avatar upload starts and false again in both the success and the error
	 * callback of up_img, so a second tap on the progress pie while a request is running only
	 * shows the busy toast.
	 */
	private boolean checkUp=false;
	/**
	 * Profile values copied from the loginInfo preferences in onViewCreated and again after a
	 * login returns with request 60; duoduoId is also the form parameter that getDataABE sends.
	 */
	String cid = "";
	String email = "";
	String isShift = "";
	String pwd2 = "";
	String duoduoId = "";
	/**
	 * Labels of the first two choices in menuDialog; onCreateView formats them from string
	 * resources, and a response with state 0002 in getDataABE formats them again with the current
	 * A and B amounts.
	 */
	String abichar = "查看多赢币(A币)";
	String bbichar = "查看多赢币(B币)";
	String cusName = "";
	private RelativeLayout eb;
	private TextView tv_pg;
	private TextView tv_size;
	private RelativeLayout doying_A;
	private RelativeLayout doying_B;
	private RelativeLayout dysc_wentfk;
	private RelativeLayout moddile_yydb;
	private LinearLayout dysc_quanbudingdan;
	private LinearLayout dysc_yuedingxiaofei;
	private LinearLayout dysc_xiaofeizhong;
	private LinearLayout dysc_collection;//我的收藏
	private View dyb_view1;
	private AlertDialog dialog;
	private View view1;//下载进度布局
	private ProgressBar pb;
	private RelativeLayout dysc_wodexiaofeizhong;
	private LinearLayout dysc_all;
	private RelativeLayout dysc_wodeyuding;
	private RelativeLayout dysc_yuyuexiaofei;//预约消费
	private RelativeLayout my_all_yuding;//我的预定
	private ImageView image_me_photo;
	String mddid="";
	
	private ImagePicker imagePicker;
	private ImageView me_code;
	/**
	 * Holds which permission request is running; excuseFun sets 1, and onPermissionsDenied chooses
	 * its explanation text from this value.
	 */
	private int excusePers=0;
	private long upTime = 0L;
	private static final int WRITE_PHONE_STATE = 220;
	private static final int RC_SETTINGS_SCREEN = 125;
	
	/**
	 * Inflates the page and binds the views, then wires the click handlers and starts the avatar
	 * load. The pwd2 and duoduoId values read here are the ones the PWD2 checks use until a
	 * handler or onActivityResult replaces them, so the order of reading preferences before wiring
	 * handlers matters only for those fields.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View personLayout = inflater.inflate(
				R.layout.activity_personlist3_new, container, false);
		app=(MyApplication) getActivity().getApplication();
		all_orders=(RelativeLayout) personLayout.findViewById(R.id.all_orders);//查看全部
		payed_orders=(RelativeLayout) personLayout.findViewById(R.id.payed_orders);
		doying_A=(RelativeLayout) personLayout.findViewById(R.id.doying_A);
		doying_B=(RelativeLayout) personLayout.findViewById(R.id.doying_B);
		dysc_wentfk=(RelativeLayout) personLayout.findViewById(R.id.dysc_wentfk);
		sanji_recommend=(RelativeLayout) personLayout.findViewById(R.id.sanji_recommend);
		my_cart=(RelativeLayout) personLayout.findViewById(R.id.my_cart);//我的购物车
		dybadmincenter=(RelativeLayout) personLayout.findViewById(R.id.dybadmincenter);
		
		linear_set=(LinearLayout) personLayout.findViewById(R.id.linear_set);
		dysc_wallet_layout = (LinearLayout) personLayout.findViewById(R.id.dysc_wallet_layout);
		eb=(RelativeLayout) personLayout.findViewById(R.id.eb_rel);
		moddile_orders=(RelativeLayout) personLayout.findViewById(R.id.moddile_orders);
		info_change=(RelativeLayout) personLayout.findViewById(R.id.info_change);//基本资料
		dysc_connection=(RelativeLayout) personLayout.findViewById(R.id.dysc_connection);//客服
		dysc_zaixian=(RelativeLayout) personLayout.findViewById(R.id.dysc_zaixian);
		
		my_ecode_list=(RelativeLayout) personLayout.findViewById(R.id.my_ecode_list);//我的E码
		my_red_pack_list=(RelativeLayout) personLayout.findViewById(R.id.my_red_pack_list);//我的红包
		person_ing_food_zd=(RelativeLayout) personLayout.findViewById(R.id.person_ing_food_zd);
		my_all_yuding=(RelativeLayout) personLayout.findViewById(R.id.my_all_yuding);
		wodetuozhanyewu=(RelativeLayout) personLayout.findViewById(R.id.wodetuozhanyewu);//我的拓展业务
		rl_me_bsj_czcode=(RelativeLayout) personLayout.findViewById(R.id.rl_me_bsj_czcode);
		rl_me_bsj_gzcode=(RelativeLayout) personLayout.findViewById(R.id.rl_me_bsj_gzcode);
		order_yueding_room=(RelativeLayout) personLayout.findViewById(R.id.order_yueding_room);
		rl_me_duobao_yy=(RelativeLayout) personLayout.findViewById(R.id.rl_me_duobao_yy);
		rl_me_duobao_ebi=(RelativeLayout) personLayout.findViewById(R.id.rl_me_duobao_ebi);
		moddile_yydb=(RelativeLayout) personLayout.findViewById(R.id.moddile_yydb);
		me_scroll=(ScrollView) personLayout.findViewById(R.id.me_scroll);

		outlogin=(Button) personLayout.findViewById(R.id.outlogin);
		personddid=(TextView) personLayout.findViewById(R.id.personduoduoid);
		personname=(TextView) personLayout.findViewById(R.id.personname);
		personemail=(TextView) personLayout.findViewById(R.id.personemail);
		ebisum=(TextView) personLayout.findViewById(R.id.ebisum);
		Ayuenum=(TextView) personLayout.findViewById(R.id.Ayuenum);
		Byuenum=(TextView) personLayout.findViewById(R.id.Byuenum);
		me_code=(ImageView) personLayout.findViewById(R.id.me_code);
				tv_e1=(TextView) personLayout.findViewById(R.id.tv_e1);
				tv_e2=(TextView) personLayout.findViewById(R.id.tv_e2);
				tv_e3=(TextView) personLayout.findViewById(R.id.tv_e3);
				tv_e4=(TextView) personLayout.findViewById(R.id.tv_e4);
				ly_e1 = (LinearLayout) personLayout.findViewById(R.id.ly_e1);
				ly_e2 = (LinearLayout) personLayout.findViewById(R.id.ly_e2);
				ly_e3 = (LinearLayout) personLayout.findViewById(R.id.ly_e3);
				ly_e4 = (LinearLayout) personLayout.findViewById(R.id.ly_e4);
		rv_myorder=(RelativeLayout) personLayout.findViewById(R.id.rv_myorder);
		
		dysc_myxiaofeiorder=(RelativeLayout) personLayout.findViewById(R.id.dysc_myxiaofeiorder);
		
		dysc_yuyuexiaofei=(RelativeLayout) personLayout.findViewById(R.id.dysc_yuyuexiaofei);
		dysc_wodexiaofeizhong=(RelativeLayout) personLayout.findViewById(R.id.dysc_wodexiaofeizhong);
		dysc_wodeyuding=(RelativeLayout) personLayout.findViewById(R.id.dysc_wodeyuding);
		dysc_daifukuan = (LinearLayout) personLayout.findViewById(R.id.dysc_daifukuan);//待付款
		dysc_daishouhuo = (LinearLayout) personLayout.findViewById(R.id.dysc_daishouhuo);
		dysc_daifahuo = (LinearLayout) personLayout.findViewById(R.id.dysc_daifahuo);//待发货
		dysc_yiwanchen = (LinearLayout) personLayout.findViewById(R.id.dysc_yiwanchen);//已完成
		dysc_daixiaofei = (LinearLayout) personLayout.findViewById(R.id.dysc_daixiaofei);//待消费
		dysc_yuedingxiaofei = (LinearLayout) personLayout.findViewById(R.id.dysc_yuedingxiaofei);
		dysc_xiaofeizhong = (LinearLayout) personLayout.findViewById(R.id.dysc_xiaofeizhong);//消费中
		dysc_quanbudingdan = (LinearLayout) personLayout.findViewById(R.id.dysc_quanbudingdan);//全部订单
		dysc_collection=(LinearLayout) personLayout.findViewById(R.id.dysc_collection);
		dysc_all=(LinearLayout) personLayout.findViewById(R.id.dysc_all);
		image_me_photo = (ImageView) personLayout.findViewById(R.id.image_me_photo);
		dyb_view1=personLayout.findViewById(R.id.dyb_view1);//线
		dysc_update = (RelativeLayout) personLayout.findViewById(R.id.dysc_update);
		dysc_old_version = (TextView) personLayout.findViewById(R.id.dysc_old_version);
		linear_refush = (LinearLayout) personLayout.findViewById(R.id.linear_refush);
		 // 图片选择器
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setMultiMode(false);
        //不是多选模式
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(true);                            //允许裁剪
        imagePicker.setSaveRectangle(true);
        imagePicker.setStyle(CropImageView.Style.CIRCLE);
        // The circular crop frame is 140 dp converted to pixels and doubled for its width and
        // height; on a screen with density 2.0 that gives 280 px, so the frame is 560 by 560 px.
        int radius= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,140,getResources().getDisplayMetrics());
        imagePicker.setFocusWidth(radius*2);                            //裁剪框的宽度，单位像素
        imagePicker.setFocusHeight(radius*2);  
		// Clears the shared refresh flag because onViewCreated requests the balances anyway, so
		// the onResume that follows creation does not send the same request a second time.
		MyApplication.UPDATAB=false;
		//获取包名
		String pkName = getActivity().getPackageName();
		// When the package lookup fails the label keeps whatever text the layout gave it and only
		// the stack trace is printed.
		try {
			//获取当前版本号
			String versionName = getActivity().getPackageManager().getPackageInfo(pkName, 0).versionName;
			dysc_old_version.setText(versionName);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		sp = getActivity().getSharedPreferences("loginInfo",Context.MODE_PRIVATE);
		abichar=getString(R.string.Aserch);
		bbichar=getResources().getString(R.string.Bserch);
		// The resource strings are used as format patterns with the plain label text as their
		// argument; getDataABE later repeats this with the amounts added.
		abichar=String.format(abichar,"查看多赢币(A币)");
		bbichar=String.format(bbichar,"查看多赢币(B币)");
		// Read once here; the ly_e rows reread PWD2 on each click and onActivityResult overwrites
		// the field whenever it stores a new PWD2 value.
		isShift = sp.getString("ISSHIFT", "").trim();
		pwd2=sp.getString("PWD2", "").trim();
		duoduoId=sp.getString("DUODUO_ID", "").trim();
		String isbsj = sp.getString("IS_DYB", "").trim();
		// Only the exact value 1 shows the admin center row; dyb_view1 is hidden in both branches.
		if("1".equals(isbsj)){
			dybadmincenter.setVisibility(View.VISIBLE);
			dyb_view1.setVisibility(View.GONE);
		}else{
			dybadmincenter.setVisibility(View.GONE);
			dyb_view1.setVisibility(View.GONE);
		}
		dybadmincenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent itent=new Intent(getActivity(),Dybadmincenter_Info.class);
				startActivity(itent);
			}
		});
		dysc_wallet_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MyWalletActivity.class);
				startActivity(intent);
			}
		});
		my_cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itent = new Intent(getActivity(), CartFragActivity.class);
				startActivity(itent);
			}
		});
		person_ing_food_zd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				person_ing_food_zd.setEnabled(false);
				Intent itent = new Intent(getActivity(), FoodSystemZidianActivity.class);
				startActivity(itent);
				person_ing_food_zd.setEnabled(true);
			}
		});
		linear_set.setOnClickListener(new OnClickListener() {// 设置
					public void onClick(View view) {
						linear_set.setEnabled(false);
						Intent itent = new Intent(getActivity(),
								Person_Info.class);
						startActivity(itent);
						linear_set.setEnabled(true);
					}
				});
		my_all_yuding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				my_all_yuding.setEnabled(false);
				Intent itent = new Intent(getActivity(), MyBookActivity.class);
				startActivity(itent);
				my_all_yuding.setEnabled(true);
			}
		});
		order_yueding_room.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				order_yueding_room.setEnabled(false);
				Intent itent = new Intent(getActivity(),
						AgreedConsumptionActivity.class);
				startActivity(itent);
				order_yueding_room.setEnabled(true);
			}
		});
		rv_myorder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rv_myorder.setEnabled(false);
				Intent itent = new Intent(getActivity(), ShangchengOrderActivity.class);
				itent.putExtra("id","0");
				startActivity(itent);
				rv_myorder.setEnabled(true);
			}
		});
		dysc_daifukuan.setOnClickListener(new View.OnClickListener() {//待付款
			@Override
			public void onClick(View v) {
				dysc_daifukuan.setEnabled(false);
				Intent itent=new Intent(getActivity(), ShangchengOrderActivity.class);
				itent.putExtra("id","0");
			    dysc_daifukuan.setEnabled(true);
			}
		});
		dysc_daifukuan.setOnClickListener(new View.OnClickListener() {//待付款
			@Override
			public void onClick(View v) {
				dysc_daifukuan.setEnabled(false);
				Intent itent = new Intent(getActivity(), ShangchengOrderActivity.class);
				itent.putExtra("id","0");
				startActivity(itent);
				dysc_daifukuan.setEnabled(true);
			}
		});
		// These order rows differ only in the id extra passed to ShangchengOrderActivity: 0 here
		// for the first tab, then 1 for this row, 3 for dysc_daifahuo and 4 for dysc_yiwanchen;
		// rv_myorder and payed_orders reuse 0 and 1.
		dysc_daishouhuo.setOnClickListener(new View.OnClickListener() {//待收货
			@Override
			public void onClick(View v) {
				dysc_daishouhuo.setEnabled(false);
				Intent itent = new Intent(getActivity(), ShangchengOrderActivity.class);
				itent.putExtra("id","1");
				startActivity(itent);
				dysc_daishouhuo.setEnabled(true);
			}
		});
		dysc_daifahuo.setOnClickListener(new View.OnClickListener() {//待发货
			@Override
			public void onClick(View v) {
				dysc_daifahuo.setEnabled(false);
				Intent itent = new Intent(getActivity(), ShangchengOrderActivity.class);
				itent.putExtra("id","3");
				startActivity(itent);
				dysc_daifahuo.setEnabled(true);
			}
		});
		dysc_yiwanchen.setOnClickListener(new View.OnClickListener() {//已完成
			@Override
			public void onClick(View v) {
				dysc_yiwanchen.setEnabled(false);
				Intent itent = new Intent(getActivity(), ShangchengOrderActivity.class);
				itent.putExtra("id","4");
				startActivity(itent);
				dysc_yiwanchen.setEnabled(true);
			}
		});
		// The consumption rows send their id extra to PayMiddleOrderActivity: 0 here, for
		// dysc_quanbudingdan and for moddile_orders, 1 for dysc_daixiaofei, 2 for
		// dysc_yuedingxiaofei and 3 for dysc_xiaofeizhong.
		dysc_myxiaofeiorder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dysc_myxiaofeiorder.setEnabled(false);
				Intent intent = new Intent(getActivity(),	PayMiddleOrderActivity.class);
				intent.putExtra("id","0");
				startActivity(intent);
				dysc_myxiaofeiorder.setEnabled(true);
			}
		});
		dysc_daixiaofei.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dysc_daixiaofei.setEnabled(false);
				Intent intent = new Intent(getActivity(),	PayMiddleOrderActivity.class);
				intent.putExtra("id","1");
				startActivity(intent);
				dysc_daixiaofei.setEnabled(true);
			}
		});
		dysc_quanbudingdan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dysc_quanbudingdan.setEnabled(false);
				Intent intent = new Intent(getActivity(),	PayMiddleOrderActivity.class);
				intent.putExtra("id","0");
				startActivity(intent);
				dysc_quanbudingdan.setEnabled(true);
			}
		});
		dysc_yuedingxiaofei.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dysc_yuedingxiaofei.setEnabled(false);
				Intent intent = new Intent(getActivity(), PayMiddleOrderActivity.class);
				intent.putExtra("id","2");
				startActivity(intent);
				dysc_yuedingxiaofei.setEnabled(true);
			}
		});
		dysc_xiaofeizhong.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dysc_xiaofeizhong.setEnabled(false);
				Intent intent = new Intent(getActivity(), PayMiddleOrderActivity.class);
				intent.putExtra("id","3");
				startActivity(intent);
				dysc_xiaofeizhong.setEnabled(true);
			}
		});
		//我的收藏
		dysc_collection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dysc_collection.setEnabled(false);
				Intent itent = new Intent(getActivity(), MyCollectionActivity.class);
				itent.putExtra("id","0");
				startActivity(itent);
				dysc_collection.setEnabled(true);
			}
		});
		// Shares MyCollectionActivity with dysc_collection and differs only by sending id 1
		// instead of 0.
		dysc_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dysc_all.setEnabled(false);
				Intent itent = new Intent(getActivity(), MyCollectionActivity.class);
				itent.putExtra("id","1");
				startActivity(itent);
				dysc_all.setEnabled(true);
			}
		});
		dysc_yuyuexiaofei.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dysc_yuyuexiaofei.setEnabled(false);
				Intent itent = new Intent(getActivity(), AgreedConsumptionActivity.class);
				startActivity(itent);
				dysc_yuyuexiaofei.setEnabled(true);
			}
		});
		dysc_wodexiaofeizhong.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dysc_wodexiaofeizhong.setEnabled(false);
				Intent itent = new Intent(getActivity(), FoodSystemZidianActivity.class);
				startActivity(itent);
				dysc_wodexiaofeizhong.setEnabled(true);
			}
		});
		dysc_wodeyuding.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dysc_wodeyuding.setEnabled(false);
				Intent itent = new Intent(getActivity(), MyBookActivity.class);
				startActivity(itent);
				dysc_wodeyuding.setEnabled(true);
			}
		});
		//版本更新
		dysc_update.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// excuseFun either starts the version request or asks for storage permissions, and
				// both return before any answer arrives, so the rest of the update flow runs later
				// in callbacks.
				dysc_update.setEnabled(false);
				excuseFun();
				dysc_update.setEnabled(true);
			}
		});
		// 我的红包
		my_red_pack_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				my_red_pack_list.setEnabled(false);
				Intent itent = new Intent(getActivity(), MeRedPackActivity.class);
				startActivity(itent);
				my_red_pack_list.setEnabled(true);
			}
		});
		// 我的E码
		my_ecode_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				my_ecode_list.setEnabled(false);
				Intent itent = new Intent(getActivity(), MeECode1Activity.class);
				startActivity(itent);
				my_ecode_list.setEnabled(true);
			}
		});
		rl_me_bsj_czcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_me_bsj_czcode.setEnabled(false);
				Intent itent = new Intent(getActivity(), RechargeActivity.class);
				startActivity(itent);
				rl_me_bsj_czcode.setEnabled(true);
			}
		});
		rl_me_bsj_gzcode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rl_me_bsj_gzcode.setEnabled(false);
				Intent itent = new Intent(getActivity(), MyAccountActivity.class);
				startActivity(itent);
				rl_me_bsj_gzcode.setEnabled(true);
			}
		});
		moddile_yydb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itent=new Intent(getActivity(),YYMainActivity.class);
				startActivity(itent);
			}
		});
		//一元夺宝
		rl_me_duobao_yy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_me_duobao_yy.setEnabled(false);
				Intent itent = new Intent(getActivity(), DuobaoActivity.class);
				// DuobaoActivity is opened from two rows that differ only in the duobname extra,
				// yiyuan here and ebi in rl_me_duobao_ebi.
				itent.putExtra("duobname","yiyuan");
				startActivity(itent);
				rl_me_duobao_yy.setEnabled(true);
			}
		});
		//E币夺宝
		rl_me_duobao_ebi.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				rl_me_duobao_ebi.setEnabled(false);
				Intent itent=new Intent(getActivity(),DuobaoActivity.class);
				itent.putExtra("duobname","ebi");
				startActivity(itent);
				rl_me_duobao_ebi.setEnabled(true);
			}
		});
		//我的拓展业务
		wodetuozhanyewu.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				wodetuozhanyewu.setEnabled(false);
				Intent intent=new Intent(getActivity(),PersonExpandActivity.class);
				startActivity(intent);
				wodetuozhanyewu.setEnabled(true);
			}
		});//跳转到拓展业务页面
		dysc_zaixian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//fragment跳转网页
				String url="http://203.0.113.10/chat/livezilla.php";
				Uri u  = Uri.parse(url);
				Intent it  =new Intent(Intent.ACTION_VIEW,u);
				startActivity(it);
			}
		});//跳转到客服界面
		//信息修改
		info_change.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),Person_Info.class);
				startActivity(intent);
			}
		});
		//客服电话
		dysc_connection.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in and leaves placing
				// the call to the user.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:4000000000"));
				startActivity(intent);
			}
		});
		sanji_recommend.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), SJPageActivity.class);
						startActivity(intent);
					}
				});
		dysc_wentfk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), RetroactionActivity.class);
				startActivity(intent);
			}
		});
		payed_orders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itent = new Intent(getActivity(), ShangchengOrderActivity.class);
				itent.putExtra("id","1");
				startActivity(itent);
			}
		});
		//所有订单
		moddile_orders.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), PayMiddleOrderActivity.class);
				intent.putExtra("id","0");
				startActivity(intent);
			}
		});

		all_orders.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), DYAllOrderActivity.class);
				// Unlike the other order rows, DYAllOrderActivity gets an int extra named title
				// rather than a string id.
				intent.putExtra("title", 2);
				startActivity(intent);
			}
		});

		ly_e1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Rereading PWD2 into the field here means a later tap on doying_A or eb uses the
				// value stored now, not the one read in onCreateView.
				pwd2 = sp.getString("PWD2", "").trim();
				Intent intent = new Intent(getActivity(), DYABIRecods1Activity.class);
				startActivity(intent);
			}
		});

		ly_e2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwd2 = sp.getString("PWD2", "").trim();
				Intent intent1 = new Intent(getActivity(), DYBBIRecods1Activity.class);
				startActivity(intent1);
			}
		});
		//A币
		doying_A.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads DUODUO_ID fresh from preferences rather than using the duoduoId field.
				// Only null or the value 0 take the PWD2 route below; any other value, the empty
				// string included, opens menuDialog so the user can pick A or B records.
				doying_A.setEnabled(false);
				SharedPreferences sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
				String ddid = sp.getString("DUODUO_ID", "").trim();
				sp.getString("TYPES", "").trim();
				if(ddid==null||"0".equals(ddid)){
					if("0211".equals(pwd2)&&"0".equals(duoduoId)){
						Intent intent = new Intent(getActivity(), DYBBIRecods1Activity.class);
						startActivity(intent);
					}else if("0212".equals(pwd2)||"0210".equals(pwd2)){
						Intent intent = new Intent(getActivity(), Pwd2LoginActivity.class);
						startActivityForResult(intent, 52);
					}else if("0213".equals(pwd2)||"0211".equals(pwd2)&&!"0".equals(duoduoId)){
						Intent intent = new Intent(getActivity(), Pwd2RegisterActivity.class);
						startActivityForResult(intent, 71);
					}else{
						Intent intent = new Intent(getActivity(), DYBBIRecods1Activity.class);
						startActivity(intent);
					}
				}else{
					menuDialog();
				}
				doying_A.setEnabled(true);
			}
		});
		//B币
		doying_B.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doying_B.setEnabled(true);
			}
		});
		ly_e3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same reread of PWD2 as ly_e1 and ly_e2, so the field stays in step with the
				// stored value after this row is used.
				pwd2=sp.getString("PWD2", "").trim();
				ly_e3.setEnabled(false);
				Intent intent = new Intent(getActivity(), DYEBIRecods1Activity.class);
				startActivity(intent);
				ly_e3.setEnabled(true);
			}
		});
		//E券
		ly_e4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pwd2 = sp.getString("PWD2", "").trim();
				ly_e4.setEnabled(false);
				Intent intent = new Intent(getActivity(), MeECode1Activity.class);
				startActivity(intent);
				ly_e4.setEnabled(true);
			}
		});
		//E币记录
		eb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				eb.setEnabled(false);
				// Same PWD2 routing as doying_A and menuDialog, but the target is the E-coin
				// records screen and the request codes are 53 and 72, which onActivityResult maps
				// back to DYEBIRecods1Activity.
				if("0211".equals(pwd2)&&"0".equals(duoduoId)){
					Intent intent = new Intent(getActivity(), DYEBIRecods1Activity.class);
					startActivity(intent);
				}else if("0212".equals(pwd2)||"0210".equals(pwd2)){
					Intent intent = new Intent(getActivity(), Pwd2LoginActivity.class);
					startActivityForResult(intent, 53);
				}else if("0213".equals(pwd2)||"0211".equals(pwd2)&&!"0".equals(duoduoId)){
					Intent intent = new Intent(getActivity(), Pwd2RegisterActivity.class);
					startActivityForResult(intent, 72);
				}else{
					Intent intent = new Intent(getActivity(), DYEBIRecods1Activity.class);
					startActivity(intent);
				}
				eb.setEnabled(true);
			}
		});
		outlogin.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Asks for confirmation first; on OK every key in loginInfo is removed, and commit
				// writes synchronously so LoginActivity finds the preferences already cleared.
				// Request code 60 with result 2 is what makes onActivityResult refresh this page
				// for the new account.
				final AlertCommDialog dialog = new AlertCommDialog(getActivity());
				dialog.setContent("是否要退出 ?");
				dialog.setEventOk(new AlertCommDialog.OnclickOk() {
					@Override
					public void event() {
						SharedPreferences sp = getActivity().getSharedPreferences("loginInfo",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.clear();
						editor.commit();
						MyApplication app = (MyApplication) getActivity().getApplication();

						Intent intenttc = new Intent(getActivity(),	LoginActivity.class);// 跳转到登录页面
						startActivityForResult(intenttc, 60);
				}
				});
				dialog.show();
			}
		});
		me_code.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Uses the current avatar drawable as the bitmap passed to
				// ErWeiCodeUtil.createCode, falling back to the bundled head image when the view
				// has none or the conversion returns null.
				Bitmap bm = null;
				if(image_me_photo!=null){
					Drawable drawable = image_me_photo.getDrawable();
					bm = Utils.drawable2Bitmap(drawable);
				}
				if(bm==null){
					bm=BitmapFactory.decodeResource(getActivity().getResources(),R.drawable.personhead1);
				}
				// The QR code encodes the registration link with the id from Utils.getdym
				// appended; any exception while building the code or the dialog is swallowed, so
				// on failure the tap shows nothing.
				try {
					String ddid= Utils.getdym(getContext());
					Bitmap erweiMap = ErWeiCodeUtil.createCode("http://m.app-host.example/member/register/?fd="+ddid,bm, BarcodeFormat.QR_CODE);
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					FrameLayout v = (FrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_me_wrweicode, null);
					ImageView img= (ImageView) v.findViewById(R.id.erweicode_me_img);
					img.setImageBitmap(erweiMap);
					AlertDialog dialog = builder.create();
					dialog.setView(v);
					dialog.show();
				}catch (Exception e){}

			}
		});
		image_me_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				 // The picker is the ImagePicker singleton configured above, single mode with
				 // circular crop; its result comes back to onActivityResult under request code
				 // 100.
				 Intent intent = new Intent(getActivity(), ImageGridActivity.class);
			     startActivityForResult(intent, 100 );
			}
		});
		// An IMG value starting with a slash is a path on the site, so the site host is prefixed;
		// other values are loaded as they are. An empty or missing value skips loading and the
		// layout image stays; a failed load shows personhead1, and a loaded bitmap is wrapped in a
		// circular RoundedBitmapDrawable.
		if(image_me_photo!=null){
			String img=Utils.getValue(getActivity(),"IMG");
			if(img!=null&&!"".equals(img.trim())){
				String imgurl = img.trim();
				if(imgurl.startsWith("/")){
					imgurl="http://www.app-host.example"+imgurl;
				}
				Glide.with(getActivity())
						.load(imgurl)
						.asBitmap()
						.error(R.drawable.personhead1)
						.centerCrop()
						.into(new BitmapImageViewTarget(image_me_photo) {
							@Override
							protected void setResource(Bitmap resource) {
								RoundedBitmapDrawable circularBitmapDrawable =
										RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
								circularBitmapDrawable.setCircular(true);
								image_me_photo.setImageDrawable(circularBitmapDrawable);
							}
						});
			}
		}
		return personLayout;
	}

	/**
	 * When the static UPDATAB flag is true on resume it is cleared before reloading, so one
	 * setting of the flag triggers exactly one balance request.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(MyApplication.UPDATAB){
			MyApplication.UPDATAB=false;
			getDataABE("http://www.app-host.example/appmobile/new/my_index_mobile.jsp?action=abe",duoduoId);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * sp is assigned in onCreateView, which always runs before this method, so it is never null
	 * here. The header shows only the user name when DUODUO_ID is empty or 0; for example 0 gives
	 * a single user name line, while any other id adds a line with the id above it.
	 */
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		cid=sp.getString("CUSTOMER_ID", "");
		email=sp.getString("EMAIL", "");
		cusName=sp.getString("CUS_NAME", "");
		duoduoId=sp.getString("DUODUO_ID", "");
		if(duoduoId==null||"".equals(duoduoId)||"0".equals(duoduoId)){
			personddid.setText("用户名："+cid);
		}else {
			personddid.setText("多赢码："+duoduoId+"\n"+"用户名："+cid);
		}
		// The literal text null is treated like a missing value; in that case the name and email
		// views keep their current text here, while the login refresh in onActivityResult sets
		// them to empty. The email check does not trim, so a value of spaces is shown as it is.
		if (cusName==null||"null".equals(cusName.trim())||"".equals(cusName.trim())){
		}else {
			personname.setText("姓名："+cusName);
		}
		if (email==null||"null".equals(email)||"".equals(email)){
		}else {
			personemail.setText(""+email);
		}
		// The dialog created here is the one getDataABE shows and its callbacks dismiss, so
		// getDataABE depends on this method having run first.
		pd=new ProgressDialog(getActivity());
		pd.setCancelable(true);
		pd.setMessage("正在加载中...");
		// getDataABE disables this button until its response or error arrives, so repeated taps
		// cannot queue several requests at once.
		linear_refush.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getDataABE("http://www.app-host.example/appmobile/new/my_index_mobile.jsp?action=abe",duoduoId);
			}
		});
		getDataABE("http://www.app-host.example/appmobile/new/my_index_mobile.jsp?action=abe",duoduoId);
	}

	/**
	 * Builds the item list from the abesearch array and overwrites its first two entries with the
	 * current A and B labels. Choice 0 and choice 1 use the same PWD2 routing with request codes
	 * 51 and 70 for A records and 52 and 71 for B records; any later index matches no case and the
	 * list only closes.
	 */
	private void menuDialog(){
		String[] versions = getResources().getStringArray(R.array.abesearch);
		versions[0]=abichar;
		versions[1]=bbichar;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),AlertDialog.THEME_HOLO_LIGHT);
		builder.setTitle("请选择操作");
		builder.setItems(versions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which){
					case 0:
						// With pwd2 0555, the value stored after a successful password check, none
						// of the first three tests match and the else branch opens the records
						// directly; with 0210 the second test sends the user to Pwd2LoginActivity.
						if("0211".equals(pwd2)&&"0".equals(duoduoId)){
							Intent intent = new Intent(getActivity(), DYABIRecods1Activity.class);
							startActivity(intent);
						}else if("0212".equals(pwd2)||"0210".equals(pwd2)){
							Intent intent = new Intent(getActivity(), Pwd2LoginActivity.class);
							startActivityForResult(intent, 51);
						}else if("0213".equals(pwd2)||"0211".equals(pwd2)&&!"0".equals(duoduoId)){
							Intent intent = new Intent(getActivity(), Pwd2RegisterActivity.class);
							startActivityForResult(intent, 70);
						}else{
							Intent intent = new Intent(getActivity(), DYABIRecods1Activity.class);
							startActivity(intent);
						}
						break;
					case 1:
						if("0211".equals(pwd2)&&"0".equals(duoduoId)){
							Intent intent = new Intent(getActivity(), DYBBIRecods1Activity.class);
							startActivity(intent);
						}else if("0212".equals(pwd2)||"0210".equals(pwd2)){
							Intent intent = new Intent(getActivity(), Pwd2LoginActivity.class);
							startActivityForResult(intent, 52);
						}else if("0213".equals(pwd2)||"0211".equals(pwd2)&&!"0".equals(duoduoId)){
							Intent intent = new Intent(getActivity(), Pwd2RegisterActivity.class);
							startActivityForResult(intent, 71);
						}else{
							Intent intent = new Intent(getActivity(), DYBBIRecods1Activity.class);
							startActivity(intent);
						}

						break;
				}
			}
		});
		AlertDialog d = builder.create();
		d.show();
	}

	/**
	 * Posts the given duoduoId as a form field and fills the balance views from the JSON reply.
	 * The refresh button is disabled and the progress dialog shown before sending, and each
	 * outcome, success, parse failure or network error, dismisses the dialog and enables the
	 * button again.
	 */
	private void getDataABE(String url, final String duoduoId) {
		linear_refush.setEnabled(false);
		if(pd!=null){
			pd.show();
		}
	    Response.Listener<String> listener=new Response.Listener<String>() {
	    	@Override
	    	public void onResponse(String json) {
	    			try {
						String j=json.trim();
						Gson gson = new Gson();
						ABEListInfo listinfo = gson.fromJson(j, ABEListInfo.class);
						String state=listinfo.STATE.trim();
						// STATE 0214 resets every amount to 0, STATE 0002 fills them from the
						// first record, and any other state shows the server MESSAGE as a toast
						// and leaves the views unchanged.
						if ("0214".equals(state)) {
							Ayuenum.setText("0");
							Byuenum.setText("0");
							ebisum.setText("0");
							tv_e1.setText("0");
							tv_e2.setText("0");
							tv_e3.setText("0");
							tv_e4.setText("0");
						}else if ("0002".equals(state)){
							// Takes only the first entry of root; an empty list, a missing field
							// or a non-numeric amount throws and lands in the catch block below
							// with the failure toast.
							ABEInfo info= listinfo.root.get(0);
							String ab=info.TOTAL_MONEY_A.trim();
							String bb=info.TOTAL_MONEY_B.trim();
							String ejifen=info.TOTAL_EJIFEN.trim();
							float aMoney=Float.valueOf(ab);
							float bMoney=Float.valueOf(bb);
							abichar="查看多赢币(A币) : ￥"+aMoney;
							bbichar="查看多赢币(B币) : ￥"+bMoney;
							abichar=getString(R.string.Aserch);
							bbichar=getResources().getString(R.string.Bserch);
							abichar=String.format(abichar,"查看多赢币(A币) : ￥"+aMoney);
							bbichar=String.format(bbichar,"查看多赢币(B币) : ￥"+bMoney);
							// The combined view shows A plus B as floats, while tv_e1 and tv_e2
							// show each part. For example TOTAL_MONEY_A 12.5 and TOTAL_MONEY_B 3
							// give 15.5 here, 12.5 in tv_e1 and 3.0 in tv_e2, because a float
							// converted to a string always carries a decimal part.
							Ayuenum.setText(""+(aMoney+bMoney));
							// A_RECORD is written unchanged to both ebisum and tv_e3, while tv_e4
							// gets TOTAL_EJIFEN.
							ebisum.setText(info.A_RECORD.trim());
							tv_e3.setText(info.A_RECORD.trim());
							tv_e1.setText(""+aMoney);
							tv_e2.setText(""+bMoney);
							tv_e4.setText(""+ejifen);
						}else{
							Toast.makeText(getActivity(),listinfo.MESSAGE.trim(), Toast.LENGTH_SHORT).show();
						}
						pd.dismiss();
						linear_refush.setEnabled(true);
					} catch (Exception e) {
						pd.dismiss();
						linear_refush.setEnabled(true);
						Toast.makeText(getActivity(), "加载A币,B币,e券失败,请重新试试", Toast.LENGTH_SHORT).show();
					}
	    	}
	    	
	    };
	    Response.ErrorListener errorListener=new Response.ErrorListener() {
	    	@Override
	    	public void onErrorResponse(VolleyError arg0) {
				pd.dismiss();
				linear_refush.setEnabled(true);
	    		Toast.makeText(getActivity(), "连接服务失败", Toast.LENGTH_SHORT).show();
	    	}
	    };
		// Volley encodes the map from getParams as the POST form body, so duoduoId travels as a
		// form field and not in the URL.
		StringRequest request = new StringRequest(Request.Method.POST, url,
		        listener, errorListener) {
		    @Override
		    protected Map<String, String> getParams() throws AuthFailureError {
		        Map<String, String> map = new HashMap<String, String>();
		        map.put("duoduoId", duoduoId);
		        return map;
		    }
		};
		// Tagging the request with this fragment is what allows onDestroy and the login refresh to
		// cancel it with RequestManager.cancelAll(this).
		RequestManager.addRequest(request, this);
	}
	
	@Override
	public void onDestroy() {
		// Cancels the tagged balance requests so their listeners do not run against views and
		// dialogs of a destroyed fragment.
		RequestManager.cancelAll(this);
		super.onDestroy();
	}

    /*
     * 接受信息，接受密码验证结果
     *
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles three kinds of return: password screens, where the request code selects the
        // records screen and the result code selects the new PWD2 value; the login screen after
        // logout; and the image picker. Results that match none of these pairs are ignored.
        super.onActivityResult(requestCode, resultCode, data);
		// Result 10 for requests 51, 52, 53 or 88 stores PWD2 0555 in preferences and in the
		// field, then opens the A, B, E-coin or E-code screen respectively; with 0555 stored,
		// later taps on those rows go straight to the records.
		if(requestCode == 51  && resultCode==10){
			SharedPreferences sp = getActivity().getSharedPreferences("loginInfo",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("PWD2", "0555");
			editor.commit();
			pwd2="0555";
			Intent intent = new Intent(getActivity(), DYABIRecods1Activity.class);
			startActivity(intent);
		}else if(requestCode == 52  && resultCode==10){
			SharedPreferences sp = getActivity().getSharedPreferences("loginInfo",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("PWD2", "0555");
			editor.commit();
			pwd2="0555";
			Intent intent = new Intent(getActivity(), DYBBIRecods1Activity.class);
			startActivity(intent);
		}else if(requestCode == 53  && resultCode==10){
			SharedPreferences sp = getActivity().getSharedPreferences("loginInfo",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("PWD2", "0555");
			editor.commit();
			pwd2="0555";
			Intent intent = new Intent(getActivity(), DYEBIRecods1Activity.class);
			startActivity(intent);
		}else if (requestCode == 88  && resultCode==10){
			SharedPreferences sp = getActivity().getSharedPreferences("loginInfo",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("PWD2", "0555");
			editor.commit();
			pwd2="0555";
			Intent intent = new Intent(getActivity(), MeECode1Activity.class);
			startActivity(intent);
		}else if (requestCode == 70&&resultCode==90){
			SharedPreferences sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("PWD2", "0210");
			editor.commit();
			pwd2="0210";
			Intent intent = new Intent(getActivity(),DYABIRecods1Activity.class);
			startActivity(intent);
		}else if(requestCode == 71 &&resultCode==90){
			SharedPreferences sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("PWD2", "0210");
			editor.commit();
			pwd2="0210";
			Intent intent = new Intent(getActivity(),DYBBIRecods1Activity.class);
			startActivity(intent);
		}else if (requestCode == 72&&resultCode==90){
			SharedPreferences sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("PWD2", "0210");
			editor.commit();
			pwd2="0210";
			Intent intent = new Intent(getActivity(),DYEBIRecods1Activity.class);
			startActivity(intent);
		}else if (requestCode == 89 &&resultCode==90){
			SharedPreferences sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("PWD2", "0210");
			editor.commit();
			pwd2="0210";
			Intent intent = new Intent(getActivity(),MeECode1Activity.class);
			startActivity(intent);
		}else if (requestCode == 60 && resultCode == 2) {
			RequestManager.cancelAll(this);
			if(me_scroll!=null){
				me_scroll.smoothScrollTo(0,0);
			}
			String isbsj = sp.getString("IS_DYB", "").trim();
			cid=sp.getString("CUSTOMER_ID", "");
			email=sp.getString("EMAIL", "");
			cusName=sp.getString("CUS_NAME", "");
			duoduoId=sp.getString("DUODUO_ID", "");
			if(duoduoId==null||"".equals(duoduoId)||"0".equals(duoduoId)){
				personddid.setText("用户名："+cid);
			}else {
				personddid.setText("多赢码："+duoduoId+"\n"+"用户名："+cid);
			}
			if (cusName==null||"null".equals(cusName.trim())||"".equals(cusName.trim())){
				personname.setText("");
			}else {
				personname.setText("姓名："+cusName);
			}
			if (email==null||"null".equals(email)||"".equals(email)){
				personemail.setText("");
			}else {
				personemail.setText(""+email);
			}
			pwd2=sp.getString("PWD2", "").trim();
			if("1".equals(isbsj)){
				dybadmincenter.setVisibility(View.VISIBLE);
				dyb_view1.setVisibility(View.GONE);
			}else{
				dybadmincenter.setVisibility(View.GONE);
				dyb_view1.setVisibility(View.GONE);
			}
			// Blanks the amounts so the previous account's values are not shown while the new
			// request is in flight.
			Ayuenum.setText("");
			tv_e1.setText("");
			tv_e2.setText("");
			tv_e4.setText("");
			ebisum.setText("");
			tv_e3.setText("");
			if(image_me_photo!=null){
				String img=Utils.getValue(getActivity(),"IMG");
				if(img!=null&&!"".equals(img.trim())){
					String imgurl = img.trim();
					if(imgurl.startsWith("/")){
						imgurl="http://www.app-host.example"+imgurl;
					}
					Glide.with(getActivity())
							.load(imgurl)
							.asBitmap()
							.error(R.drawable.personhead1)
							.centerCrop()
							.into(new BitmapImageViewTarget(image_me_photo) {
								@Override
								protected void setResource(Bitmap resource) {
									RoundedBitmapDrawable circularBitmapDrawable =
											RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
									circularBitmapDrawable.setCircular(true);
									image_me_photo.setImageDrawable(circularBitmapDrawable);
								}
							});
				}

			}
			// A new progress dialog replaces the field, so the callbacks of the request below
			// dismiss this one.
			pd = new ProgressDialog(getActivity());
			pd.setMessage("正在加载中...");
			pd.show();
			getDataABE("http://www.app-host.example/appmobile/new/my_index_mobile.jsp?action=abe",duoduoId);
		}else if (resultCode == ImagePicker.RESULT_CODE_ITEMS && data != null && requestCode == 100) {
			ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
			if (images.size()>0){
				filePath=images.get(0).path;
				File fileall = new File(filePath);
				Bitmap bitmap=BitmapFactory.decodeFile(filePath);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_upmeimg, null);
				ImageView upimg= (ImageView) v.findViewById(R.id.imageView_me_up);
				int wh= (int) (MyApplication.width*0.9);
				ViewGroup.LayoutParams params = upimg.getLayoutParams();
				params.width=wh;
				params.height=wh;
				final ProgressPieView pros = (ProgressPieView) v.findViewById(R.id.civ_pross);
				final AlertDialog dilog = builder.create();
				// The pie checks the busy flag before the connection, so a tap during a running
				// upload only shows the busy toast, and without a connection nothing is sent and
				// checkUp stays false.
				pros.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//上传
						if(checkUp){
							//网络不好，需要等待
							ToastUtil.toastMsg(getActivity(),"网络忙");
						}else if(Utils.ischeckConnection(getActivity())){
							checkUp=true;
							File file = new File(filePath);
							up_img(file,filePath,pros,dilog);
						}else{
							ToastUtil.toastMsg(getActivity(),"网络异常，请重试");
						}

					}
				});
				// The dialog is shown before its window attributes and content view are set, and
				// the inflated layout replaces the dialog content only after show.
				dilog.show();
				Utils.setDialogWindowAttrImg(dilog);
				dilog.setContentView(v);
				upimg.setImageBitmap(bitmap);
				pros.setText("请上传");
			}
		}
	}

	/*
     * 版本更新
     * 访问网络
     */
    private void vcodeCheck(){
    	String url="http://www.app-host.example/appmobile/version_mobile.jsp";
    	NetUtils.getHttp(null, url, handler);
    }
	private PackageInfo pin;
	private String filePath="";
	private String ebiPath = "content://com.dd369.provider.ebpsumprovider/ebisum";
	/**
	 * 图片上传
	 */
	private void up_img(File file,final String filePath,final ProgressPieView pros,final AlertDialog dialog){
		String ddid= Utils.getdym(getActivity());
		String up="http://www.app-host.example/appmobile/new/basic_mobile_uploadImg.jsp?action=uploadImg";
		MediaType MEDIA_TYPE_MARKDOWN = MediaType.parse("application/octet-stream");
		RequestBody fileBody = RequestBody.create(MEDIA_TYPE_MARKDOWN, file);

		RequestBody requestBody = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.setType(MultipartBody.FORM)
				.addPart(Headers.of("Content-Disposition", "form-data; name=\"file\"; filename=\"" + file.getName() + "\""), fileBody)
				.build();

		PostRequest imgResultPostRequest = OkGo.post(up + "&duoduoId=" + ddid)
				.requestBody(requestBody).isMultipart(true);
		imgResultPostRequest.execute(new JsonCommCallback<ImgResult>() {
			@Override
			public void onBefore(BaseRequest request) {
				super.onBefore(request);
				if (pros != null) {
					pros.setText("等待中");
				}
			}

			@Override
			public void onSuccess(ImgResult result, Call call, okhttp3.Response response) {
				String state=result.STATE;
				// On state 0002 the preview dialog closes and the first returned IMG value is
				// stored under the IMG key, the same key the avatar load reads; the avatar is then
				// redrawn from the local file path, so no second download of the uploaded image is
				// needed.
				if("0002".equals(state)) {
					dialog.dismiss();
					ArrayList<ImageBean> list =result.root;
					if(list.size()>0){
						ImageBean bean=list.get(0);
						String img=bean.IMG;
						final boolean b=Utils.edit(getActivity(),"IMG",img);
						if (b) {
							Glide.with(getActivity())
									.load(filePath)
									.asBitmap()
									.centerCrop()
									.into(new BitmapImageViewTarget(image_me_photo) {
										@Override
										protected void setResource(Bitmap resource) {
											RoundedBitmapDrawable circularBitmapDrawable =
													RoundedBitmapDrawableFactory.create(getActivity().getResources(), resource);
											circularBitmapDrawable.setCircular(true);
											image_me_photo.setImageDrawable(circularBitmapDrawable);
										}
									});
							ToastUtil.toastMsg(getActivity(), "设置成功");
						}else{
							// When the first store reports false, the value is written once more
							// and the avatar view keeps its previous image.
							Utils.edit(getActivity(),"IMG",img);
						}
					}
				}else{
					if (pros != null) {
						pros.setText("失败");
					}
				}
                checkUp=false;
			}

			@Override
			public void onError(Call call, okhttp3.Response response, Exception e) {
				super.onError(call, response, e);
				if (pros != null) {
					pros.setText("失败");
				}
				checkUp=false;

			}

			@Override
			public void upProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
				if (pros != null) {
					pros.setProgress((int) (progress * 100));
					// Rounds to two decimals by scaling before rounding: progress 0.12345 becomes
					// 1234.5, Math.round gives 1235 and dividing by 100 shows 12.35%, while the
					// pie itself gets the truncated whole percent 12.
					pros.setText(Math.round(progress * 10000) * 1.0f / 100 + "%");
				}
			}
		});
    }


	/**
	 * 获取新版本更新
	 */
	@AfterPermissionGranted(WRITE_PHONE_STATE)//是否有权限(申请权限的请求码)
	public void excuseFun() {
		excusePers=1;
		String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE
				,Manifest.permission.WRITE_EXTERNAL_STORAGE
        };

		//判断权限是否过
		if (EasyPermissions.hasPermissions(getActivity(), perms)) {
			// The loading dialog is created lazily once and reused, and is shown only when not
			// already visible, so repeated taps do not stack dialogs.
			if(pd1==null){
				pd1 = new LoadingDialog(getActivity(),R.layout.view_tips_loading2);
				pd1.setCanceledOnTouchOutside(false);
			}
			if(!pd1.isShowing()){
				pd1.show();
			}
			getVersion();
		} else {
			//请求权限
			requestPermissions(perms,WRITE_PHONE_STATE);
		}
	}
	/**
	 * Fetches the server version as JSON, closes the loading dialog in both the success and the
	 * error callback, and compares the server VERSIONCODE with the installed versionCode. A
	 * non-numeric code or a detached fragment throws inside the try and is only printed, so no
	 * toast appears in that case.
	 */
	private void getVersion() {
		String url="http://www.app-host.example/appmobile/new/version_mobile.jsp";
		OkGo.get(url)
				.execute(new JsonCommCallback<VersionBean>() {
					@Override
					public void onSuccess(VersionBean versionBean, Call call, okhttp3.Response response) {
						if (pd1 != null) {
							if (pd1.isShowing()) {
								pd1.dismiss();
							}
						}
						try {
							String vcode=versionBean.VERSIONCODE;
							String s=versionBean.VERSIONNAME;
							
							PackageManager pkm2 = getActivity().getPackageManager();
							pin = pkm2.getPackageInfo(getActivity().getPackageName(),0);
							curcode = pin.versionCode;
							curName = pin.versionName;
							
							
							newcode = Integer.valueOf(vcode).intValue();
							// Only a strictly higher server code opens the update dialog; for
							// example server 35 with installed 34 passes 35 and 34 to creatDialog,
							// while equal codes only show the up-to-date toast.
							if (newcode > curcode) {
								creatDialog(newcode+"", curcode+"");//网络中版本号大于本地版本号
							} else {
								ToastUtil.toastMsg(getActivity(),"当前版本是最新版本");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onError(Call call, okhttp3.Response response, Exception e) {
						super.onError(call, response, e);
						if (pd1 != null) {
							if (pd1.isShowing()) {
								pd1.dismiss();
							}
						}
					}
				});
	}
	/**
	 * Version codes and name from the latest getVersion call; they are written there before
	 * creatDialog is called.
	 */
	int curcode;
	int newcode;
	String curName;
	/**
	 * Shows the update prompt with the current version o and the new version n. The network type
	 * is read once when the dialog is built and captured by the OK handler, so that handler acts
	 * on the type seen at that moment.
	 */
	private void creatDialog(final String n,String o){
        final int type = Utils.checkedNetWorkType(getActivity().getApplicationContext());
        view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.umeng_update_dialog1, null);
        content = (TextView) view.findViewById(R.id.umeng_update_content);
        butok = (Button) view.findViewById(R.id.umeng_update_id_ok);
        butqx = (Button) view.findViewById(R.id.umeng_update_id_cancel);
        CheckBox chek = (CheckBox) view.findViewById(R.id.umeng_update_id_check);
        img = (ImageView) view.findViewById(R.id.umeng_update_wifi_indicator);

        // Type 2 is the case in which the OK handler asks for confirmation before downloading
        // outside WIFI, and it is also the only type that shows the indicator image.
        if (type == 2) {
            img.setVisibility(View.VISIBLE);
        } else {
            img.setVisibility(View.GONE);
        }
        final String s="当前版本:"+o;
		final String s1="更新版本:"+n;
		content.setText(s+"\n"+s1+"\n");
        chek.setVisibility(View.GONE);
        butok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.checkedNetWorkType(getActivity().getApplicationContext());
                // Type 0 shows a no-network toast and keeps the dialog open; type 1 closes it and
                // downloads at once; type 2 closes it and downloads only after the confirmation
                // dialog's OK. Any other value does nothing.
                if (type == 0) {
                    ToastUtil.toastMsg(getActivity().getApplicationContext(),"当前没有可用网络");
                } else if (type == 1) {
                    upDialog.dismiss();
                    downFile(n);
                } else if (type == 2) {
                    upDialog.dismiss();
                    final AlertCommDialog dialog = new AlertCommDialog(getActivity());
                    dialog.setContent("当前网络不是WIFI环境,是否继续下载?");
                    dialog.setEventOk(new AlertCommDialog.OnclickOk() {
                        @Override
                        public void event() {
                            downFile(n);
                        }
                    });
                    dialog.show();
                }
            }
        });
        butqx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upDialog.dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        upDialog = builder.create();
        upDialog.setCanceledOnTouchOutside(false);
        upDialog.show();
    }
	/**
	 * okgo下载
	 * @param code
	 */

	private void downFile(String code) {
		String path = getActivity().getApplication().getExternalFilesDir("download").getAbsolutePath();//下载路径
		GetRequest fileGetRequest=OkGo.get("http://www.app-host.example/download/?info=DOYING.apk")
				.headers("Accept-Encoding", "identity");
		fileGetRequest.execute(new FileCallback(path, "duoying" + code + ".apk") {
			@Override
			public void onBefore(BaseRequest request) {

				// The progress dialog and its views are built on the first download and kept in
				// fields, so later downloads show the same dialog again.
				if (dialog == null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					view1 = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_filedown_pro, null);
					pb = (ProgressBar) view1.findViewById(R.id.filedown_progress_show);
					tv_pg = (TextView) view1.findViewById(R.id.tv_filedown_progress);
					tv_size = (TextView) view1.findViewById(R.id.tv_filedown_size);
					builder.setView(view1);
					dialog = builder.create();
				}
				if (pb != null) {
					pb.setMax(100);
				}
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}

			@Override
			public void onSuccess(final File file, Call call, okhttp3.Response response) {
				if (dialog != null) {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
				}
				// The fragment may have been detached while downloading; in that case the method
				// returns without checking or installing the file.
				if (getActivity() == null) {
					return;
				}
				// A file that fails the signature comparison is deleted and reported as a failed
				// download, and only a matching file goes to ApkUtils.installApk.
				if (!hasSameSigner(file)) {
					file.delete();
					ToastUtil.toastMsg(getActivity().getApplicationContext(), "下载失败");
					return;
				}
				ApkUtils.installApk(file);
			}

			@Override
			public void onError(Call call, okhttp3.Response response, Exception e) {
				super.onError(call, response, e);
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (getActivity() != null) {
					ToastUtil.toastMsg(getActivity().getApplicationContext(), "下载失败");
				}
			}

			@Override
			public void downloadProgress(long currentSize, long totalSize, float progress, long networkSpeed) {
				if (getActivity() == null) {
					return;
				}
				String cursize = Formatter.formatFileSize(getActivity().getApplicationContext(), currentSize);
				String totalLength = Formatter.formatFileSize(getActivity().getApplicationContext(), totalSize);
				if (tv_size != null) {
					tv_size.setText(cursize + "/" + totalLength);
				}
				if (tv_pg != null) {
					// Uses the same two-decimal rounding as the avatar upload, so progress 0.5
					// shows 50.0% and the bar receives 50 out of its maximum of 100.
					tv_pg.setText(Math.round(progress * 10000) * 1.0f / 100 + "%");
				}

				if (pb != null) {
					pb.setMax(100);
					pb.setProgress((int) (progress * 100));
				}

			}
		});
	}
	/**
	 * Reads the downloaded archive's signatures and compares them with those of the installed
	 * package. It returns false when the archive cannot be parsed, carries no signatures or
	 * declares a different package name, and also when any step throws; otherwise the two
	 * signature arrays must be equal element by element and in the same order.
	 */
	private boolean hasSameSigner(File apk) {
		try {
			PackageManager pm = getActivity().getPackageManager();
			String ownName = getActivity().getPackageName();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !ownName.equals(archive.packageName)) {
				return false;
			}
			PackageInfo own = pm.getPackageInfo(ownName, PackageManager.GET_SIGNATURES);
			return own.signatures != null && Arrays.equals(archive.signatures, own.signatures);
		} catch (Exception e) {
			return false;
		}
	}
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passing the result on to EasyPermissions is what produces the calls to
		// onPermissionsGranted, onPermissionsDenied and the annotated excuseFun.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// A dialog is shown only when at least one permission is permanently denied; its text
		// joins the app name, the reason chosen by excusePers and the settings hint, and for value
		// 1, set by excuseFun, the storage reason string is used.
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			String name = getString(R.string.app_name);
			String wherec = getString(R.string.app_rationale_phone_satate);
			String setstr = getString(R.string.app_rationale_phone_satate_dir);

			String wherec1= getString(R.string.app_rationale_phone_satate_location);

			if(excusePers==1) {
				DialogUtils.show(getActivity(), name + " " + wherec + "," + setstr);
			}else if (excusePers==2){
				DialogUtils.show(getActivity(), name + " " + wherec1 + "," + setstr);
			}
		}
	}

	private MyApplication app;
}
