/*
 * Shows school messages with a title, a formatted time and a body, plus the imgRed image when the
 * message's isr value is 0. Each bind reads isChoose and getIsr straight from the bean. A message
 * therefore expands or collapses when isChoose is changed on the bean and notifyDataSetChanged is
 * called.
 */
package com.zalrino.sunnytask.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.bean.SchoolMessagesInfo;
import com.zalrino.sunnytask.utils.TimeUitl;

import java.util.List;

public class SchoolConnectFragmentAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private List<SchoolMessagesInfo> mItemList;
    private Context mContext;
    private Handler mHandler;
    private AlertDialog dlg;
    /**
     * Holds the row most recently bound; it is reassigned at the start of every getView and used
     * only within that call.
     */
    private Holder mHolder;

    public SchoolConnectFragmentAdapter(Context context, List<SchoolMessagesInfo> SchoolMessagesInfo_list, Handler handler) {
        mContext = context;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mItemList = SchoolMessagesInfo_list;
        this.mHandler = handler;
    }

    /**
     * Null is ignored and the current list is kept.
     */
    public void setData(List<SchoolMessagesInfo> list) {
        if (list != null) {
            mItemList = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Needs a non-null list from the constructor or setData.
        return mItemList.size();
    }

    @Override
    public Object getItem(int i) {
        return mItemList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            mHolder = new Holder();
            view = mInflater.inflate(R.layout.school_list_item, null);
            mHolder.title = (TextView) view.findViewById(R.id.title);
            mHolder.time = (TextView) view.findViewById(R.id.time);
            mHolder.message = (TextView) view.findViewById(R.id.message);
            mHolder.imageView = (ImageView) view.findViewById(R.id.imgRed);
            view.setTag(mHolder);
        } else {
            mHolder = (Holder) view.getTag();
        }
        mHolder.message.setText(mItemList.get(i).getCont());
        mHolder.title.setText(mItemList.get(i).getTnm());
        mHolder.time.setText(TimeUitl.getDataTime(mItemList.get(i).getPt(), null));
        // Both branches set the max line count, so a recycled row never keeps another message's
        // expanded or two-line state.
        if(mItemList.get(i).isChoose()){
            mHolder.message.setMaxLines(Integer.MAX_VALUE);
        }else{
            mHolder.message.setMaxLines(2);
        }
        // The imgRed image shows only when isr is 0 and is hidden for any other value.
        if(mItemList.get(i).getIsr()==0){
            mHolder.imageView.setVisibility(View.VISIBLE);
        }else{
            mHolder.imageView.setVisibility(View.GONE);
        }

        return view;
    }

    private static class Holder {
        TextView title;

        TextView time;

        TextView message;

        ImageView imageView;

    }
}
