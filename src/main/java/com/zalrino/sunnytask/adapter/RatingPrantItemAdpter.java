/*
 * Shows the labels of one rating group in a grid. The list is null until setData, so the count is
 * 0 until then; setData replaces the list and refreshes the view. Each cell is the item_flow
 * layout holding the label text.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.bean.ratingBean;

import java.util.ArrayList;

/**
 * The labels of one rating group, as grid cells.
 */
public class RatingPrantItemAdpter extends ZalriNoAdapter {
    private final Context context;
    private ArrayList<ratingBean.Leval> list;

    public RatingPrantItemAdpter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<ratingBean.Leval> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled cell directly as a TextView, which requires item_flow's root to be a
        // TextView.
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = (TextView) View.inflate(context, R.layout.item_flow, null);
        }
        tv.setText(list.get(position).getLabel());
        return tv;
    }
}
