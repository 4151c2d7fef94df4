/*
 * Shows a single piece of text in a focusable pop-up that wraps its content in both width and
 * height. The constructor inflates the layout, finds the text view and sets the initial text,
 * which setTextContent can later replace.
 */
package com.dd369.doying.ui.pop;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.doying.R;

/**
 * 显示文本的弹框
 */
public class ShowTextPop extends PopupWindow {

    // 上下文对象
    private Context mContext;
    private View mView;
    // title
    private TextView title_menu_content ;

    /**
     * The popup shows text until setTextContent replaces it; the window sizes itself to the text.
     */
    public ShowTextPop(Context context,String text) {
        this.mContext = context;
        // 初始化界面
        mView = LayoutInflater.from(mContext).inflate(R.layout.text_pop, null);
        // Must run before setTextContent, which writes to the view found here.
        initView();
        setTextContent(text);
        // 窗体的布局
        this.setContentView(mView);
        // 窗体的宽度
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 窗体的高度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(new BitmapDrawable());
    }

    private void initView(){
        title_menu_content=(TextView)mView.findViewById(R.id.text_pop_show);
    }
    /**
     * 设置显示的文本
     */
    public void setTextContent(String text) {
        title_menu_content.setText(text);
    }

}
