/*
 * Shows a fixed grid of twelve category cells, pairing img_text labels with imgs drawables by
 * index. The last two entries have empty labels and a placeholder drawable, and their icons are
 * hidden. The count comes from img_text, so imgs must be at least as long.
 */
package com.dd369.doying.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.doying.R;

/**
 * 商家首页收集的全部分类GridView适配器
 */
public class MyGridAdapter extends BaseAdapter {
    private Context mContext;
    public String[] img_text = {"美容美体", "餐饮美食", "酒店旅游", "金融理财",
            "保健养生", "快乐购物", "休闲娱乐", "生活服务", "居家家饰", "其他", "", ""
    };

    /**
     * Indexed in parallel with img_text: entry n's icon belongs to label n.
     */
    public int[] imgs = {R.drawable.mei, R.drawable.can, R.drawable.jiu,
            R.drawable.jin, R.drawable.bao, R.drawable.gou, R.drawable.xiu,
            R.drawable.fu, R.drawable.ju, R.drawable.qi, R.drawable.beijing,
            R.drawable.beijing};

    public MyGridAdapter(Context mContext) {
        super();
        this.mContext = mContext;
    }

    @Override
    public int getCount() {

        return img_text.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the label or the drawable.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Passing parent with attachToRoot false applies the item's XML layout params without
            // adding the view twice.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, parent, false);
        }
        TextView tv = (TextView) BaseViewHolder.get(convertView, R.id.tv_item);
        ImageView iv = (ImageView) BaseViewHolder.get(convertView, R.id.iv_item);
        iv.setBackgroundResource(imgs[position]);
        // Positions 10 and 11 are the blank cells. Both branches set visibility because a recycled
        // view may come from either kind of cell.
        if (position > 9) {
            iv.setVisibility(View.INVISIBLE);
        } else {
            iv.setVisibility(View.VISIBLE);
        }
        tv.setText(img_text[position]);
        return convertView;
    }

}
