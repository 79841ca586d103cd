/*
 * Connects a RadioGroup to fragments shown in one container view, where the group's i-th child
 * selects fragments.get(i). The constructor adds fragment num, checks button num and only then
 * starts listening. Each later check hides the current fragment and shows the chosen one, adding
 * it the first time. Fragments are hidden rather than removed, so each keeps its views and state.
 */
package com.zalrino.sunnytask.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import java.util.List;

/**
 * 底部单选按钮切换页面：第 i 个按钮显示第 i 个 Fragment，其余隐藏
 */
public class FragmentTabAdapter implements RadioGroup.OnCheckedChangeListener {
	private FragmentActivity activity;
	private List<Fragment> fragments;
	private int contentId;
	private int current;

	public FragmentTabAdapter(FragmentActivity activity, List<Fragment> fragments, int contentId, RadioGroup rgs, int num) {
		this.activity = activity;
		this.fragments = fragments;
		this.contentId = contentId;
		current = num;
		activity.getSupportFragmentManager().beginTransaction().add(contentId, fragments.get(num)).commit();
		// Checking before setting the listener stops this first selection from starting a second
		// transaction.
		rgs.check(rgs.getChildAt(num).getId());
		rgs.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int index = group.indexOfChild(group.findViewById(checkedId));
		// index is -1 when checkedId is not a direct child of the group; reselecting the current
		// tab does nothing.
		if (index < 0 || index == current) {
			return;
		}
		Fragment fragment = fragments.get(index);
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction().hide(fragments.get(current));
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(contentId, fragment);
		}
		ft.commit();
		// Updated only after commit, because the next change must hide the fragment shown now.
		current = index;
	}
}
