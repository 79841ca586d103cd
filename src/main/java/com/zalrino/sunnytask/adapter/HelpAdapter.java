/*
 * Lists help question strings and opens AnswerActivity with the tapped row's index under "item".
 * Launches are limited to one per 1500 ms through the exitTime field shared by all rows. The
 * NEW_TASK flag allows the launch from a context that is not an Activity.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.activity.AnswerActivity;

import java.util.ArrayList;
import java.util.List;

public class HelpAdapter extends BaseAdapter {

	/**
	 * Shared by all rows, so a tap on any row blocks taps on every other row for the next 1500 ms.
	 */
	long exitTime = 0; // 连续点击时
	private Context mcontext;
	private LayoutInflater inflater;
	private List<String> mhelp_list = new ArrayList<String>();
	private GridHolder holder;

	public HelpAdapter(Context context, List<String> help_list) {
		mcontext = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mhelp_list = help_list;
	}

	@Override
	public int getCount() {
		// The constructor stores the given list as is, so it must not be null.
		return mhelp_list.size();
	}

	@Override
	public Object getItem(int position) {
		return mhelp_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {

			convertView = inflater.inflate(R.layout.s_item_help, null);

			holder = new GridHolder();
			holder.ask_tv = (TextView) convertView.findViewById(R.id.ask_tv);
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		holder.ask_tv.setText(mhelp_list.get(position));
		// The listener is replaced on each bind so a recycled view opens the answer for its
		// current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Example: a tap at time t launches, a second tap at t+1000 is ignored, and one at
				// t+1600 launches again.
				if ((System.currentTimeMillis() - exitTime) > 1500) {
					exitTime = System.currentTimeMillis();
					Intent intent = new Intent(mcontext, AnswerActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("item", position);
					mcontext.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	private class GridHolder {
		TextView ask_tv;
	}

}
