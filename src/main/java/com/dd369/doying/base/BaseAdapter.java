package com.dd369.doying.base;

import java.util.List;

/**
 * List adapter over a list of T. Subclasses bind rows in getView and read or replace data.
 */
public abstract class BaseAdapter<T> extends android.widget.BaseAdapter {
    public List<T> data;

    public BaseAdapter(List<T> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
