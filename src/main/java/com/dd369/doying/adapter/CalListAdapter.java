/*
 * Lays out a month of HotelInfo days as calendar cells. Each constructor and setListData pad the
 * front of the list with blank HotelInfo objects, so the first day lands in the column
 * DateUtil.getWeek gives for its THETIME. getView then colours each dated cell: gray when CANBOOK
 * is "1", red when the day is in checkData, white otherwise. Cells without RN are cleared.
 * checkData is kept by reference, so selections the caller adds appear on the next redraw.
 */
package com.dd369.doying.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd369.doying.domain.HotelInfo;
import com.dd369.doying.utils.DateUtil;
import com.example.doying.R;

import java.util.ArrayList;

/**
 * 日期适配器
 */
public class CalListAdapter extends BaseAdapter {

    /**
     * Holds the two child views looked up once per inflated cell and reused when the cell is
     * recycled.
     */
    private static class Holder {
        TextView txt;
        LinearLayout rl_subscribe;
    }

    /**
     * Padded day list. It is cleared only when non-empty data arrive, so null or empty input
     * leaves the current contents.
     */
    private ArrayList<HotelInfo> listData = new ArrayList<HotelInfo>();
    /**
     * Selected days, shared with the caller. Membership is tested with contains, so it depends on
     * HotelInfo equality.
     */
    public ArrayList<HotelInfo> checkData = new ArrayList<HotelInfo>();

    private Context ctx;
    private int position = -1;
    /**
     * Default cell layout; the four-argument constructor replaces it.
     */
    private int layout = R.layout.calendar_item;

    public CalListAdapter(Context ctx, ArrayList<HotelInfo> listData, ArrayList<HotelInfo> checkData) {
        this.ctx = ctx;
        this.checkData = checkData;
        if (listData != null && listData.size() != 0) {
            this.listData.clear();
            HotelInfo info = listData.get(0);
            String time = info.THETIME;
            // The loop adds week - 1 blanks, e.g. a getWeek result of 4 yields three blank cells.
            // A result of 1 or less adds none.
            int week = DateUtil.getWeek(time);
            ArrayList<HotelInfo> temp = new ArrayList<HotelInfo>();
            for (int i = 1; i < week; i++) {
                temp.add(new HotelInfo());
            }
            this.listData.addAll(listData);
            // Inserted at index 0 so the blanks come before the real days.
            if (temp.size() > 0)
                this.listData.addAll(0, temp);
        }
    }

    /**
     * 构造函数
     *
     * @param ctx
     * @param listData
     * @param layout
     */
    public CalListAdapter(Context ctx, ArrayList<HotelInfo> listData, ArrayList<HotelInfo> checkData, int layout) {
        this.ctx = ctx;
        this.checkData = checkData;
        this.layout = layout;
        if (listData != null && listData.size() != 0) {
            this.listData.clear();
            HotelInfo info = listData.get(0);
            String time = info.THETIME;
            int week = DateUtil.getWeek(time);
            ArrayList<HotelInfo> temp = new ArrayList<HotelInfo>();
            for (int i = 1; i < week; i++) {
                temp.add(new HotelInfo());
            }
            this.listData.addAll(listData);
            if (temp.size() > 0)
                this.listData.addAll(0, temp);
        }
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
            hold.txt = (TextView) convertView.findViewById(R.id.tvtext);
            hold.rl_subscribe = (LinearLayout) convertView.findViewById(R.id.cal_linear_item);
            convertView.setTag(hold);
        } else {
            hold = (Holder) convertView.getTag();
        }

        HotelInfo info = listData.get(position);
        // Rows with RN set get a background and a day number. Other rows are cleared.
        if (info.RN != null) {
            String canBook = info.CANBOOK;
            // Order matters. Gray is applied first and red may override it; white is applied only
            // when CANBOOK is not "1", so a gray day that is not selected stays gray.
            if ("1".equals(canBook)) {
                //置灰
                hold.rl_subscribe.setBackgroundResource(R.drawable.dingf_gray);
            }
            int size = checkData != null ? checkData.size() : 0;
            if (checkData != null && size >= 0) {
                if (checkData.contains(info)) {
                    hold.rl_subscribe.setBackgroundResource(R.drawable.dingf_red);
                } else {
                    if (!"1".equals(canBook)) {
                        hold.rl_subscribe.setBackgroundResource(R.color.white);
                    }
                }
            }
            String time = info.THETIME;
            // The label is the day number DateUtil.getDay extracts from THETIME.
            int day = DateUtil.getDay(time);
            hold.txt.setText(day + "");
        } else {
            // Recycled cells must be reset here; otherwise a blank cell would keep the colour and
            // number of the day it last showed.
            hold.rl_subscribe.setBackgroundResource(R.color.white);
            hold.txt.setText("");
        }
        return convertView;
    }

    public ArrayList<HotelInfo> getListData() {
        return listData;
    }

    /**
     * Uses the same padding as the constructors. It does not call notifyDataSetChanged, so the
     * caller must do that for the grid to update.
     */
    public void setListData(ArrayList<HotelInfo> listData) {
        if (listData != null && listData.size() != 0) {
            this.listData.clear();
            HotelInfo info = listData.get(0);
            String time = info.THETIME;
            int week = DateUtil.getWeek(time);
            ArrayList<HotelInfo> temp = new ArrayList<HotelInfo>();
            for (int i = 1; i < week; i++) {
                temp.add(new HotelInfo());
            }
            this.listData.addAll(listData);
            if (temp.size() > 0)
                this.listData.addAll(0, temp);
        }
    }

    public void setSelectItem(int selected) {
        this.position = selected;
    }
}
