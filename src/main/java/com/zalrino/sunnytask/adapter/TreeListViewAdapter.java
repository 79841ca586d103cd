/*
 * Shows a two-level tree of units and their questions in a ListView. The constructor flattens
 * every unit, each followed by its questions, into mAllNodes. filterVisibleNodes copies into
 * mNodes each node that has no parent or whose parent is expanded, and every list position refers
 * to mNodes. Clicking a level-0 node toggles it and rebuilds mNodes; clicking any other node goes
 * to the OnTreeNodeClickListener. Subclasses draw rows in getConvertView.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zalrino.sunnytask.bean.QuestionInfo;
import com.zalrino.sunnytask.bean.UnitInfoBean;
import com.zalrino.sunnytask.widgets.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * 可展开的两层目录（单元 UnitInfoBean 和它的题目）：点单元展开或收起，点题目交给 OnTreeNodeClickListener
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	/**
	 * Every node in display order; filled only by the constructor.
	 */
	private final List<Node> mAllNodes = new ArrayList<Node>();
	/**
	 * The visible subset of mAllNodes, rebuilt after each toggle; positions passed to getView and
	 * the click listener index into it.
	 */
	private final List<Node> mNodes = new ArrayList<Node>();
	private OnTreeNodeClickListener onTreeNodeClickListener;

	public interface OnTreeNodeClickListener {
		void onClick(Node node, int position);
	}

	/** defaultExpandLevel 大于 0 时单元一开始就展开 */
	public TreeListViewAdapter(ListView tree, Context context, List<T> datas, int defaultExpandLevel, String editionID) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		for (T data : datas) {
			// Each item is cast to UnitInfoBean, so T must be UnitInfoBean or the constructor
			// throws ClassCastException.
			Node unit = new Node((UnitInfoBean) data);
			unit.setExpand(defaultExpandLevel > 0);
			mAllNodes.add(unit);
			// A unit with a null question list becomes a node with no children.
			if (unit.getUnitInfoBean().getQuestionList() != null) {
				for (QuestionInfo question : unit.getUnitInfoBean().getQuestionList()) {
					mAllNodes.add(new Node(question, unit));
				}
			}
		}
		filterVisibleNodes();
		tree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Node node = mNodes.get(position);
				if (node.getLevel() == 0) {
					node.setExpand(!node.isExpand());
					filterVisibleNodes();
					// The list is refiltered before notifyDataSetChanged so the ListView reads the
					// new count and rows.
					notifyDataSetChanged();
				} else if (onTreeNodeClickListener != null) {
					onTreeNodeClickListener.onClick(node, position);
				}
			}
		});
	}

	private void filterVisibleNodes() {
		mNodes.clear();
		for (Node node : mAllNodes) {
			// Example: unit A expanded with two questions and unit B collapsed with three gives
			// mNodes A, q1, q2, B, that is 4 rows.
			if (node.getParent() == null || node.getParent().isExpand()) {
				mNodes.add(node);
			}
		}
	}

	public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
		this.onTreeNodeClickListener = onTreeNodeClickListener;
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		// The node's id is passed as converViewTag for the subclass to use.
		return getConvertView(node, position, convertView, parent, node.getId());
	}

	public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent, String converViewTag);
}
