/*
 * Shows each title as one row of the platform's simple_list_item_1 layout, a single TextView.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * 个人中心的菜单行，每行一个标题
 */
public class PersonalCenterAdapter extends ArrayAdapter<String> {

	public PersonalCenterAdapter(Context context, List<String> titles) {
		super(context, android.R.layout.simple_list_item_1, titles);
	}
}
