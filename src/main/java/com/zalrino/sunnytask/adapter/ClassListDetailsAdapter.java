/*
 * Binds a list of Question items to rows that show a breadcrumb title and a score display. The
 * title is the book, unit and question title joined by ">", with a few fixed phrases removed. The
 * score appears either as one of four drawables, chosen from score bands in changeView, or, for
 * model "M38" rows while rating mode is on, as the text label "待评分". Each row's child views are
 * found once and cached in a ViewHolder stored as the view's tag.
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

public class ClassListDetailsAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<Question> mQuestionInfo_list;
	private boolean delete = false;
	/**
	 * When true, "M38" rows show the text label instead of a score drawable. setRating does not
	 * refresh the list, so the change takes effect on the next getView.
	 */
	private boolean isRating;

	public ClassListDetailsAdapter(Context context,
			List<Question> questionInfo_list) {
		mContext = context;
		mQuestionInfo_list = questionInfo_list;

		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	public void setRating(boolean rating) {
		this.isRating = rating;
	}

	public void setDelete(boolean delete) {
		this.delete = delete;
	}

	public boolean isDelete() {
		return delete;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a position.
		return mQuestionInfo_list == null ? 0 : mQuestionInfo_list.size();
	}

	@Override
	public Object getItem(int position) {
		return mQuestionInfo_list == null ? null : mQuestionInfo_list
				.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up only when a row is first inflated; a recycled row reuses the
		// holder saved in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.class_fragment_item_details_item, null);

			viewHolder.title = (TextView) convertView
					.findViewById(R.id.details_item_title);
			viewHolder.results = (TextView) convertView
					.findViewById(R.id.details_item_results);
			viewHolder.resultImg = (ImageView) convertView
					.findViewById(R.id.imgScore);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		try {
			// Example: book "B1", unit "Unit 2", title "Key Words。" gives "B1>Unit 2>Key Words。",
			// which loses "。" and then "Key Words", ending as "B1>Unit 2>". If any step throws,
			// the error is printed and the row keeps the text of its recycled view.
			String title = (mQuestionInfo_list.get(position).getBkns() + ">"
					+ mQuestionInfo_list.get(position).getUnit()
					+ ">" + mQuestionInfo_list.get(position).getQuestionTitle())
					.replace("Follow me.", "")
					.replace("。", "")
					.replace("Key Words", "").replace("Reading", "")
					.replace("Key Structures", "").replace("Listen.", "");
			viewHolder.title.setText(title);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Reset on every bind because a recycled row may have hidden this text.
			viewHolder.results.setVisibility(View.VISIBLE);
			// A null model throws here, and the catch leaves the row as set so far.
			if (mQuestionInfo_list.get(position).getQuestionModel()
					.equals("M38")) {
				if (!isRating) {
					viewHolder.results.setVisibility(View.GONE);
					viewHolder.resultImg.setVisibility(View.VISIBLE);
					changeView(mQuestionInfo_list.get(position).getScore(),
							viewHolder.resultImg);
				} else {
					viewHolder.results.setText("待评分");
					viewHolder.results.setVisibility(View.VISIBLE);
					viewHolder.resultImg.setVisibility(View.GONE);
				}
			} else {
				viewHolder.results.setVisibility(View.GONE);

				viewHolder.resultImg.setVisibility(View.VISIBLE);
				changeView(mQuestionInfo_list.get(position).getScore(),
						viewHolder.resultImg);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private void changeView(int score, ImageView imgScore) {
		// Scores fall into bands: 90 and up, 70 to 89, 50 to 69, and below 50 keeps this default.
		// For example, 75 selects sanxing.
		int imgID = R.drawable.yixing;
		if (score >= 90) {
			imgID = R.drawable.sixing;
		} else if (score >= 70) {
			imgID = R.drawable.sanxing;
		} else if (score >= 50) {
			imgID = R.drawable.liangxing;
		}
		imgScore.setImageResource(imgID);
		imgScore.setVisibility(View.VISIBLE);
	}

	public static class ViewHolder {

		public TextView typeTextview;
		public TextView title;
		private TextView results;
		private ImageView resultImg;
		public ImageView typeImg;
	}
}
