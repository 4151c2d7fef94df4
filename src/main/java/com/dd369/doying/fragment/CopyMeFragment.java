/*
 * Shows the member account screen. Profile lines and the A, B and E balance figures come from the
 * "loginInfo" preferences and from a Volley POST made by getDataABE, and most rows simply start
 * another activity. Coin-record rows pass through a gate on the stored PWD2 value and member id,
 * which may start a login or register activity for result. onActivityResult then writes the new
 * PWD2 to both the preferences and the pwd2 field and opens the records; it also rebuilds the
 * screen after a re-login and previews a picked avatar for upload by up_img. The update row
 * reaches getVersion through excuseFun only when both storage permissions are held, and downFile
 * installs the fetched APK only after isSignedLikeThisApp accepts it.
 */
package com.dd369.doying.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.dd369.doying.activity.AgreedConsumptionActivity;
import com.dd369.doying.activity.CartFragActivity;
import com.dd369.doying.activity.DYABIRecodsActivity;
import com.dd369.doying.activity.DYAllOrderActivity;
import com.dd369.doying.activity.DYBBIRecodsActivity;
import com.dd369.doying.activity.DYEBIRecodsActivity;
import com.dd369.doying.activity.DuobaoActivity;
import com.dd369.doying.activity.Dybadmincenter_Info;
import com.dd369.doying.activity.LoginActivity;
import com.dd369.doying.activity.MeECodeActivity;
import com.dd369.doying.activity.MeRedPackActivity;
import com.dd369.doying.activity.MyAccountActivity;
import com.dd369.doying.activity.MyBookActivity;
import com.dd369.doying.activity.PayMiddleOrderActivity;
import com.dd369.doying.activity.PersonExpandActivity;
import com.dd369.doying.activity.Person_Info;
import com.dd369.doying.activity.Pwd2LoginActivity;
import com.dd369.doying.activity.Pwd2RegisterActivity;
import com.dd369.doying.activity.RechargeActivity;
import com.dd369.doying.activity.RetroactionActivity;
import com.dd369.doying.activity.SJPageActivity;
import com.dd369.doying.activity.SubmitActivity;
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
import com.dd369.doying.ui.dialog.AlertCommDialog.OnclickOk;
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
import okhttp3.Response;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions.PermissionCallbacks so that the storage-permission request made by
 * excuseFun reports back through onPermissionsGranted and onPermissionsDenied, once
 * onRequestPermissionsResult forwards the system answer to EasyPermissions.
 */
