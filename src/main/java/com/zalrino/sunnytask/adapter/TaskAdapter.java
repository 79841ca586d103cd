/*
 * Lists student tasks with teacher, edition, book and send date, and in scored mode adds a score
 * area. Mode 0 hides the score area. Any other mode shows either a pending label over a blue
 * background for a negative score, or a grade image chosen by changeScoreImg. Data arrives through
 * setData, and each row is rebuilt from its TaskStuBean on every bind.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.king.percent.support.PercentRelativeLayout;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.bean.TaskStuBean;
import com.zalrino.sunnytask.utils.StringUtils;
import com.zalrino.sunnytask.utils.TimeUitl;

import java.util.ArrayList;

public class TaskAdapter extends ZalriNoAdapter {

    /**
     * Cached row views, looked up once per inflated row and kept in its tag.
     */
    class Holder {
        private PercentRelativeLayout ScoreLayout;
        private ImageView imgScore;
        private TextView tvTime, tvName, tvClass, tvBook, tvScore;
    }

    private Context context;
    /**
     * 0 hides scores; any other value shows them.
     */
    private int type = 0;
    private ArrayList<TaskStuBean> list;

    public TaskAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    /**
     * Null is ignored and the previous list is kept; otherwise rows are rebound from the new list.
     */
    public void setData(ArrayList<TaskStuBean> list) {
        if (list != null) {
            this.list = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(context, R.layout.task_stu_item, null);
            holder.imgScore = (ImageView) convertView.findViewById(R.id.imgScore);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvScore = (TextView) convertView.findViewById(R.id.tvScore);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvClass = (TextView) convertView.findViewById(R.id.tvClass);
            holder.tvBook = (TextView) convertView.findViewById(R.id.tvBook);
            holder.ScoreLayout = (PercentRelativeLayout) convertView.findViewById(R.id.ScoreLayout);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        final TaskStuBean bean = list.get(position);
        // A null bean leaves the recycled row's old content in place.
        if (bean != null) {
            if (type == 0) {
                holder.ScoreLayout.setVisibility(View.GONE);
            } else {
                holder.ScoreLayout.setVisibility(View.VISIBLE);
                // A negative score shows the 待评分 text over the blue background image instead of a
                // grade image.
                if (bean.getScore() < 0) {
                    holder.tvScore.setText("待评分");
                    holder.tvScore.setVisibility(View.VISIBLE);
                    Glide.with(context).load(R.drawable.score_bg_blue).into(holder.imgScore);

                } else {
                    // Clearing and hiding tvScore stops a recycled pending row's label from
                    // covering the grade image.
                    holder.tvScore.setText("");
                    holder.tvScore.setVisibility(View.GONE);
                    changeScoreImg(bean.getScore(), holder.imgScore);
                }
            }
            holder.tvName.setText("教师：" + bean.getTcName());
            holder.tvClass.setText(bean.getEdition() + "：");
            holder.tvBook.setText("" + bean.getBkns());
            // With an empty send time, tvTime is not set and keeps whatever text the view had.
            if (!StringUtils.isEmpty(bean.getSendTime())) {
                // The day string from getDay is passed on to getWeek, so the label reads the day,
                // four spaces, then the weekday.
                String time = TimeUitl.getDay(bean.getSendTime());
                time += "    " + TimeUitl.getWeek(time);
                holder.tvTime.setText(time);
            }

        }
        return convertView;
    }


    /**
     * Picks the grade image by band: 90 and up gives zonghe4, 70 to 89 gives zonghe3, 50 to 69
     * gives zonghe2, and below 50 gives zonghe1. Example: 85 gives zonghe3 and 49 gives zonghe1.
     */
    private void changeScoreImg(int score, ImageView imgScore) {
        int imgID = R.drawable.zonghe1;
        if (score >= 90) {
            imgID = R.drawable.zonghe4;
        } else if (score >= 70) {
            imgID = R.drawable.zonghe3;
        } else if (score >= 50) {
            imgID = R.drawable.zonghe2;
        }
        Glide.with(context).load(imgID).into(imgScore);
        imgScore.setImageResource(imgID);
    }
}
