/*
 * Fills the math keyboard grid with 24 fixed keys and routes each tap to the KeyBordOnClikListener
 * given at construction. "delete" calls delete, "确定" calls sure, and every other key calls add
 * with its text and the tapped view.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;

import java.util.Arrays;

/**
 * 数学答题键盘：数字、符号、删除与确定
 */
public class MathKeyBoardAdapter extends S_ListItemAdapter<String> {
	private final KeyBordOnClikListener keyBordOnClikListener;

	public MathKeyBoardAdapter(Context context, String type, KeyBordOnClikListener keyBordOnClikListener) {
		super(context);
		this.keyBordOnClikListener = keyBordOnClikListener;
		// List order is grid order. "delete" and "确定" are matched by their text in getView, so
		// renaming either here means changing it there too.
		setList(Arrays.asList("1", "2", "3", "4", "5", "6", "7", "8", "9", "0", ".", "delete",
				"+", "-", "×", "÷", "/", "=", ">", "<", "(", ")", "%", "确定"));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.s_m3_keyboard_item, null);
		}
		final String key = myList.get(position);
		// The delete key shows an icon in place of its text, so both views switch visibility on
		// every call.
		boolean isDelete = key.equals("delete");
		((TextView) convertView.findViewById(R.id.keyboard_tv)).setText(key);
		convertView.findViewById(R.id.keyboard_tv).setVisibility(isDelete ? View.GONE : View.VISIBLE);
		convertView.findViewById(R.id.keyboard_ll_iv).setVisibility(isDelete ? View.VISIBLE : View.GONE);
		((ImageView) convertView.findViewById(R.id.keyboard_iv)).setBackgroundResource(R.drawable.s_keyboard_delete);
		LinearLayout keyboard_ll = (LinearLayout) convertView.findViewById(R.id.keyboard_ll);
		// Orange marks the two action keys and green the input keys; set every time because grid
		// cells are recycled.
		keyboard_ll.setBackgroundResource(isDelete || key.equals("确定") ? R.drawable.s_m3_bg_orange : R.drawable.s_m3_bg_green);
		// A new listener on each call binds the recycled cell to its current key, captured as the
		// final key.
		keyboard_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (key.equals("delete")) {
					keyBordOnClikListener.delete();
				} else if (key.equals("确定")) {
					keyBordOnClikListener.sure();
				} else {
					keyBordOnClikListener.add(key, v);
				}
			}
		});
		return convertView;
	}

	public interface KeyBordOnClikListener {
		/** 输入一个键 */
		void add(String s, View v);

		/** 删除最后一个字符 */
		void delete();

		/** 确定 */
		void sure();
	}
}
