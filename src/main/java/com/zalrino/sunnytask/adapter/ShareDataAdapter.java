/*
 * Lists questions as selectable rows, each showing a path-style title built from book, unit and
 * question title, plus a selected or unselected mark taken from the bean's isSelect. The delete
 * and rating flags are held for callers to set and read; getView does not read them.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.bean.Question;

import java.util.List;

public class ShareDataAdapter extends BaseAdapter {
    private boolean delete = false;
    private Context mContext;
    private LayoutInflater mInflater;
    private List<Question> mQuestionInfo_list;
    private boolean isRating;
    public ShareDataAdapter(Context context, List<Question> Question_list) {
        mContext = context;
        this.mQuestionInfo_list = Question_list;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setRating(boolean rating) {
        isRating = rating;
    }

    /**
     * Null or empty input is ignored, so setData cannot clear the list and the previous rows stay.
     */
    public void setData(List<Question> list) {
        if (list != null && list.size() > 0) {
            mQuestionInfo_list = list;
            notifyDataSetChanged();
        }
    }


    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isDelete() {
        return delete;
    }

    @Override
    public int getCount() {
        return mQuestionInfo_list == null ? 0 : mQuestionInfo_list.size();
    }

    @Override
    public Object getItem(int i) {
        return mQuestionInfo_list == null ? null : mQuestionInfo_list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.share_item_layout, null);
            viewHolder.title = (TextView) view.findViewById(R.id.details_item_title);
            viewHolder.resultImg = (ImageView) view.findViewById(R.id.imgSin);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        try {
        // Joins bkns, unit and question title with >, then removes each listed phrase and every 。
        // anywhere in the string. Example: "B>U1>Listen. Key Words" becomes "B>U1> ".
        String title = mQuestionInfo_list.get(i).getBkns() + ">"+ mQuestionInfo_list.get(i).getUnit() + ">"+mQuestionInfo_list.get(i).getQuestionTitle();
        title = title.replace("Follow me.", "").replace("。","").replace("Listen.","").replace("Key Words","").
                replace("Reading","").replace("Key Structures","");
        viewHolder.title.setText(title);

        // Both states set a background, so a recycled row always shows this question's selection.
        if (mQuestionInfo_list.get(i).isSelect()) {
            viewHolder.resultImg.setBackgroundResource(R.drawable.selected);
        } else {
            viewHolder.resultImg.setBackgroundResource(R.drawable.unselected);
        }


        } catch (Exception ex) {
            // Any failure while binding is printed, and the view is still returned with whatever
            // it showed before.
            ex.printStackTrace();
        }
        return view;
    }

    /**
     * Cached row views, kept in the row's tag.
     */
    public static class ViewHolder {
        public TextView title;
        private ImageView resultImg;//选中状态
    }
}
