/*
 * Shows questions as rows with their content text, one of two score images split at 50, and a text
 * colour chosen from the question's URL and selection state. Data comes only through setData,
 * which ignores null and triggers a refresh, so getCount stays zero until a list arrives.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.bean.Question;

import java.util.ArrayList;

public class CommentAdapter extends ZalriNoAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Question> mItemList;
	/**
	 * A single holder field is shared and reassigned on every getView call. It only ever points at
	 * the row currently being bound.
	 */
	private Holder mHolder;

	public CommentAdapter(Context context) {
		this.mContext = context;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Null is ignored, so the previous list and its rows stay in place.
	 */
	public void setData(ArrayList<Question> questions) {
		if (questions != null) {
			this.mItemList = questions;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mItemList == null ? 0 : mItemList.size();
	}

	@Override
	public Object getItem(int position) {
		return mItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			mHolder = new Holder();
			convertView = mInflater.inflate(
					R.layout.comment_adpter_item_layout, null);
			mHolder.content = (TextView) convertView.findViewById(R.id.tvContent);
			mHolder.scoreImg = (ImageView) convertView
					.findViewById(R.id.scoreImg);
			convertView.setTag(mHolder);
		} else {
			mHolder = (Holder) convertView.getTag();
		}

		// A null entry leaves the recycled row's content and colours unchanged.
		if (mItemList.get(position) != null) {
			mHolder.content.setText(""
					+ mItemList.get(position).getQuestionContent());
			// A score of 50 uses img_score_two, while 49 uses img_score_one.
			if (mItemList.get(position).getScore() >= 50) {
				mHolder.scoreImg.setBackgroundResource(R.drawable.img_score_two);
			} else {
				mHolder.scoreImg.setBackgroundResource(R.drawable.img_score_one);
			}
			// A question with an empty URL is always grey (_B3B3B3), whatever its selection. With
			// a URL, it is _2D8FE7 when selected and _626262 otherwise.
			if (isEmpty((mItemList.get(position).getUrl()))) {
				mHolder.content.setTextColor(mContext.getResources().getColor(
						R.color._B3B3B3));
			} else {
				if (mItemList.get(position).isSelect()) {
					mHolder.content.setTextColor(mContext.getResources()
							.getColor(R.color._2D8FE7));
				} else {
					mHolder.content.setTextColor(mContext.getResources().getColor(R.color._626262));
				}
			}
		}

		return convertView;
	}

	private static class Holder {
		TextView content;
		ImageView scoreImg;
	}

}
