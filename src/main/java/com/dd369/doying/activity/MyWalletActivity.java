/*
 * Wallet screen that shows four balance figures for the current user, a banner of two images that
 * open usage explanations, and four tiles that open record screens. onCreate binds the views,
 * sizes the banner and the two tile rows from MyApplication.width, then calls getMoney. A failed
 * balance request posts the retry runnable after 3 s, so loading repeats until it succeeds.
 * onDestroy removes any pending retry and cancels requests tagged with this activity. Banner
 * autoplay runs between onStart and onPause.
 */
package com.dd369.doying.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.ABEInfo;
import com.dd369.doying.domain.ABEListInfo;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.utils.Utils;
import com.example.doying.R;
import com.lzy.okgo.OkGo;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class MyWalletActivity extends Activity implements View.OnClickListener {

    private ImageButton top_back;
    private TextView top_text_center;
    private Banner banner_ban;
    /**
     * Holds drawable resource ids, not URLs; their order matters because the banner click treats
     * position 0 as the first image and every other position as the second.
     */
    private List<Integer> imageUrls = new ArrayList<>();
    private LinearLayout ll_one,ll_two;
    private TextView tv_ab,tv_bb,tv_ecode,tv_edian;
    private LinearLayout ll_abi,ll_bbi,ll_ecode,ll_edian;
    // a failed load is asked again after a pause, until the screen is destroyed
    private Handler handler = new Handler();
    /**
     * Re-runs getMoney; scheduled only from onError and removed in onDestroy.
     */
    private Runnable retry = new Runnable() {
        @Override
        public void run() {
            getMoney();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        imageUrls.add(R.drawable.anb_dir);
        imageUrls.add(R.drawable.ecode_dir);
        initView();
        top_text_center.setText("我的钱包");
        top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Banner height is 40% of the screen width value, e.g. 1080 gives 432 pixels.
        banner_ban.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(MyApplication.width*0.4)));
        banner_ban.setImages(imageUrls)
                .setImageLoader(new ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object o, ImageView imageView) {
                        // The item is a drawable resource id passed as Object, which Glide loads
                        // directly; the application context avoids tying the load to this
                        // activity.
                        Glide.with(context.getApplicationContext())
                                .load(o)
                                .into(imageView);
                    }
                })
                .setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        // Both branches open InfoWebActivity with a title and an HTML img snippet
                        // as "data"; they differ only in the text and image.
                        if(position == 0){
                            Intent intent = new Intent(MyWalletActivity.this, InfoWebActivity.class);
                            intent.putExtra("title","A币和B币使用说明");
                            intent.putExtra("data","<img src='http://www.mall.example/images/index/explain_AB.jpg' alt='' />");
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(MyWalletActivity.this, InfoWebActivity.class);
                            intent.putExtra("title","e券和E点使用说明");
                            intent.putExtra("data","<img src='http://www.mall.example/images/index/explain.jpg' alt='' />");
                            startActivity(intent);
                        }
                    }
                })
                .start();
        // One LayoutParams instance is shared by both rows, each half the width value tall, e.g.
        // 1080 gives 540 pixels.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int)(MyApplication.width*0.5));
        ll_one.setLayoutParams(lp);
        ll_two.setLayoutParams(lp);
        ll_abi.setOnClickListener(this);
        ll_bbi.setOnClickListener(this);
        ll_ecode.setOnClickListener(this);
        ll_edian.setOnClickListener(this);
        getMoney();
    }
    /**
     * Posts the user's code from Utils.getdym; tagging the request with this activity lets
     * onDestroy cancel it.
     */
    private void getMoney(){
        String ddid = Utils.getdym(getApplicationContext());
        OkGo.post("http://www.mall.example/mobile/new/my_index_mobile.jsp?action=abe")
                .tag(this)
                .params("duoduoId",ddid)
                .execute(new JsonCommCallback<ABEListInfo>() {
                    @Override
                    public void onSuccess(ABEListInfo abeListInfo, Call call, Response response) {
                        String state = abeListInfo.STATE;
                        // Only state "0002" fills the figures, from the first root entry; any
                        // other state resets all four to "0".
                        if ("0002".equals(state)) {
                            // A null or empty root throws here and is swallowed, leaving whatever
                            // text the views already show.
                            try {
                                ABEInfo info = abeListInfo.root.get(0);
                                // Concatenating with an empty string turns each value into text,
                                // so a null field prints as "null".
                                tv_ab.setText(""+info.TOTAL_MONEY_A);
                                tv_bb.setText(""+info.TOTAL_MONEY_B);
                                tv_ecode.setText(""+info.A_RECORD);
                                tv_edian.setText(""+info.TOTAL_EJIFEN);
                            } catch (Exception e) {
                            }

                        }else {
                            tv_ab.setText("0");
                            tv_bb.setText("0");
                            tv_ecode.setText("0");
                            tv_edian.setText("0");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Each error schedules one more attempt 3 s later, so retries continue
                        // indefinitely until a success or onDestroy.
                        handler.postDelayed(retry, 3000);
                    }
                });
    }
    private void initView() {
        top_back = (ImageButton) findViewById(R.id.top_back);
        top_text_center = (TextView) findViewById(R.id.top_text_center);
        banner_ban = (Banner) findViewById(R.id.banner_ban);
        ll_one = (LinearLayout) findViewById(R.id.ll_one);
        ll_two = (LinearLayout) findViewById(R.id.ll_two);
        tv_ab = (TextView) findViewById(R.id.tv_ab);
        tv_bb = (TextView) findViewById(R.id.tv_bb);
        tv_ecode = (TextView) findViewById(R.id.tv_ecode);
        tv_edian = (TextView) findViewById(R.id.tv_edian);
        ll_abi = (LinearLayout) findViewById(R.id.ll_abi);
        ll_bbi = (LinearLayout) findViewById(R.id.ll_bbi);
        ll_ecode = (LinearLayout) findViewById(R.id.ll_ecode);
        ll_edian = (LinearLayout) findViewById(R.id.ll_edian);
    }

    @Override
    public void onStart() {
        super.onStart();
//开始轮播
        banner_ban.startAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
//结束轮播
        banner_ban.stopAutoPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending retry first stops a new request from starting after destruction;
        // cancelTag then stops any request still in flight.
        handler.removeCallbacks(retry);
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public void onClick(View view) {
        // Each of the four tiles opens its own record screen; any other id does nothing.
        switch (view.getId()){
            case R.id.ll_abi:
                Intent intent = new Intent(MyWalletActivity.this, DYABIRecods1Activity.class);
                startActivity(intent);
                break;
            case R.id.ll_bbi:
                Intent intent1 = new Intent(MyWalletActivity.this, DYBBIRecods1Activity.class);
                startActivity(intent1);
                break;
            case R.id.ll_ecode:
                Intent intent2 = new Intent(MyWalletActivity.this, DYEBIRecods1Activity.class);
                startActivity(intent2);
                break;
            case R.id.ll_edian:
                Intent intent3 = new Intent(MyWalletActivity.this, MeECode1Activity.class);
                startActivity(intent3);
                break;
        }
    }
}
