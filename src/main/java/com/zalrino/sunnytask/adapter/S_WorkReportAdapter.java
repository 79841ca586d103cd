/*
 * Lists question results as a table whose first row is a fixed header and whose other rows each
 * show one QuestionInfo: a numbered title, a score or score image, and a completion mark. Position
 * 0 is the header, so data rows are read at position - 1 and getCount adds one. Each style that
 * differs between the two row kinds is set in both branches, because a recycled view may have been
 * either kind.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.bean.QuestionInfo;
import com.zalrino.sunnytask.utils.QuestionUtil;

import java.util.ArrayList;

public class  S_WorkReportAdapter extends BaseAdapter {
    private ArrayList<QuestionInfo> questionInfos;

    private LayoutInflater mInflater;

    /**
     * The list is kept by reference and must not be null, since getCount calls size on it.
     */
    public S_WorkReportAdapter(Context ctx, ArrayList<QuestionInfo> list) {
        questionInfos = list;
        mInflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        // One extra row for the header, so an empty list still shows the header.
        return questionInfos.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        // Position 0 has no item; for example, position 3 returns questionInfos.get(2).
        return i == 0 ? null : questionInfos.get(i - 1);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View converView, ViewGroup parent) {
        WorkReport workReport;
        if (converView == null) {
            converView = mInflater.inflate(R.layout.s_lv_item_work_report, parent, false);
            workReport = new WorkReport();
            workReport.RL_item = (RelativeLayout) converView.findViewById(R.id.lv_item);
            workReport.tv_questionMedoulTitle = (TextView) converView.findViewById(R.id.question_title);
            workReport.tv_noFinish = (TextView) converView.findViewById(R.id.no_finish);
            workReport.tv_score = (TextView) converView.findViewById(R.id.sorce);
            workReport.img_score = (ImageView) converView.findViewById(R.id.img_sorce);
            converView.setTag(workReport);
        } else {
            workReport = (WorkReport) converView.getTag();
        }

        // Header row: grey labels in all three columns and no score image.
        if (position == 0) {
            workReport.RL_item.setBackgroundResource(R.color.report_title);
            workReport.tv_questionMedoulTitle.setText("题目");
            workReport.tv_noFinish.setText("完成情况");
            workReport.tv_noFinish.setTextColor(Color.rgb(120, 119, 110));
            workReport.tv_questionMedoulTitle.setTextColor(Color.rgb(120, 119, 110));
            workReport.tv_score.setVisibility(View.VISIBLE);
            workReport.tv_score.setText("成绩");
            workReport.tv_score.setTextColor(Color.rgb(120, 119, 110));
            workReport.img_score.setVisibility(View.GONE);
        } else {
            workReport.RL_item.setBackgroundResource(R.color.white);
            workReport.tv_noFinish.setTextColor(Color.rgb(169,230,248));
            workReport.tv_score.setTextColor(Color.rgb(255,0,0));
            workReport.tv_questionMedoulTitle.setTextColor(Color.rgb(120,119,110));
            // Position n shows n, then 、, then the title of entry n-1 with every * removed, so
            // numbering starts at 1 below the header.
            workReport.tv_questionMedoulTitle.setText(position + "、" + questionInfos.get(position - 1).getQuestionTitle().replace("*",""));

            // The score text from QuestionUtil must parse as an int or parseInt throws
            // NumberFormatException; a negative value replaces the number with img_score.
            int score= Integer.parseInt(QuestionUtil.setQuestionScore(questionInfos.get(position - 1).getQuestionScore()));
            if (score>=0){
                workReport.img_score.setVisibility(View.GONE);
                workReport.tv_score.setVisibility(View.VISIBLE);
                workReport.tv_score.setText(""+ score);
            }else {
                workReport.img_score.setVisibility(View.VISIBLE);
                workReport.tv_score.setVisibility(View.GONE);
            }

            // Only the exact string "1" counts as finished; any other value shows 未完成.
            if (questionInfos.get(position - 1).getIsFinish().equals("1")) {
                workReport.tv_noFinish.setText("√");
            } else {
                workReport.tv_noFinish.setText("未完成");
            }
        }
        return converView;
    }

    /**
     * Cached child views of one row, kept in the row's tag.
     */
    class WorkReport {
        RelativeLayout RL_item;
        TextView tv_questionMedoulTitle;
        TextView tv_noFinish;
        TextView tv_score;
        ImageView img_score;
    }
}
