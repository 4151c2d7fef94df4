/*
 * Adapts booked products to a text list, naming each by PROD_NAME. The row whose index equals the
 * selected position is red and all others are black, and setSelectItem moves that position.
 */
package com.dd369.doying.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dd369.doying.domain.ShopDFInfo;
import com.example.doying.R;

import java.util.ArrayList;

/**
 * Drop-down list of the member's booked products (PROD_NAME); the selected row shows in red.
 */
public class SearchMoreAdapter extends BaseAdapter {
    public ArrayList<ShopDFInfo> listData = new ArrayList<ShopDFInfo>();
    private Context ctx;
    private int layout;
    /**
     * The selected row; 0 by default, so the first product is red until another is chosen.
     */
    private int position = 0;

    public SearchMoreAdapter(Context ctx, ArrayList<ShopDFInfo> listData, int layout) {
        this.ctx = ctx;
        this.listData = listData;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(ctx, layout, null);
        }
        TextView txt = (TextView) convertView.findViewById(R.id.text_item);
        txt.setText(listData.get(position).PROD_NAME);
        // Both colours are set because a reused row may still be red from before.
        txt.setTextColor(position == this.position ? Color.RED : Color.BLACK);
        return convertView;
    }

    /**
     * The list is not refreshed here; call notifyDataSetChanged to repaint it.
     */
    public void setSelectItem(int selected) {
        this.position = selected;
    }
}
