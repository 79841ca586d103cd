/*
 * Renders a tree list where level-0 nodes are unit headers and level-1 nodes are question rows.
 * Level-2 nodes get their inflated or recycled view back without any binding. Inflation is
 * delegated to the inherited mInflater, and each fresh view is recorded in convertViews under the
 * caller's tag. Each header bind refreshes its entry in unitNodes. The header background depends
 * on the book name given at construction, and tapping a question opens TaskDetailActivity with
 * that question's ID.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.activity.TaskDetailActivity;
import com.zalrino.sunnytask.widgets.Node;

import java.util.HashMap;
import java.util.List;

public class EcriseAdapter<T> extends TreeListViewAdapter<T> {

	private class ViewHolder {
		TextView tilename, numText;
		ImageView expandIco, icoSeclect;
		TextView questionName;
		TextView questionTimes;
		RelativeLayout itemLayout;

	}

	private Context context;
	private String bookNameString;

	/**
	 * Tree, data, default expand level and edition ID go to the superclass constructor, whose
	 * checked exceptions are passed on to the caller.
	 */
	public EcriseAdapter(String bookName, ListView tree, Context context,
			List<T> datas, int defaultExpandLevel, Handler handler,
			String editionID) throws IllegalArgumentException,
			IllegalAccessException {
		super(tree, context, datas, defaultExpandLevel, editionID);
		this.context = context;
		this.bookNameString = bookName;
	}

	/**
	 * Sends both a data-changed and an invalidated notification to attached views.
	 */
	public void updateList() {
		notifyDataSetChanged();
		notifyDataSetInvalidated();
	}

	/**
	 * convertViews only holds freshly inflated views, keyed by converViewTag. unitNodes maps a unit ID
	 * to its level-0 node and is refreshed each time that header binds.
	 */
	HashMap<String, View> convertViews = new HashMap<String, View>();
	HashMap<String, Node> unitNodes = new HashMap<String, Node>();

	@Override
	public View getConvertView(final Node node, int position, View convertView,
			ViewGroup parent, String converViewTag) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item, parent, false);
			holder = new ViewHolder();
			holder.expandIco = (ImageView) convertView
					.findViewById(R.id.id_item_icon);
			holder.tilename = (TextView) convertView
					.findViewById(R.id.title_name);
			holder.numText = (TextView) convertView
					.findViewById(R.id.num_selected);
			holder.icoSeclect = (ImageView) convertView
					.findViewById(R.id.ico_seclect);
			holder.questionName = (TextView) convertView
					.findViewById(R.id.question_name);
			holder.questionTimes = (TextView) convertView
					.findViewById(R.id.question_times);
			holder.itemLayout = (RelativeLayout) convertView
					.findViewById(R.id.item);
			convertView.setTag(holder);
			convertViews.put(converViewTag, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The position tag is set before the level checks, so rows at every level carry it.
		holder.questionTimes.setTag(position);
		// Level-2 nodes return here before any of their fields are bound.
		if (node.getLevel() == 2) {
			return convertView;
		}

		holder.expandIco.setVisibility(View.VISIBLE);
		holder.expandIco.setImageResource(node.getIcon());
		// After the two rounds of visibility changes, a question row shows the select icon and
		// question name, and hides the title, count and times. The name is overwritten by the
		// question title, so getQuestionInfo must be non-null.
		if (node.getLevel() == 1) {
			holder.itemLayout.setBackgroundResource(R.drawable.bg_lv_item_selector);

			holder.icoSeclect.setVisibility(View.INVISIBLE);
			holder.questionName.setVisibility(View.INVISIBLE);
			holder.questionTimes.setVisibility(View.INVISIBLE);
			holder.tilename.setVisibility(View.VISIBLE);
			holder.tilename.setTextColor(Color.GRAY);
			holder.tilename.setText(node.getName());
			holder.numText.setVisibility(View.INVISIBLE);

			holder.icoSeclect.setVisibility(View.VISIBLE);
			holder.numText.setVisibility(View.INVISIBLE);
			holder.questionName.setVisibility(View.VISIBLE);
			holder.tilename.setVisibility(View.INVISIBLE);

			holder.questionName.setText(node.getName());
			holder.questionName.setText(node.getQuestionInfo()
					.getQuestionTitle());
			// Each level-1 bind installs a fresh tree-click listener on the adapter. The listener
			// reads the clicked node's question ID and sends it as "id", with "type" set to
			// "GetQuestionInfo".
			setOnTreeNodeClickListener(new OnTreeNodeClickListener() {
				@Override
				public void onClick(Node node, int position) {
					Intent i = new Intent(mContext, TaskDetailActivity.class);
					i.putExtra("id", node.getQuestionInfo().getQuestionID());
					i.putExtra("type", "GetQuestionInfo");
					Log.i("id", node.getQuestionInfo().getQuestionID());
					context.startActivity(i);
				}
			});
			return convertView;
		} else if (node.getLevel() == 0) {
			// The header's node replaces any earlier entry for the same unit ID.
			unitNodes.put(node.getUnitInfoBean().getUnitId(), node);

			// Only these two book names set a background here; for any other name, this code
			// leaves the background as it was.
			if (bookNameString.equals("活动手册")) {
				holder.itemLayout.setBackgroundResource(R.color.s_green_94d125);
			} else if (bookNameString.equals("评价手册")) {
				holder.itemLayout.setBackgroundResource(R.color.s_yellow_94d125);
			}

			holder.icoSeclect.setVisibility(View.INVISIBLE);
			holder.questionName.setVisibility(View.INVISIBLE);
			holder.questionTimes.setVisibility(View.INVISIBLE);
			holder.tilename.setVisibility(View.VISIBLE);
			holder.tilename.setTextColor(Color.WHITE);
			holder.tilename.setText(node.getUnitInfoBean().getUnitName());
			// A count of 3 shows "已选3题", while a count of zero hides the text.
			if (node.getUnitInfoBean().getNumSelected() == 0) {
				holder.numText.setVisibility(View.INVISIBLE);
			} else {
				holder.numText.setVisibility(View.VISIBLE);
				holder.numText.setText("已选" + node.getUnitInfoBean().getNumSelected() + "题");
			}
		}

		return convertView;

	}
}
