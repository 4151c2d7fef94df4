/*
 * Adapts a list of menu kinds to grid cells, each showing its KIND_NAME trimmed. The cell at the
 * selected index is disabled so it looks chosen. setSelectItem moves that index and getPosition
 * reads it back.
 */
package com.dd369.doying.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dd369.doying.domain.BSJhomeerjiinfo;
import com.example.doying.R;

import java.util.ArrayList;

/**
 * Grid of a shop's second-level menu kinds. The selected kind is drawn disabled, as the
 * screens' own kind grids mark the current one.
 */
public class BsjMenuGridAdapter extends BaseAdapter {
    public ArrayList<BSJhomeerjiinfo> listData = new ArrayList<BSJhomeerjiinfo>();
    private Context ctx;
    private int layout;
    /**
     * The selected index; 0 by default, so the first kind starts out marked.
     */
    private int position = 0;

    public BsjMenuGridAdapter(Context ctx, ArrayList<BSJhomeerjiinfo> listData, int layout) {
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
        TextView t = (TextView) convertView.findViewById(R.id.bsj_home_text);
        t.setText(listData.get(position).KIND_NAME.trim());
        // Enabled is set on every call because convert views are reused and may carry their old
        // state.
        t.setEnabled(position != this.position);
        return convertView;
    }

    /**
     * Does not refresh the grid; the change shows on the next getView, for example after
     * notifyDataSetChanged.
     */
    public void setSelectItem(int selected) {
        this.position = selected;
    }

    public int getPosition() {
        return position;
    }
}
