/*
 * Full-width popup that inflates a layout with a close button, a confirm button and a picker, then
 * shows it with a custom animation. It dismisses on the close button or an outside touch. The
 * confirm button runs the Onclick callback stored by eventHandle, and the picker and confirm
 * button are exposed so callers can read or adjust them.
 */
package com.dd369.doying.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.dd369.doying.interfaces.Onclick;
import com.example.doying.R;

public class YYPopupWindow extends PopupWindow {

    private View mMenuView;
    private Onclick c=null;
    private NumberPicker goodDetailNumberPicker;
    private ImageButton good_detail_close_button;
    private Button good_detail_confirm_button;

    @SuppressLint("InflateParams")
    public YYPopupWindow(final Activity context) {

        super(context);
        // Inflated with a null parent, so the root's layout params are ignored and setWidth and
        // setHeight below decide the size.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(context.LAYOUT_INFLATER_SERVICE);

        //动态加载界面布局
        mMenuView = inflater.inflate(R.layout.gooddetail_popupwindow, null);
        good_detail_close_button = (ImageButton) mMenuView
                .findViewById(R.id.good_detail_close_button);
        good_detail_confirm_button = (Button) mMenuView
                .findViewById(R.id.good_detail_confirm_button);
        goodDetailNumberPicker= (NumberPicker) mMenuView
                .findViewById(R.id.goodDetailNumberPicker);

        setContentView(mMenuView);

        //设置宽与高
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        //设置里面可以获取焦点
        setFocusable(true);
        setAnimationStyle(R.style.popUpAnimtation);

        //设置背景
        ColorDrawable dw=new ColorDrawable(Color.TRANSPARENT);

        // A non-null background, here transparent, is what outside-touch dismissal relies on in
        // older platform versions.
        setBackgroundDrawable(dw);
        //外部获取焦点设置
        setOutsideTouchable(true);

        //点击关闭
        good_detail_close_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        good_detail_confirm_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is disabled while the callback runs, so a second tap is not handled
                // during it. With no callback it is just toggled off and on.
                good_detail_confirm_button.setEnabled(false);
                if (c!=null){
                    c.event();
                }
                good_detail_confirm_button.setEnabled(true);
            }
        });
    }

    /**
     * Returns the picker found in the layout, or whatever the setter last stored; replacing the
     * field does not change what the popup shows.
     */
    public NumberPicker getGoodDetailNumberPicker() {
        return goodDetailNumberPicker;
    }

    public void setGoodDetailNumberPicker(NumberPicker goodDetailNumberPicker) {
        this.goodDetailNumberPicker = goodDetailNumberPicker;
    }

    public Button getGood_detail_confirm_button() {
        return good_detail_confirm_button;
    }

    public void setGood_detail_confirm_button(Button good_detail_confirm_button) {
        this.good_detail_confirm_button = good_detail_confirm_button;
    }

    /**
     * Stores the confirm callback; null makes confirm do nothing.
     */
    public void eventHandle(Onclick c){
        this.c=c;
    }
}