public class CopyMeFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
    private RelativeLayout payed_orders, all_orders;
    private RelativeLayout doying_A, doying_B;
    private RelativeLayout sanji_recommend;
    private RelativeLayout my_cart;
    private RelativeLayout eb;
    private RelativeLayout moddile_orders;
    private RelativeLayout info_change;
    private RelativeLayout dysc_connection, dysc_zaixian, dysc_wentfk, dysc_update;
    private RelativeLayout dybadmincenter;
    private RelativeLayout wodetuozhanyewu;
    private RelativeLayout rl_me_bsj_czcode, rl_me_bsj_gzcode;
    private RelativeLayout person_ing_food_zd;
    private RelativeLayout my_all_yuding, order_yueding_room;
    private ScrollView me_scroll;
    private TextView Ayuenum, tv_pg, tv_size;
    private TextView Byuenum;
    private TextView ebisum, tv_e1, tv_e2, tv_e3, tv_e4;
    private LinearLayout ly_e1, ly_e2, ly_e3, ly_e4, linear_set, linear_refush;
    private TextView personddid;
    private TextView personname, personemail;
    private TextView dysc_old_version;
    private RelativeLayout moddile_yydb, rl_me_duobao_yy, rl_me_duobao_ebi, my_ecode_list, my_red_pack_list;
    private Button outlogin;
    /**
     * Handle on the "loginInfo" preferences, opened in onCreateView. onViewCreated, the
     * coin-record click handlers and onActivityResult all read it, so it must be set before any of
     * them run; the fragment lifecycle gives this because onCreateView always comes first.
     */
    private SharedPreferences sp;
    View view;
    String cid = "";
    String email = "";
    String isShift = "";
    /**
     * Cached PWD2 value that picks the branch of every coin-record gate. ly_e1, ly_e2 and ly_e3
     * reread it from sp on each click, while eb, doying_A and menuDialog use this field as it
     * stands. For that reason onActivityResult writes each new value to both the preferences and
     * this field.
     */
    String pwd2 = "";
    /**
     * Member id, compared with "0" in the coin-record gates and sent as the duoduoId form field of
     * getDataABE. onCreateView stores it trimmed, while onViewCreated and the re-login branch of
     * onActivityResult overwrite it untrimmed.
     */
    String duoduoId = "";
    TextView content;
    Button butok, butqx;
    ImageView img;
    private View dyb_view1, view1;
    private AlertDialog upDialog;
    private ProgressDialog pd;
    /**
     * Labels for the first two entries of the menuDialog list. getDataABE rebuilds them with the
     * loaded A and B amounts, so the menu shows amounts only after a successful "0002" response.
     */
    String abichar = "查看多赢币(A币)";
    String bbichar = "查看多赢币(B币)";
    String cusName = "";
    /**
     * Set true just before up_img starts and reset in both its onSuccess and onError. While a
     * transfer runs, a second tap on the upload pie only shows a busy toast instead of starting
     * another upload.
     */
    private boolean checkUp = false;
    private ImagePicker imagePicker;
    private ImageView image_me_photo;
    private ImageView me_code;
    private static final int RC_SETTINGS_SCREEN = 125;
    private static final int WRITE_PHONE_STATE = 220;
    /**
     * Download progress dialog, built on the first downFile onBefore and reused by later
     * downloads. pb, tv_pg and tv_size are views inside its layout.
     */
    private AlertDialog dialog;
    private ProgressBar pb;
    String mddid = "";
    private MyApplication app;
    /**
     * Loading dialog for the update check, created lazily in excuseFun. The getVersion callbacks
     * and the handler dismiss it when a result or an error arrives.
     */
    private LoadingDialog pd1;
    private PackageInfo pin;
    /**
     * Path of the avatar picked in ImageGridActivity. It is set in onActivityResult and read again
     * by the upload pie click and by the Glide load in up_img after a successful upload.
     */
    private String filePath = "";
    private String ebiPath = "content://com.dd369.provider.ebpsumprovider/ebisum";

    /**
     * Inflates the layout, binds the rows, configures the shared ImagePicker and shows the
     * installed version name and the admin row. It then wires most click handlers and starts the
     * avatar load; the balance figures are loaded afterwards in onViewCreated, once pd exists.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself; attaching it here as well would make that later add fail.
        View personLayout = inflater.inflate(R.layout.activity_personlist2_new, container, false);
        app = (MyApplication) getActivity().getApplication();
        payed_orders = personLayout.findViewById(R.id.payed_orders);
        all_orders = personLayout.findViewById(R.id.all_orders);
        doying_A = personLayout.findViewById(R.id.doying_A);
        doying_B = personLayout.findViewById(R.id.doying_B);
        sanji_recommend = personLayout.findViewById(R.id.sanji_recommend);
        my_cart = personLayout.findViewById(R.id.my_cart);
        dybadmincenter = personLayout.findViewById(R.id.dybadmincenter);
        linear_set = personLayout.findViewById(R.id.linear_set);
        eb = personLayout.findViewById(R.id.eb_rel);
        moddile_orders = personLayout.findViewById(R.id.moddile_orders);
        info_change = personLayout.findViewById(R.id.info_change);
        dysc_connection = personLayout.findViewById(R.id.dysc_connection);
        dysc_zaixian = personLayout.findViewById(R.id.dysc_zaixian);
        my_ecode_list = personLayout.findViewById(R.id.my_ecode_list);
        my_red_pack_list = personLayout.findViewById(R.id.my_red_pack_list);

        person_ing_food_zd = personLayout.findViewById(R.id.person_ing_food_zd);
        my_all_yuding = personLayout.findViewById(R.id.my_all_yuding);
        wodetuozhanyewu = personLayout.findViewById(R.id.wodetuozhanyewu);
        rl_me_bsj_czcode = personLayout.findViewById(R.id.rl_me_bsj_czcode);
        rl_me_bsj_gzcode = personLayout.findViewById(R.id.rl_me_bsj_gzcode);
        order_yueding_room = personLayout.findViewById(R.id.order_yueding_room);

        rl_me_duobao_yy = personLayout.findViewById(R.id.rl_me_duobao_yy);
        rl_me_duobao_ebi = personLayout.findViewById(R.id.rl_me_duobao_ebi);

        moddile_yydb = personLayout.findViewById(R.id.moddile_yydb);
        me_scroll = personLayout.findViewById(R.id.me_scroll);
        outlogin = personLayout.findViewById(R.id.outlogin);
        personddid = personLayout.findViewById(R.id.personduoduoid);
        personname = personLayout.findViewById(R.id.personname);
        personemail = personLayout.findViewById(R.id.personemail);
        ebisum = personLayout.findViewById(R.id.ebisum);
        Ayuenum = personLayout.findViewById(R.id.Ayuenum);
        Byuenum = personLayout.findViewById(R.id.Byuenum);
        me_code = personLayout.findViewById(R.id.me_code);
        tv_e1 = personLayout.findViewById(R.id.tv_e1);
        tv_e2 = personLayout.findViewById(R.id.tv_e2);
        tv_e3 = personLayout.findViewById(R.id.tv_e3);
        tv_e4 = personLayout.findViewById(R.id.tv_e4);
        ly_e1 = personLayout.findViewById(R.id.ly_e1);
        ly_e2 = personLayout.findViewById(R.id.ly_e2);
        ly_e3 = personLayout.findViewById(R.id.ly_e3);
        ly_e4 = personLayout.findViewById(R.id.ly_e4);
        image_me_photo = personLayout.findViewById(R.id.image_me_photo);
        dyb_view1 = personLayout.findViewById(R.id.dyb_view1);

        dysc_wentfk = personLayout.findViewById(R.id.dysc_wentfk);
        dysc_update = personLayout.findViewById(R.id.dysc_update);
        dysc_old_version = personLayout.findViewById(R.id.dysc_old_version);
        linear_refush = personLayout.findViewById(R.id.linear_refush);
        // ImagePicker.getInstance returns one shared picker, so these settings stay on it for any
        // later screen that opens ImageGridActivity: single selection, a camera tile, and a
        // circular crop focus that is saved as a rectangle.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setMultiMode(false);//是单选还开多选
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true); //是否圆剪切
        imagePicker.setSaveRectangle(true);
        imagePicker.setStyle(CropImageView.Style.CIRCLE);//设置图片剪切图
        // Converts 140 dp to pixels for the current screen, and the crop focus box is twice that
        // on each side. For example, at density 3.0 the radius is 420 px and the box is 840 by 840
        // px.
        int radius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics());
        imagePicker.setFocusWidth(radius * 2);
        imagePicker.setFocusHeight(radius * 2);
        // Clears the static refresh flag when the view is built, so onResume reloads balances only
        // for a flag raised after this point.
        MyApplication.UPDATAB = false;
        String pkName = getActivity().getPackageName();
        // Shows the installed versionName. If the package lookup fails, the exception is only
        // logged and the label keeps its layout text.
        try {
            String versionName = getActivity().getPackageManager().getPackageInfo(pkName, 0).versionName;
            dysc_old_version.setText(versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
        // Each label comes from a string resource used as a format pattern, with the plain label
        // text substituted into it. getDataABE later repeats this with the amounts appended.
        abichar = getString(R.string.Aserch);
        bbichar = getResources().getString(R.string.Bserch);
        abichar = String.format(abichar, "查看多赢币(A币)");
        bbichar = String.format(bbichar, "查看多赢币(B币)");
        isShift = sp.getString("ISSHIFT", "").trim();
        pwd2 = sp.getString("PWD2", "").trim();
        duoduoId = sp.getString("DUODUO_ID", "").trim();
        String isbsj = sp.getString("IS_DYB", "").trim();
        //// 0 不是;1\是
        if ("1".equals(isbsj)) {
            dybadmincenter.setVisibility(View.VISIBLE);
            dyb_view1.setVisibility(View.GONE);
        } else {
            dybadmincenter.setVisibility(View.GONE);
            dyb_view1.setVisibility(View.GONE);
        }
        // The navigation rows below open a screen directly. Rows that disable themselves are
        // enabled again at once, because startActivity queues the launch and returns before the
        // new activity appears.
        dybadmincenter.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itent = new Intent(getActivity(), Dybadmincenter_Info.class);
                startActivity(itent);
            }
        });
        my_cart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent itent = new Intent(getActivity(), CartFragActivity.class);
                startActivity(itent);
            }
        });
        person_ing_food_zd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                person_ing_food_zd.setEnabled(false);
                Intent itent = new Intent(getActivity(), FoodSystemZidianActivity.class);
                startActivity(itent);
                person_ing_food_zd.setEnabled(true);
            }
        });
        linear_set.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                linear_set.setEnabled(false);
                Intent itent = new Intent(getActivity(), Person_Info.class);
                startActivity(itent);
                linear_set.setEnabled(true);
            }
        });

        my_all_yuding.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                my_all_yuding.setEnabled(false);
                Intent itent = new Intent(getActivity(), MyBookActivity.class);
                startActivity(itent);
                my_all_yuding.setEnabled(true);
            }
        });
        order_yueding_room.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                order_yueding_room.setEnabled(false);
                Intent itent = new Intent(getActivity(), AgreedConsumptionActivity.class);
                startActivity(itent);
                order_yueding_room.setEnabled(true);
            }
        });

        //////检查是否有更新

        dysc_update.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dysc_update.setEnabled(false);
                // excuseFun may only ask for permissions here. The version check itself then runs
                // later, through the @AfterPermissionGranted rerun, if the permissions are
                // granted.
                excuseFun();
                dysc_update.setEnabled(true);

            }
        });
        my_red_pack_list.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                my_red_pack_list.setEnabled(false);
                Intent itent = new Intent(getActivity(), MeRedPackActivity.class);
                startActivity(itent);
                my_red_pack_list.setEnabled(true);
            }
        });
        my_ecode_list.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                my_ecode_list.setEnabled(false);
                Intent itent = new Intent(getActivity(), MeECodeActivity.class);
                startActivity(itent);
                my_ecode_list.setEnabled(true);
            }
        });

        // Opens the same MeECodeActivity as the my_ecode_list row.
        ly_e4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                my_ecode_list.setEnabled(false);
                Intent itent = new Intent(getActivity(), MeECodeActivity.class);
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
                Intent itent = new Intent(getActivity(), YYMainActivity.class);
                startActivity(itent);
            }
        });

        // Both rows open DuobaoActivity and differ only in the "duobname" extra: "yiyuan" here and
        // "ebi" in the next handler.
        rl_me_duobao_yy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_me_duobao_yy.setEnabled(false);
                Intent itent = new Intent(getActivity(), DuobaoActivity.class);
                itent.putExtra("duobname", "yiyuan");
                startActivity(itent);
                rl_me_duobao_yy.setEnabled(true);
            }
        });
        rl_me_duobao_ebi.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_me_duobao_ebi.setEnabled(false);
                Intent itent = new Intent(getActivity(), DuobaoActivity.class);
                itent.putExtra("duobname", "ebi");
                startActivity(itent);
                rl_me_duobao_ebi.setEnabled(true);
            }
        });

        wodetuozhanyewu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                wodetuozhanyewu.setEnabled(false);
                Intent intent = new Intent(getActivity(), PersonExpandActivity.class);
                startActivity(intent);
                wodetuozhanyewu.setEnabled(true);
            }
        });
        dysc_zaixian.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW on an http URI hands the chat page to whatever browser is installed.
                // If no app can handle it, startActivity throws ActivityNotFoundException.
                String url = "http://203.0.113.10/chat/livezilla.php";
                Uri u = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, u);
                startActivity(it);
            }
        });
        info_change.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), Person_Info.class);
                startActivity(intent);
            }
        });
        dysc_connection.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // ACTION_DIAL only opens the dialer with the number filled in, so no CALL_PHONE
                // permission is needed; the user still has to press call.
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:4001234567"));
                startActivity(intent);
            }
        });
        sanji_recommend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SJPageActivity.class);
                startActivity(intent);
            }
        });
        dysc_wentfk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RetroactionActivity.class);
                startActivity(intent);
            }
        });
        payed_orders.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SubmitActivity.class);
                // The int "title" extra (1 here, 2 for all orders) is passed unchanged to the
                // target activity.
                intent.putExtra("title", 1);
                startActivity(intent);
            }
        });
        all_orders.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), DYAllOrderActivity.class);
                intent.putExtra("title", 2);
                startActivity(intent);
            }
        });

        moddile_orders.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PayMiddleOrderActivity.class);
                // Passes the id extra as the string "0", not as an int.
                intent.putExtra("id", "0");
                startActivity(intent);
            }
        });

        // Coin-record gate that rereads PWD2 on each click. PWD2 "0211" with member id "0" opens
        // the A-coin records, and "0212" or "0210" opens Pwd2LoginActivity for request 51. "0213",
        // or "0211" with any other id, opens Pwd2RegisterActivity for request 70, and every other
        // value, including "" and "0555", opens the records directly. For example, PWD2 "0210"
        // goes to request 51, and a result of 10 there stores "0555", so the next tap opens the
        // records at once.
        ly_e1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pwd2 = sp.getString("PWD2", "").trim();
                if ("0211".equals(pwd2) && "0".equals(duoduoId)) {
                    Intent intent = new Intent(getActivity(), DYABIRecodsActivity.class);
                    startActivity(intent);
                } else if ("0212".equals(pwd2) || "0210".equals(pwd2)) {
                    Intent intent = new Intent(getActivity(), Pwd2LoginActivity.class);
                    startActivityForResult(intent, 51);
                } else if ("0213".equals(pwd2) || ("0211".equals(pwd2) && !"0".equals(duoduoId))) {
                    Intent intent = new Intent(getActivity(), Pwd2RegisterActivity.class);
                    startActivityForResult(intent, 70);
                } else {
                    Intent intent = new Intent(getActivity(), DYABIRecodsActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Same gate for the B-coin records, with request code 52 for Pwd2LoginActivity and 71 for
        // Pwd2RegisterActivity; the matching branches of onActivityResult handle both.
        ly_e2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pwd2 = sp.getString("PWD2", "").trim();
                if ("0211".equals(pwd2) && "0".equals(duoduoId)) {
                    Intent intent = new Intent(getActivity(), DYBBIRecodsActivity.class);
                    startActivity(intent);
                } else if ("0212".equals(pwd2) || "0210".equals(pwd2)) {
                    Intent intent = new Intent(getActivity(), Pwd2LoginActivity.class);
                    startActivityForResult(intent, 52);
                } else if ("0213".equals(pwd2) || ("0211".equals(pwd2) && !"0".equals(duoduoId))) {
                    Intent intent = new Intent(getActivity(), Pwd2RegisterActivity.class);
                    startActivityForResult(intent, 71);
                } else {
                    Intent intent = new Intent(getActivity(), DYBBIRecodsActivity.class);
                    startActivity(intent);
                }
            }
        });
        // Reads DUODUO_ID fresh from the preferences. Any value other than "0", the empty string
        // included, shows menuDialog with both coin choices. Only "0" falls to the gate below,
        // which uses the cached pwd2 and duoduoId fields and routes to the B-coin records with
        // requests 52 and 71.
        doying_A.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doying_A.setEnabled(false);
                SharedPreferences sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
                String ddid = sp.getString("DUODUO_ID", "").trim();
                String types = sp.getString("TYPES", "").trim();
                if (ddid != null && (!"0".equals(ddid))) {
                    menuDialog();
                } else {
                    if ("0211".equals(pwd2) && "0".equals(duoduoId)) {
                        Intent intent = new Intent(getActivity(), DYBBIRecodsActivity.class);
                        startActivity(intent);
                    } else if ("0212".equals(pwd2) || "0210".equals(pwd2)) {
                        Intent intent = new Intent(getActivity(), Pwd2LoginActivity.class);
                        startActivityForResult(intent, 52);
                    } else if ("0213".equals(pwd2) || ("0211".equals(pwd2) && !"0".equals(duoduoId))) {
                        Intent intent = new Intent(getActivity(), Pwd2RegisterActivity.class);
                        startActivityForResult(intent, 71);
                    } else {
                        Intent intent = new Intent(getActivity(), DYBBIRecodsActivity.class);
                        startActivity(intent);
                    }
                }
                doying_A.setEnabled(true);
            }
        });
        doying_B.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doying_B.setEnabled(true);
            }
        });

        // E-coin gate with requests 53 and 72. It rereads PWD2 first and disables the row only
        // while the handler runs.
        ly_e3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pwd2 = sp.getString("PWD2", "").trim();
                ly_e3.setEnabled(false);
                if ("0211".equals(pwd2) && "0".equals(duoduoId)) {
                    Intent intent = new Intent(getActivity(), DYEBIRecodsActivity.class);
                    startActivity(intent);
                } else if ("0212".equals(pwd2) || "0210".equals(pwd2)) {
                    Intent intent = new Intent(getActivity(), Pwd2LoginActivity.class);
                    startActivityForResult(intent, 53);
                } else if ("0213".equals(pwd2) || ("0211".equals(pwd2) && !"0".equals(duoduoId))) {
                    Intent intent = new Intent(getActivity(), Pwd2RegisterActivity.class);
                    startActivityForResult(intent, 72);
                } else {
                    Intent intent = new Intent(getActivity(), DYEBIRecodsActivity.class);
                    startActivity(intent);
                }
                ly_e3.setEnabled(true);
            }
        });
        // Same E-coin gate as ly_e3, but it branches on the cached pwd2 field without rereading
        // the preferences. It therefore depends on onActivityResult and the re-login path to keep
        // that field current.
        eb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                eb.setEnabled(false);
                if ("0211".equals(pwd2) && "0".equals(duoduoId)) {
                    Intent intent = new Intent(getActivity(), DYEBIRecodsActivity.class);
                    startActivity(intent);
                } else if ("0212".equals(pwd2) || "0210".equals(pwd2)) {
                    Intent intent = new Intent(getActivity(), Pwd2LoginActivity.class);
                    startActivityForResult(intent, 53);
                } else if ("0213".equals(pwd2) || ("0211".equals(pwd2) && !"0".equals(duoduoId))) {
                    Intent intent = new Intent(getActivity(), Pwd2RegisterActivity.class);
                    startActivityForResult(intent, 72);
                } else {
                    Intent intent = new Intent(getActivity(), DYEBIRecodsActivity.class);
                    startActivity(intent);
                }
                eb.setEnabled(true);
            }
        });
        outlogin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first. On OK, every key in "loginInfo" is removed and
                // LoginActivity starts for request 60, whose result 2 makes onActivityResult
                // reload the screen for the new account.
                AlertCommDialog dialog = new AlertCommDialog(getActivity());
                dialog.setContent("是否要退出 ?");
                dialog.setEventOk(new OnclickOk() {
                    @Override
                    public void event() {
                        SharedPreferences sp = getActivity().getSharedPreferences("loginInfo",
                                Context.MODE_PRIVATE);
                        Editor edit = sp.edit();
                        edit.clear();
                        // commit writes the cleared preferences synchronously, so the removal is
                        // stored before LoginActivity is started.
                        edit.commit();
                        MyApplication application = (MyApplication) getActivity().getApplication();
                        //////转至登录界面
                        Intent intenttc = new Intent(getActivity(), LoginActivity.class);
                        startActivityForResult(intenttc, 60);
                    }
                });
                dialog.show();
            }
        });

        // Builds a QR code for the registration page, with the id from Utils.getdym as its query
        // value and the current avatar as the bitmap passed to ErWeiCodeUtil.createCode. Any
        // exception, from the id lookup through encoding, is swallowed, so in that case the dialog
        // simply does not appear.
        me_code.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bitmap bm = null;
                if (image_me_photo != null) {
                    Drawable drawable = image_me_photo.getDrawable();
                    bm = Utils.drawable2Bitmap(drawable);
                }
                if (bm == null) {
                    // Falls back to the bundled personhead1 drawable when the avatar view yields
                    // no bitmap.
                    bm = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.personhead1);
                }
                try {
                    String ddid = Utils.getdym(getContext());
                    Bitmap erweiMap = ErWeiCodeUtil.createCode("http://m.shop.example/member/register/?fd=" + ddid, bm, BarcodeFormat.QR_CODE);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    FrameLayout v = (FrameLayout) LayoutInflater.from(getActivity()).inflate(
                            R.layout.dialog_me_wrweicode, null);
                    ImageView img = v.findViewById(R.id.erweicode_me_img);
                    img.setImageBitmap(erweiMap);
                    AlertDialog dialog = builder.create();
                    dialog.setView(v);
                    dialog.show();
                } catch (Exception e) {
                }
            }
        });
        // Request 100 opens the picker configured above. A pick comes back with
        // ImagePicker.RESULT_CODE_ITEMS and is handled in the last branch of onActivityResult.
        image_me_photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                startActivityForResult(intent, 100);
            }
        });
        // Stored IMG values starting with "/" get the site host prepended; for example,
        // "/upload/a.jpg" becomes the host followed by that path, and other values are loaded as
        // given. Glide decodes a bitmap, center-crops it and falls back to personhead1 on error,
        // and the custom target wraps the result in a circular RoundedBitmapDrawable.
        if (image_me_photo != null) {
            String img = Utils.getValue(getActivity(), "IMG");
            if (img != null && (!"".equals(img.trim()))) {
                String imgurl = img.trim();
                if (imgurl.startsWith("/")) {
                    imgurl = "http://www.shop.example" + imgurl;
                }
                Glide.with(getActivity()).load(imgurl).asBitmap()
                        .error(R.drawable.personhead1).centerCrop().into(new BitmapImageViewTarget(image_me_photo) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory
                                .create(getActivity().getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        image_me_photo.setImageDrawable(circularBitmapDrawable);
                    }
                });
            }
        }
        return personLayout;
    }

    /**
     * MyApplication.UPDATAB is a static flag. When it is set, it is cleared before the reload, so
     * later resumes do not fetch again until something sets it anew.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MyApplication.UPDATAB) {
            MyApplication.UPDATAB = false;
            getDataABE("http://www.shop.example/dd369mobile/new/my_index_mobile.jsp?action=abe", duoduoId);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Runs after onCreateView, so sp is already open. Fills the profile lines, creates pd before
     * the first getDataABE call so the request can show it, binds the refresh row and starts the
     * initial balance load.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cid = sp.getString("CUSTOMER_ID", "");
        email = sp.getString("EMAIL", "");
        cusName = sp.getString("CUS_NAME", "");
        duoduoId = sp.getString("DUODUO_ID", "");
        // The member code line appears only for a non-empty id other than "0". For example, id
        // "12345" gives two lines, the code and then the user name, while "" or "0" gives the user
        // name alone.
        if ((duoduoId != null) && ((!"".equals(duoduoId)) && (!"0".equals(duoduoId)))) {
            personddid.setText("多赢码：" + duoduoId + "\n用户名：" + cid);
        } else {
            personddid.setText("用户名：" + cid);
        }
        // A stored literal "null" or a blank name leaves the name line as the layout has it; only
        // a real value replaces it.
        if (cusName != null && (!"null".equals(cusName.trim())) && (!"".equals(cusName.trim()))) {
            personname.setText("姓名：" + cusName);
        }
        if (email != null && !"null".equals(email) && !"".equals(email)) {
            personemail.setText(email);
        }
        pd = new ProgressDialog(getActivity());
        pd.setCancelable(true);
        pd.setMessage("正在加载中...");
        //////单击刷新
        linear_refush.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getDataABE disables this row until the response or error arrives, so repeated
                // taps cannot queue more requests.
                getDataABE("http://www.shop.example/dd369mobile/new/my_index_mobile.jsp?action=abe", duoduoId);
            }
        });
        getDataABE("http://www.shop.example/dd369mobile/new/my_index_mobile.jsp?action=abe", duoduoId);
    }

    /**
     * Builds a two-action list from R.array.abesearch, replacing its first two entries with the
     * current labels, so the array must hold at least two items. Choice 0 runs the A-coin gate
     * with requests 51 and 70, and choice 1 runs the B-coin gate with 52 and 71. Both branch on
     * the cached pwd2 and duoduoId fields, and any further entry does nothing.
     */
    private void menuDialog() {
        String[] versions = getResources().getStringArray(R.array.abesearch);
        versions[0] = abichar;
        versions[1] = bbichar;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),
                AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle("请选择操作");
        builder.setItems(versions, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        if ("0211".equals(pwd2) && "0".equals(duoduoId)) {
                            Intent intent = new Intent(getActivity(), DYABIRecodsActivity.class);
                            startActivity(intent);
                        } else if ("0212".equals(pwd2) || "0210".equals(pwd2)) {
                            Intent intent = new Intent(getActivity(), Pwd2LoginActivity.class);
                            startActivityForResult(intent, 51);
                        } else if ("0213".equals(pwd2) || ("0211".equals(pwd2) && !"0".equals(duoduoId))) {
                            Intent intent = new Intent(getActivity(), Pwd2RegisterActivity.class);
                            startActivityForResult(intent, 70);
                        } else {
                            Intent intent = new Intent(getActivity(), DYABIRecodsActivity.class);
                            startActivity(intent);
                        }
                        break;
                    case 1:
                        if ("0211".equals(pwd2) && "0".equals(duoduoId)) {
                            Intent intent = new Intent(getActivity(), DYBBIRecodsActivity.class);
                            startActivity(intent);
                        } else if ("0212".equals(pwd2) || "0210".equals(pwd2)) {
                            Intent intent = new Intent(getActivity(), Pwd2LoginActivity.class);
                            startActivityForResult(intent, 52);
                        } else if ("0213".equals(pwd2) || ("0211".equals(pwd2) && !"0".equals(duoduoId))) {
                            Intent intent = new Intent(getActivity(), Pwd2RegisterActivity.class);
                            startActivityForResult(intent, 71);
                        } else {
                            Intent intent = new Intent(getActivity(), DYBBIRecodsActivity.class);
                            startActivity(intent);
                        }
                        break;
                }
            }
        }).create().show();
    }

    /**
     * Disables the refresh row, shows pd, then POSTs the member id as the form field duoduoId with
     * Volley. Every outcome dismisses pd and enables the row again: success, an unknown state, a
     * parse failure or a network error. The request is registered with this fragment, so
     * RequestManager.cancelAll(this) can drop it.
     */
    private void getDataABE(String url, final String duoduoId) {
        linear_refush.setEnabled(false);
        if (pd != null) {
            pd.show();
        }
        Listener<String> listener = new Listener<String>() {
            @Override
            public void onResponse(String json) {
                try {
                    // The response is parsed by Gson into ABEListInfo and branched on its STATE.
                    // Any exception here, such as a null field, an empty root list or a
                    // non-numeric amount, ends in the catch, which still restores the dialog and
                    // the row and shows a load-failure toast.
                    String j = json.trim();
                    Gson gson = new Gson();
                    ABEListInfo listinfo = gson.fromJson(j, ABEListInfo.class);
                    String state = listinfo.STATE.trim();
                    //0214没有多赢币
                    if ("0214".equals(state)) {
                        Ayuenum.setText("0");
                        Byuenum.setText("0");
                        ebisum.setText("0");
                        tv_e1.setText("0");
                        tv_e2.setText("0");
                        tv_e3.setText("0");
                        tv_e4.setText("0");
                    } else if ("0002".equals(state)) {
                        // Only the first entry of root is used.
                        ABEInfo info = listinfo.root.get(0);
                        String moneyAStr = info.TOTAL_MONEY_A.trim();
                        String moneyBStr = info.TOTAL_MONEY_B.trim();
                        String ejifen = info.TOTAL_EJIFEN.trim();
                        // Amounts are parsed as float. For example, TOTAL_MONEY_A "12.5" and
                        // TOTAL_MONEY_B "7.5" show "12.5" in tv_e1, "7.5" in tv_e2 and "20.0" in
                        // Ayuenum. String concatenation of a float always prints a decimal part,
                        // and values of ten million or more print in E notation.
                        float moneyA = Float.valueOf(moneyAStr);
                        float moneyB = Float.valueOf(moneyBStr);
                        abichar = "查看多赢币(A币) : ￥" + moneyA;
                        bbichar = "查看多赢币(B币) : ￥" + moneyB;
                        abichar = getString(R.string.Aserch);
                        bbichar = getResources().getString(R.string.Bserch);
                        // The menu labels are rebuilt from the R.string patterns with the amount
                        // appended; for example, moneyA 12.5 puts "… : ￥12.5" into the A label
                        // that menuDialog shows.
                        abichar = String.format(abichar, "查看多赢币(A币) : ￥" + moneyA);
                        bbichar = String.format(bbichar, "查看多赢币(B币) : ￥" + moneyB);
                        Ayuenum.setText("" + (moneyA + moneyB));
                        // A_RECORD is shown as received, only trimmed and not parsed as a number,
                        // in both ebisum and tv_e3.
                        ebisum.setText(info.A_RECORD.trim());
                        tv_e3.setText(info.A_RECORD.trim());
                        tv_e1.setText("" + moneyA);
                        tv_e2.setText("" + moneyB);
                        tv_e4.setText("" + ejifen);
                    } else {
                        // Any other state shows the server MESSAGE; if MESSAGE is null, the
                        // exception is caught below.
                        Toast.makeText(getActivity(), listinfo.MESSAGE.trim(), Toast.LENGTH_SHORT).show();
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
        // Volley calls this for timeouts, connection failures and HTTP error statuses. It restores
        // pd and the refresh row and shows a connection-failure toast.
        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pd.dismiss();
                linear_refush.setEnabled(true);
                Toast.makeText(getActivity(), "连接服务失败", Toast.LENGTH_SHORT).show();
                return;
            }
        };
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, listener,
                errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // getParams supplies the POST form body. The duoduoId parameter is final, so this
                // anonymous subclass can capture it.
                Map<String, String> map = new HashMap<String, String>();
                map.put("duoduoId", duoduoId);
                return map;
            }
        };
        // this is passed as the tag that onDestroy and the re-login branch hand to
        // RequestManager.cancelAll.
        RequestManager.addRequest(request, this);
    }


    @Override
    public void onDestroy() {
        // Pending balance requests are cancelled before the fragment goes away, so their listeners
        // do not touch its views or getActivity afterwards.
        RequestManager.cancelAll(this);
        super.onDestroy();
    }

    /**
     * Maps request and result codes to follow-up actions. Requests 51, 52 and 53 with result 10
     * store PWD2 "0555" and open the A, B or E records, while 70, 71 and 72 with result 90 store
     * "0210" and open the same screens. Request 60 with result 2 reloads the screen after login,
     * and a picker result shows the upload preview. Any other pair, such as a cancelled login,
     * does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 51 && (resultCode == 10)) {
            SharedPreferences sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putString("PWD2", "0555");
            // Both the preference and the pwd2 field get "0555". That value matches none of the
            // gate codes, so later taps open the records without the login step.
            editor.commit();
            //输入密码成功,进入A币页面
            pwd2 = "0555";
            Intent intent = new Intent(getActivity(), DYABIRecodsActivity.class);
            startActivity(intent);
        } else if (requestCode == 52 && (resultCode == 10)) {
            SharedPreferences sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putString("PWD2", "0555");
            editor.commit();
            //输入密码成功,进入B币页面
            pwd2 = "0555";
            Intent intent = new Intent(getActivity(), DYBBIRecodsActivity.class);
            startActivity(intent);
        } else if (requestCode == 53 && (resultCode == 10)) {
            SharedPreferences sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putString("PWD2", "0555");
            editor.commit();
            //输入密码成功,进入E币页面
            pwd2 = "0555";
            Intent intent = new Intent(getActivity(), DYEBIRecodsActivity.class);
            startActivity(intent);
        } else if (requestCode == 70 && (resultCode == 90)) {
            SharedPreferences sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            // "0210" is one of the codes routed to Pwd2LoginActivity, so after this result the
            // next tap on a coin row goes to login rather than registration.
            editor.putString("PWD2", "0210");
            editor.commit();
            pwd2 = "0210";
            Intent intent = new Intent(getActivity(), DYABIRecodsActivity.class);
            startActivity(intent);
        } else if (requestCode == 71 && (resultCode == 90)) {
            SharedPreferences sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putString("PWD2", "0210");
            editor.commit();
            pwd2 = "0210";
            Intent intent = new Intent(getActivity(), DYBBIRecodsActivity.class);
            startActivity(intent);
        } else if (requestCode == 72 && (resultCode == 90)) {
            SharedPreferences sp = getActivity().getSharedPreferences("loginInfo", Context.MODE_PRIVATE);
            Editor editor = sp.edit();
            editor.putString("PWD2", "0210");
            editor.commit();
            pwd2 = "0210";
            Intent intent = new Intent(getActivity(), DYEBIRecodsActivity.class);
            startActivity(intent);
        } else if (requestCode == 60 && resultCode == 2) {
            //////////////从登录界面返回,需要更新信息
            RequestManager.cancelAll(this);
            // Pending balance requests for the previous account are cancelled first. The view then
            // scrolls to the top, and every profile field is read again from the preferences.
            if (me_scroll != null) {
                me_scroll.smoothScrollTo(0, 0);
            }
            String isbsj = sp.getString("IS_DYB", "").trim();
            cid = sp.getString("CUSTOMER_ID", "");
            email = sp.getString("EMAIL", "");
            cusName = sp.getString("CUS_NAME", "");
            duoduoId = sp.getString("DUODUO_ID", "");
            if ((duoduoId != null) && ((!"".equals(duoduoId)) && (!"0".equals(duoduoId)))) {
                personddid.setText("多赢码：" + duoduoId + "\n用户名：" + cid);
            } else {
                personddid.setText("用户名：" + cid);
            }
            if (cusName != null && (!"null".equals(cusName.trim())) && (!"".equals(cusName.trim()))) {
                personname.setText("姓名：" + cusName);
            } else {
                // Unlike onViewCreated, blank values here clear the name and e-mail lines, so the
                // previous account's text does not remain.
                personname.setText("");
            }
            if (email != null && (!"null".equals(email)) && (!"".equals(email))) {
                personemail.setText(email);
            } else {
                personemail.setText("");
            }
            pwd2 = sp.getString("PWD2", "").trim();
            if ("1".equals(isbsj)) {
                dybadmincenter.setVisibility(View.VISIBLE);
                dyb_view1.setVisibility(View.GONE);
            } else {
                dybadmincenter.setVisibility(View.GONE);
                dyb_view1.setVisibility(View.GONE);
            }
            // The balance figures stay blank until the new request answers.
            Ayuenum.setText("");
            tv_e1.setText("");
            tv_e2.setText("");
            tv_e4.setText("");
            ebisum.setText("");
            tv_e3.setText("");
            if (image_me_photo != null) {
                String img = Utils.getValue(getActivity(), "IMG");
                if (img != null && (!"".equals(img.trim()))) {
                    String imgurl = img.trim();
                    if (imgurl.startsWith("/")) {
                        imgurl = "http://www.shop.example" + imgurl;
                    }
                    Glide.with(getActivity()).load(imgurl).asBitmap()
                            .error(R.drawable.personhead1).centerCrop().into(new BitmapImageViewTarget(image_me_photo) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory
                                    .create(getActivity().getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            image_me_photo.setImageDrawable(circularBitmapDrawable);
                        }
                    });
                }
            }
            // A new progress dialog replaces pd and is shown here. getDataABE calls show on it
            // again, which leaves the same dialog on screen.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("正在加载中...");
            pd.show();
            getDataABE("http://www.shop.example/dd369mobile/new/my_index_mobile.jsp?action=abe", duoduoId);
        } else if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            // Reached only for results equal to ImagePicker.RESULT_CODE_ITEMS, and acts only for
            // request 100 with data. The first picked image becomes filePath and is decoded at
            // full size for the preview.
            if (data != null && requestCode == 100) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                if (images.size() > 0) {
                    filePath = images.get(0).path;
                    File file = new File(filePath);
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_upmeimg, null);
                    ImageView upimg = v.findViewById(R.id.imageView_me_up);
                    // The preview is a square 90% of MyApplication.width on each side. For
                    // example, a width of 1080 gives 972 by 972 px, with the int cast truncating
                    // any fraction.
                    int wh = (int) (MyApplication.width * 0.90);
                    ViewGroup.LayoutParams params = upimg.getLayoutParams();
                    params.width = wh;
                    params.height = wh;
                    final ProgressPieView pros = v.findViewById(R.id.civ_pross);
                    final AlertDialog dilog = builder.create();
                    // The pie view doubles as the upload button. A tap only shows a busy toast
                    // while checkUp is set; otherwise Utils.ischeckConnection must pass before
                    // up_img starts with the path and the dialog.
                    pros.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (checkUp) {
                                ToastUtil.toastMsg(getActivity(), "网络忙");
                            } else {
                                if (Utils.ischeckConnection(getActivity())) {
                                    checkUp = true;
                                    File file = new File(filePath);
                                    up_img(file, filePath, pros, dilog);
                                } else {
                                    ToastUtil.toastMsg(getActivity(), "网络异常，请重试");
                                }
                            }
                        }
                    });
                    // The AlertDialog is shown before setContentView because AlertDialog installs
                    // its own layout when it is first shown, which would replace any content set
                    // earlier.
                    dilog.show();
                    Utils.setDialogWindowAttrImg(dilog);
                    dilog.setContentView(v);
                    upimg.setImageBitmap(bitmap);
                    pros.setText("请上传");
                }
            }
        }
    }

    /**
     * Handler created at field initialisation, so it is bound to the looper of the thread that
     * constructs the fragment. Every message dismisses pd1 and enables dysc_update. Code 200
     * carries the response text in obj, code 400 shows a network-error toast, and other codes get
     * only the cleanup.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int code = msg.what;
            if (pd1 != null && pd1.isShowing()) {
                pd1.dismiss();
            }
            switch (code) {
                case 200: {
                    try {
                        String str = (String) msg.obj;
                        // Keeps the text between the first "[" and the first "]" and turns each
                        // "},{" joint into a comma, which merges an array of objects into one
                        // object. For example, [{"A":"1"},{"VERSIONCODE":"58"}] becomes
                        // {"A":"1","VERSIONCODE":"58"}, which Gson then reads as VCodeInfo.
                        String temp = str.substring(str.indexOf("[") + 1, str.indexOf("]")).replaceAll("\\}\\s*,\\s*\\{", ",");
                        Gson gson = new Gson();
                        VCodeInfo info = gson.fromJson(temp, VCodeInfo.class);
                        PackageManager pkm = getActivity().getPackageManager();
                        PackageInfo pin = pkm.getPackageInfo(getActivity().getPackageName(), 0);
                        int curcode = pin.versionCode;
                        // Integer.valueOf throws on a missing or non-numeric code, which ends in
                        // the service-error toast. Only a strictly larger server code offers the
                        // update.
                        int newcode = Integer.valueOf(info.VERSIONCODE);
                        if (newcode > curcode) {
                            creatDialog("" + newcode, "" + curcode);
                        } else {
                            ToastUtil.toastMsg(getActivity(), "当前是最新版本");
                        }
                    } catch (Exception e) {
                        ToastUtil.toastMsg(getActivity(), "服务异常");
                    }
                    break;
                }
                case 400: {
                    ToastUtil.toastMsg(getActivity(), "网络异常");
                    break;
                }
            }
            dysc_update.setEnabled(true);
        }
    };

    private void vcodeCheck() {
        // Sends the version request through NetUtils.getHttp, passing handler to receive its
        // result messages.
        NetUtils.getHttp(null, "http://www.shop.example/dd369mobile/version_mobile.jsp", handler);
    }

    /**
     * Uploads the picked file as a single multipart part named "file", with its own file name and
     * the application/octet-stream type, adding the member id from Utils.getdym to the query. The
     * callbacks below drive the pie view: waiting text before sending, a percentage during the
     * upload, and failure text on error.
     */
    private void up_img(File file, String filePath, final ProgressPieView pros, final AlertDialog dialog) {
        //上传用户头像
        String ddid = Utils.getdym(getActivity());
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .setType(MultipartBody.FORM)
                .addPart(Headers.of("Content-Disposition",
                        "form-data; name=\"file\"; filename=\"" + file.getName() + "\""), fileBody)
                .build();
        PostRequest post = OkGo.post("http://www.shop.example/dd369mobile/new/basic_mobile_uploadImg.jsp?action=uploadImg" + "&duoduoId=" + ddid);
        post.requestBody(requestBody).isMultipart(true).execute(new JsonCommCallback<ImgResult>() {
            @Override
            public void onBefore(BaseRequest request) {
                super.onBefore(request);
                if (pros != null) {
                    pros.setText("等待中");
                }
            }

            @Override
            public void onSuccess(ImgResult result, Call call, Response response) {
                // STATE "0002" closes the preview and saves the first returned IMG with
                // Utils.edit. Any other state leaves the dialog open with failure text, so the
                // user can tap again. checkUp is cleared either way.
                String state = result.STATE;
                if ("0002".equals(state)) {
                    dialog.dismiss();
                    ArrayList<ImageBean> list = result.root;
                    if (list.size() > 0) {
                        ImageBean bean = list.get(0);
                        String img = bean.IMG;
                        boolean b = Utils.edit(getActivity(), "IMG", img);
                        if (b) {
                            // Once IMG is saved, the avatar is refreshed from the local picked
                            // file rather than downloaded again, using the same circular target as
                            // the initial load.
                            Glide.with(getActivity()).load(filePath).asBitmap().centerCrop().into(new BitmapImageViewTarget(image_me_photo) {
                                @Override
                                protected void setResource(Bitmap resource) {
                                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory
                                            .create(getActivity().getResources(), resource);
                                    circularBitmapDrawable.setCircular(true);
                                    image_me_photo.setImageDrawable(circularBitmapDrawable);
                                }
                            });
                            ToastUtil.toastMsg(getActivity(), "设置成功");
                        } else {
                            Utils.edit(getActivity(), "IMG", img);
                        }
                    }
                } else {
                    if (pros != null) {
                        pros.setText("失败");
                    }
                }
                checkUp = false;
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // A network or parse failure leaves the preview open with failure text and clears
                // checkUp, so the same pie can start a new upload.
                if (pros != null) {
                    pros.setText("失败");
                }
                checkUp = false;
            }

            @Override
            public void upProgress(long currentSize, long totalSize, float progress,
                                   long networkSpeed) {
                // progress is a fraction from 0 to 1. The pie gets a whole percent and the label
                // two decimals: for example, 0.123456 gives round(1234.56) = 1235, shown as
                // "12.35%", and the pie shows 12.
                if (pros != null) {
                    pros.setProgress((int) (progress * 100));
                    pros.setText((Math.round(progress * 10000) * 1.0f / 100) + "%");
                }
            }
        });
    }

    /**
     * Records which permission request is in progress; onPermissionsDenied picks its settings
     * message by this value, and excuseFun sets it to 1.
     */
    private int excusePers = 0;//1-读写
    private long upTime = 0;

    /**
     * Starts the update check. With both storage permissions it shows pd1 and calls getVersion.
     * Without them it asks through Fragment.requestPermissions; on a full grant, EasyPermissions
     * runs this method again through the annotation, and that run reaches getVersion.
     */
    @AfterPermissionGranted(WRITE_PHONE_STATE)
    public void excuseFun() {
        excusePers = 1;
        String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            if (pd1 == null) {
                pd1 = new LoadingDialog(getActivity(), R.layout.view_tips_loading2);
                pd1.setCanceledOnTouchOutside(false);
            }
            if (!pd1.isShowing()) {
                pd1.show();
            }
            getVersion();
        } else {
            // Do not have permissions, request them now
            requestPermissions(perms, WRITE_PHONE_STATE);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what triggers onPermissionsGranted, onPermissionsDenied
        // and the annotated excuseFun; without this call the permission answer would never reach
        // them.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A dialog appears only when a permission is permanently denied and the system will no
        // longer ask. It joins the app name, the rationale for the current request and the
        // settings hint; a plain denial shows nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            String name = getString(R.string.app_name);
            String wherec = getString(R.string.app_rationale_phone_satate);
            String setstr = getString(R.string.app_rationale_phone_satate_dir);
            String wherec1 = getString(R.string.app_rationale_phone_satate_location);
            if (excusePers == 1) {
                DialogUtils.show(getActivity(), name + " " + wherec + "," + setstr);
            } else if (excusePers == 2) {
                DialogUtils.show(getActivity(), name + " " + wherec1 + "," + setstr);
            }
        }
    }

    private void getVersion() {
        // JsonCommCallback parses the body into VersionBean, and pd1 is dismissed on both success
        // and error. On success, the server VERSIONCODE is compared with the installed
        // versionCode: 58 against 57 opens creatDialog("58", "57"), while an equal or smaller code
        // only shows the up-to-date toast. Parse or lookup exceptions are only logged.
        OkGo.get("http://www.shop.example/dd369mobile/new/version_mobile.jsp").execute(new JsonCommCallback<VersionBean>() {
            @Override
            public void onSuccess(VersionBean versionBean, Call call, Response response) {
                if (pd1 != null && pd1.isShowing()) {
                    pd1.dismiss();
                }
                try {
                    String vcode = versionBean.VERSIONCODE;
                    String vname = versionBean.VERSIONNAME;
                    PackageManager pkm2 = getActivity().getPackageManager();
                    pin = pkm2.getPackageInfo(getActivity().getPackageName(), 0);
                    curcode = pin.versionCode;
                    curName = pin.versionName;
                    newcode = Integer.valueOf(vcode);
                    if (newcode > curcode) {
                        creatDialog("" + newcode, "" + curcode);
                    } else {
                        ToastUtil.toastMsg(getActivity(), "当前版本是最新版本");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // On a failed version request, only pd1 is closed and no toast is shown.
                super.onError(call, response, e);
                if (pd1 != null && pd1.isShowing()) {
                    pd1.dismiss();
                }
            }
        });
    }

    /**
     * Set by getVersion on each successful check: the installed and server version codes, and the
     * installed version name.
     */
    int curcode, newcode;
    String curName;

    /**
     * Builds the update prompt with the current and new codes. The network type is read once here,
     * and type 2 shows the indicator image. On OK, type 0 only shows a toast, 1 closes the prompt
     * and downloads, 2 closes it and asks for confirmation before downloading, and any other value
     * does nothing.
     */
    private void creatDialog(final String newVersion, String curVersion) {
        final int type = Utils.checkedNetWorkType(getActivity().getApplicationContext());
        view = LayoutInflater.from(getActivity().getApplicationContext()).inflate(
                R.layout.umeng_update_dialog1, null);
        content = (TextView) view.findViewById(R.id.umeng_update_content);
        butok = (Button) view.findViewById(R.id.umeng_update_id_ok);
        butqx = (Button) view.findViewById(R.id.umeng_update_id_cancel);
        CheckBox chek = (CheckBox) view.findViewById(R.id.umeng_update_id_check);
        img = (ImageView) view.findViewById(R.id.umeng_update_wifi_indicator);
        if (type == 2) {
            img.setVisibility(View.VISIBLE);
        } else {
            img.setVisibility(View.GONE);
        }
        String curText = "当前版本:" + curVersion;
        String newText = "更新版本:" + newVersion;
        content.setText(curText + "\n" + newText + "\n");
        chek.setVisibility(View.GONE);
        butok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //////检查当前网络环境
                Utils.checkedNetWorkType(getActivity().getApplicationContext());
                // Branches on type as it was captured when the prompt was built.
                if (type == 0) {
                    ToastUtil.toastMsg(getActivity().getApplicationContext(), "当前没有可用网络");
                } else if (type == 1) {
                    upDialog.dismiss();
                    downFile(newVersion);
                } else if (type == 2) {
                    upDialog.dismiss();
                    final AlertCommDialog dialog = new AlertCommDialog(getActivity());
                    dialog.setContent("当前网络不是WIFI环境,是否继续下载?");
                    dialog.setEventOk(new OnclickOk() {
                        @Override
                        public void event() {
                            downFile(newVersion);
                        }
                    });
                    dialog.show();
                }

            }
        });
        butqx.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                upDialog.dismiss();
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        // upDialog is assigned before show, so the button handlers that dismiss it always find it
        // set. Touches outside the prompt do not close it.
        upDialog = builder.create();
        upDialog.setCanceledOnTouchOutside(false);
        upDialog.show();
    }

    /**
     * Accepts a downloaded APK only if its archive can be read with signatures and its package
     * name equals this app's. Its signature array must also equal the installed app's under
     * Arrays.equals, which compares element by element in order. A missing own package also yields
     * false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getActivity().getPackageManager();
        String ownName = getActivity().getPackageName();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !ownName.equals(archive.packageName)) {
                return false;
            }
            PackageInfo own = pm.getPackageInfo(ownName, PackageManager.GET_SIGNATURES);
            return Arrays.equals(own.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void downFile(String code) {
        // Saves to the app's external files "download" folder as "duoying" + code + ".apk"; for
        // example, code "58" gives duoying58.apk. Accept-Encoding identity stops OkHttp from
        // adding its own gzip request, so the body arrives uncompressed and the totalSize seen by
        // downloadProgress can match the file length.
        final String path = getActivity().getApplication().getExternalFilesDir("download").getAbsolutePath();
        GetRequest request = OkGo.get("http://www.shop.example/download/?info=DOYING.apk").headers("Accept-Encoding", "identity");
        request.execute(new FileCallback(path, "duoying" + code + ".apk") {
            @Override
            public void onBefore(BaseRequest request) {
                // The dialog and its views are created on the first download only. Later downloads
                // reuse them and reset the bar maximum to 100.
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
            public void onSuccess(File file, Call call, Response response) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // If the fragment has been detached by the time the download finishes, the file
                // stays in place and nothing is installed.
                if (getActivity() == null) {
                    return;
                }
                // A file that fails the package and signature check is deleted and reported with
                // the same failure toast as a network error. Only a matching APK reaches
                // ApkUtils.installApk.
                if (!isSignedLikeThisApp(file)) {
                    file.delete();
                    ToastUtil.toastMsg(getActivity().getApplicationContext(), "下载失败");
                    return;
                }
                ApkUtils.installApk(file);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                // Any download failure closes the progress dialog and, while the fragment is still
                // attached, shows the failure toast.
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
                // Sizes are formatted for display by the platform Formatter. The percent label
                // uses the same two-decimal rounding as the upload; for example, progress 0.5
                // shows "50.0%", and the bar gets the whole percent from 0 to 100.
                String cursize = Formatter.formatFileSize(getActivity().getApplicationContext(), currentSize);
                String totalLength = Formatter.formatFileSize(getActivity().getApplicationContext(), totalSize);
                if (tv_size != null) {
                    tv_size.setText(cursize + "/" + totalLength);
                }
                if (tv_pg != null) {
                    tv_pg.setText((Math.round(progress * 10000) * 1.0f / 100) + "%");
                }
                if (pb != null) {
                    pb.setMax(100);
                    pb.setProgress((int) (progress * 100));
                }
            }
        });

    }
}
