/*
 * A tree node that holds either a unit bean (when it has no parent) or a question bean with a
 * parent. Level, id, name and icon are read from whichever bean the constructor set, and the
 * caller toggles the expand flag.
 */
package com.zalrino.sunnytask.widgets;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.bean.QuestionInfo;
import com.zalrino.sunnytask.bean.UnitInfoBean;

/**
 * 练习目录树的一个节点：单元（第 0 层）或单元下的题目（第 1 层）
 */
public class Node {
	private UnitInfoBean unitInfoBean;
	private QuestionInfo questionInfo;
	private Node parent;
	private boolean expand;

	public Node(UnitInfoBean unitInfoBean) {
		this.unitInfoBean = unitInfoBean;
	}

	public Node(QuestionInfo questionInfo, Node parent) {
		this.questionInfo = questionInfo;
		this.parent = parent;
	}

	/**
	 * Recursive: a unit is level 0 and each question under it is level 1.
	 */
	public int getLevel() {
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public String getId() {
		// Only the bean set by the constructor is read, because the parent test picks which one.
		return parent == null ? unitInfoBean.getUnitId() : questionInfo.getQuestionID();
	}

	public String getName() {
		return parent == null ? unitInfoBean.getUnitName() : questionInfo.getQuestionTitle();
	}

	/** 单元显示展开或收起的图标，题目没有图标 */
	public int getIcon() {
		// Questions return 0, meaning no drawable; units switch drawable with the expand flag.
		return parent != null ? 0 : expand ? R.drawable.tree_ex : R.drawable.tree_ec;
	}

	public Node getParent() {
		return parent;
	}

	public boolean isExpand() {
		return expand;
	}

	public void setExpand(boolean expand) {
		this.expand = expand;
	}

	public UnitInfoBean getUnitInfoBean() {
		return unitInfoBean;
	}

	public QuestionInfo getQuestionInfo() {
		return questionInfo;
	}
}
