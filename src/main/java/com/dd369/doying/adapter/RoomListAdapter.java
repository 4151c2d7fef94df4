/*
 * Lists hotel rooms. Each row is one inner list of HotelInfo, and the first entry supplies
 * ROOM_NAME. The row matching the public position field is drawn red and all others gray.
 * setSelectItem only stores the index, so the caller must call notifyDataSetChanged to repaint.
 * listData is kept by reference.
 */
package com.dd369.doying.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dd369.doying.domain.HotelInfo;
import com.example.doying.R;

import java.util.ArrayList;

public class RoomListAdapter extends BaseAdapter {

    private static class Holder {
        TextView txt;
        RelativeLayout rl_subscribe;
    }

    /**
     * Every inner list must be non-empty, because getView reads element 0 of each.
     */
    public ArrayList<ArrayList<HotelInfo>> listData = new ArrayList<>();

    private Context ctx;
    /**
     * Starts at 0, so the first row is highlighted until another selection is set.
     */
    public int position = 0;
    private int layout = R.layout.channel_item;

    public RoomListAdapter(Context ctx, ArrayList<ArrayList<HotelInfo>> listData) {
        this.ctx = ctx;
        this.listData = listData;
    }

    /**
     * 构造函数
     *
     * @param ctx
     * @param listData
     * @param layout
     */
    public RoomListAdapter(Context ctx, ArrayList<ArrayList<HotelInfo>> listData, int layout) {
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
        Holder hold;
        if (convertView == null) {
            hold = new Holder();
            convertView = View.inflate(ctx, layout, null);
            hold.txt = (TextView) convertView.findViewById(R.id.text_item);
            hold.rl_subscribe = (RelativeLayout) convertView.findViewById(R.id.rl_subscribe);
            convertView.setTag(hold);
        } else {
            hold = (Holder) convertView.getTag();
        }

        ArrayList<HotelInfo> listRoom = listData.get(position);
        HotelInfo info = listRoom.get(0);
        hold.txt.setText(info.ROOM_NAME);
        // Gray is applied on every bind so a recycled view that was red does not stay red.
        hold.rl_subscribe.setBackgroundResource(R.drawable.dingf_gray);

        if (position == this.position) {
            hold.rl_subscribe.setBackgroundResource(R.drawable.dingf_red);
        }
        return convertView;
    }

    /**
     * Sets which row is drawn red; the view only changes after the adapter is notified.
     */
    public void setSelectItem(int selected) {
        this.position = selected;
    }
}
