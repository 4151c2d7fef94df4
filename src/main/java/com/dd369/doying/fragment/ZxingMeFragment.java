/*
 * Shows a square QR code: on creation it reads the stored CUS_TEXT and dym values, posts them to
 * the server, and encodes the TEXT it returns into an image sized from the screen width. When
 * CUS_TEXT is missing, the stored account is cleared and IndexMainActivity is started instead of
 * loading anything. The isWork flag is set before each request and cleared in both callbacks, so a
 * second refresh is refused while one is pending. hide2show switches between the error page with
 * its retry button and the image, and onResume reloads the code whenever the stored dym differs
 * from the cached one.
 */
package com.dd369.doying.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;

import com.dd369.doying.activity.IndexMainActivity;
import com.dd369.doying.app.MyApplication;
import com.dd369.doying.domain.MeCodeInfo;
import com.dd369.doying.okgo.JsonCommCallback;
import com.dd369.doying.utils.ToastUtil;
import com.dd369.doying.utils.Utils;
import com.duoying.sysuitils.DensityUtils;
import com.example.doying.R;
import com.lzy.okgo.OkGo;

import okhttp3.Call;
import okhttp3.Response;

public class ZxingMeFragment extends Fragment { 

    private static final int RC_PHONE_STATE = 123;

    private ImageView bsj_pay_info_img ;
    private LinearLayout zxing_me_img_refush;
    private FrameLayout cord_err_page;
    private ProgressBar food_bsj_me_code_img_pro;
    private LinearLayout mycode_load;

    /**
     * Side length in pixels of the square image and of the encoded QR bitmap, set once in
     * onCreateView.
     */
    private int imagsize=0;

    public Bitmap mBitmap = null;

    /**
     * True from the moment a request is sent until onSuccess or onError runs, and read by the
     * refresh button to refuse overlapping requests.
     */
    private boolean isWork=false;
    /**
     * Cached dym, compared in onResume to detect that the stored value has changed since it was
     * last read.
     */
    private String dym="";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View cateLayout = inflater.inflate(R.layout.fragment_zxing_me_img, container, false);
        bsj_pay_info_img= (ImageView) cateLayout.findViewById(R.id.bsj_pay_info_img);
        zxing_me_img_refush= (LinearLayout) cateLayout.findViewById(R.id.zxing_me_img_refush);
        mycode_load= (LinearLayout) cateLayout.findViewById(R.id.mycode_load);
        cord_err_page= (FrameLayout) cateLayout.findViewById(R.id.cord_err_page);
        food_bsj_me_code_img_pro= (ProgressBar) cateLayout.findViewById(R.id.food_bsj_me_code_img_pro);

        ViewGroup.LayoutParams params = bsj_pay_info_img.getLayoutParams();
        // The image takes 70% of the screen width, so a width of 1080 gives 756 pixels; if the
        // width is unset or 0, the result is 0 and the 300dp fallback below is used.
        imagsize= (int) (MyApplication.width*0.7);
        if(imagsize<=0){
            imagsize= DensityUtils.dp2px(getActivity(),300);
        }
        // Width and height are set to the same value so the square QR bitmap fills the view
        // without stretching.
        params.width =imagsize;
        params.height =imagsize;



        String cus_text = Utils.getValue(getActivity(), "CUS_TEXT");
        dym= Utils.getdym(getActivity());

        // Null, blank and the literal text "null" all count as having no CUS_TEXT.
        if(cus_text == null || "".equals(cus_text.trim()) || "null".equals(cus_text.trim())){
            boolean csp= Utils.clear(getActivity());
            // Navigation happens only when clearing reports success; otherwise the fragment stays
            // on screen with nothing loaded.
            if(csp){
                //清除账户 成功 跳转

                Intent intent = new Intent(getActivity(), IndexMainActivity.class);
                // If IndexMainActivity is already in the back stack, the activities above it are
                // finished instead of a second copy being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("calssname", ZxingMeFragment.class.getSimpleName());
                startActivity(intent);
            }
        } else {
            // With no connection, no request is sent and the error page with its retry button is
            // shown instead.
            if(Utils.ischeckConnection(getActivity())) {
                isWork=true;
                hide2show(2);
                food_bsj_me_code_img_pro.setVisibility(View.VISIBLE);
                getZxingInfo(dym, cus_text);
            }else{
                food_bsj_me_code_img_pro.setVisibility(View.GONE);
                hide2show(1);
            }
        }

