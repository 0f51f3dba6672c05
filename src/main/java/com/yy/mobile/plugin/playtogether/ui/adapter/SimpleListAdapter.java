package com.yy.mobile.plugin.playtogether.ui.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView adapter over a data list; subclasses supply getView.
 */
public abstract class SimpleListAdapter<T> extends BaseAdapter {

    protected List<T> data = new ArrayList<>();

    public void setData(List<T> data) {
        // A copy is kept, so later changes to the caller's list don't show; null clears.
        this.data = data == null ? new ArrayList<T>() : new ArrayList<>(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public T getItem(int position) {
        return position < 0 || position >= data.size() ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