        zxing_me_img_refush.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap while a request is pending only shows the "updating" toast, so at most one
                // request runs from this button.
                if(isWork){
                    //正在请求
                    ToastUtil.toastMsg(getActivity(),"正在更新中");
                } else {
                    if(excuseFun()){
                        excuseIntent();
                    } else {
                        if(Utils.ischeckConnection(getActivity())) {
                            isWork=true;
                            hide2show(2);
                            food_bsj_me_code_img_pro.setVisibility(View.VISIBLE);
                            // Values are read again from storage rather than taken from
                            // onCreateView, so changes made since then are sent; the local dym
                            // shadows the field, which keeps its old value.
                            String cus_text = Utils.getValue(getActivity(), "CUS_TEXT");
                            String dym = Utils.getdym(getActivity());
                            getZxingInfo(dym, cus_text);
                        }
                    }
                }

            }
        });

        return cateLayout;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Prefixing with an empty string turns a null result into the text "null", so equals never
        // throws; if the field was set to null in onCreateView, the two never match and a reload
        // follows.
        String dymtemp = ""+Utils.getdym(getActivity());
        if(!dymtemp.equals(dym)){
            dym=dymtemp;
            // The old code is replaced by the default picture at once, so it does not stay visible
            // while the new one loads.
            bsj_pay_info_img.setImageResource(R.drawable.ecode_default);
            if(excuseFun()){
                excuseIntent();
            }else{
                if(Utils.ischeckConnection(getActivity())) {
                    isWork=true;
                    hide2show(2);
                    food_bsj_me_code_img_pro.setVisibility(View.VISIBLE);
                    String cus_text = Utils.getValue(getActivity(), "CUS_TEXT");
                    String dym = Utils.getdym(getActivity());
                    getZxingInfo(dym, cus_text);
                }
            }
       }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void getZxingInfo(String ddid, String text) {
        OkGo.post("https://www.shop.example/mobile/new/foodorder_mobile.jsp?action=getCZPayEWM")//
                .params("cus_duoduoId", ddid)//
                .params("cus_text", text)
                .execute(new JsonCommCallback<MeCodeInfo>() {

                    @Override
                    public void onSuccess(MeCodeInfo meCodeInfo, Call call, Response response) {
                        String state=meCodeInfo.STATE;
                        // Only the state "0002" produces an image; any other state leaves the
                        // current picture in place and shows an error toast.
                        if("0002".equals(state)) {
                            String text = meCodeInfo.TEXT;
                            // Encodes the returned TEXT into a bitmap imagsize pixels on each
                            // side, matching the view size set in onCreateView.
                            mBitmap = QRCodeEncoder.syncEncodeQRCode(text,imagsize);
                            bsj_pay_info_img.setImageBitmap(mBitmap);

                        }else{
                            ToastUtil.toastMsg(getActivity(),"获取错误");
                        }
                        // Cleared in both branches so the refresh button works again after any
                        // reply.
                        isWork=false;
                        food_bsj_me_code_img_pro.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        /**判断错误的类型*/
                        isWork=false;
                        food_bsj_me_code_img_pro.setVisibility(View.GONE);
                        // A null response means no HTTP reply was received, so the failure is
                        // reported as a connection problem.
                        if (response == null) {
                            ToastUtil.toastMsg(getActivity(), "网络连接异常");
                        } else {
                            int code = response.code();
                            // Codes 401 to 499 give the address error and codes above 500 the
                            // service error; 404 gives the first, 503 the second, and exactly 400
                            // or 500 fall through to the generic network message.
                            if (code > 400 && code < 500) {
                                ToastUtil.toastMsg(getActivity(), "地址错误");
                            } else if (code > 500) {
                                ToastUtil.toastMsg(getActivity(), "服务异常");
                            } else {
                                ToastUtil.toastMsg(getActivity(), "网络异常");
                            }
                        }
                    }
                });
    }

    /**
     * Flag 1 shows the error page with its retry button and flag 2 hides both; any other value
     * changes nothing.
     */
    private  void hide2show(int flag){
        if(1==flag){
            cord_err_page.setVisibility(View.VISIBLE);
            mycode_load.setVisibility(View.VISIBLE);
            // A new listener is attached each time the error page is shown, replacing the previous
            // one.
            mycode_load.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry follows the same path as the refresh button but without checking
                    // isWork, since the button is shown only on the error page.
                    if(excuseFun()){
                        excuseIntent();
                    }else {
                        if(Utils.ischeckConnection(getActivity())){
                            isWork=true;
                            hide2show(2);
                            food_bsj_me_code_img_pro.setVisibility(View.VISIBLE);
                            String cus_text = Utils.getValue(getActivity(), "CUS_TEXT");
                            String dym = Utils.getdym(getActivity());
                            getZxingInfo(dym, cus_text);
                        }
                    }
                }
            });
        }else if(2==flag){
            cord_err_page.setVisibility(View.GONE);
            mycode_load.setVisibility(View.GONE);
        }
    }
    /**
     * Returns true when the stored CUS_TEXT is null, blank or the text "null", which callers treat
     * as needing the account cleared.
     */
    private boolean excuseFun(){
        String cus_text = Utils.getValue(getActivity(), "CUS_TEXT");
        Utils.getdym(getActivity());
        if(cus_text == null || "".equals(cus_text.trim()) || "null".equals(cus_text.trim())) {
            return true;
        }else{
            return false;
        }
    }
    private void excuseIntent(){
        // Unlike onCreateView, navigation here happens whatever clear returns.
        Utils.clear(getActivity());
        //清除账户 并跳转

        Intent intent = new Intent(getActivity(), IndexMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("calssname", ZxingMeFragment.class.getSimpleName());
        startActivity(intent);
    }
    private void createChineseQRCode() {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // doInBackground runs the encoding off the UI thread; a null result reaches
                // onPostExecute on the UI thread and shows the failure toast.
                return QRCodeEncoder.syncEncodeQRCode("",BGAQRCodeUtil.dp2px(getActivity(), 150));
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    bsj_pay_info_img.setImageBitmap(bitmap);
                } else {
                    ToastUtil.toastMsg(getActivity(), "生成二维码失败");
                }
            }
        }.execute();
    }


}
