/*
 * Drives an on-screen keyboard grid whose keys come from the QuestionTypes lists. The set of keys
 * is chosen by a tag: "小写", "字母", "大写", "符号" or "固定大写". initKeyBoardListDate rebuilds the key
 * list, records the tag in mTag and hands the list to setList. getView then colours each key and
 * routes taps: layout keys rebuild the list, while input, delete and confirm keys call the
 * KeyBordOnClikListener. The type string can disable all taps, and isTisSave changes the colour of
 * the "保存" key.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.bean.M3_KeyBoardBean;
import com.zalrino.sunnytask.bean.QuestionTypes;
import com.zalrino.sunnytask.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class EnglishKeyBoardAdapter extends S_ListItemAdapter<M3_KeyBoardBean> {

	/**
	 * Scratch reference, reassigned for every key built in initKeyBoardListDate.
	 */
	private M3_KeyBoardBean bean;
	private List<M3_KeyBoardBean> keyBoardList = null;
	KeyBordOnClikListener keyBordOnClikListener = null;
	/**
	 * False at construction, so the first layout is built with it false; setTisSave changes it
	 * later.
	 */
	boolean isTisSave;
	String type;

	public EnglishKeyBoardAdapter(Context context, String type, KeyBordOnClikListener keyBordOnClikListener) {
		super(context);
		this.type = type;
		this.keyBordOnClikListener = keyBordOnClikListener;
		// The keyboard starts on the lowercase layout.
		initKeyBoardListDate("小写", isTisSave);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		KeyBoardHolder keyBoardHolder = null;
		if (convertView == null) {
			keyBoardHolder = new KeyBoardHolder();
			
			convertView = View.inflate(context, R.layout.s_m3_keyboard_item, null);
			keyBoardHolder.keyboard_tv = (TextView) convertView.findViewById(R.id.keyboard_tv);
			keyBoardHolder.keyboard_ll = (LinearLayout) convertView.findViewById(R.id.keyboard_ll);
			keyBoardHolder.keyboard_ll_iv = (LinearLayout) convertView.findViewById(R.id.keyboard_ll_iv);
			keyBoardHolder.keyboard_iv = (ImageView) convertView.findViewById(R.id.keyboard_iv);
			convertView.setTag(keyBoardHolder);
		} else {
			keyBoardHolder = (KeyBoardHolder) convertView.getTag();
		}

		// This local bean hides the field and is captured by the click listener below, so each key
		// acts on its own entry.
		final M3_KeyBoardBean bean = myList.get(position);
		keyBoardHolder.keyboard_tv.setText(bean.getName());
		// The background is reset to green on each bind before the overrides below. A key with an
		// empty name gets no background, so it shows as a blank cell.
		keyBoardHolder.keyboard_ll.setBackgroundResource(R.drawable.s_m3_bg_green);
		if (StringUtils.isEmpty(bean.getName())) {
			keyBoardHolder.keyboard_ll.setBackground(null);
		}

		// Layout, delete and confirm keys are orange.
		if (bean.getName().equals("delete") || bean.getName().equals("符号")
				|| bean.getName().equals("字母") || bean.getName().equals("小写")
				|| bean.getName().equals("大写") || bean.getName().equals("确定")) {
			keyBoardHolder.keyboard_ll.setBackgroundResource(R.drawable.s_m3_bg_orange);
		}
		
		// The "保存" key is orange by default and red when isTisSave is set.
		if (bean.getName().equals("保存") && !isTisSave) {
			keyBoardHolder.keyboard_ll.setBackgroundResource(R.drawable.s_m3_bg_orange);
		}else if (bean.getName().equals("保存") && isTisSave) {
			keyBoardHolder.keyboard_ll.setBackgroundResource(R.drawable.s_m3_bg_red);
		}

		// The "delete" key shows an icon instead of its text; every other key shows its text.
		if (bean.getName().equals("delete")) {
			keyBoardHolder.keyboard_tv.setVisibility(View.GONE);
			keyBoardHolder.keyboard_ll_iv.setVisibility(View.VISIBLE);
			keyBoardHolder.keyboard_iv.setBackgroundResource(R.drawable.s_keyboard_delete);
		} else {
			keyBoardHolder.keyboard_tv.setVisibility(View.VISIBLE);
			keyBoardHolder.keyboard_ll_iv.setVisibility(View.GONE);
		}

		// A new listener is attached on each bind so a recycled view acts for its current key.
		keyBoardHolder.keyboard_ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// For type "StuDetails" or "TeaDetail", every tap is ignored.
				if ("StuDetails".equals(type) || "TeaDetail".equals(type)) {
				} else {
					if (bean.getName().equals("符号")) {
						// While mTag is "固定大写", "符号" and "小写" do nothing, but "大写" and "字母" still
						// rebuild. For example, tapping "大写" switches to normal capitals, and
						// after that the other layout keys work again.
						if (!"固定大写".equals(mTag)) {
							initKeyBoardListDate("符号", isTisSave);
						}
					} else if (bean.getName().equals("字母")) {
						initKeyBoardListDate("字母", isTisSave);
					} else if (bean.getName().equals("delete") && !"hightWrongLook".equals(type)) {
						keyBordOnClikListener.delete();
					} else if (bean.getName().equals("小写")) {
						if (!"固定大写".equals(mTag)) {
							initKeyBoardListDate("小写", isTisSave);
						}
					} else if (bean.getName().equals("大写")) {
						initKeyBoardListDate("大写", isTisSave);
					} else if (bean.getName().equals("空格")) {
						// The space key sends a single space. "保存" and "确定" both call sure, and
						// any other key sends its own name to add.
						keyBordOnClikListener.add(" ", v);
					} else if (bean.getName().equals("保存")) {
						keyBordOnClikListener.sure();
					} else if (bean.getName().equals("确定")) {
						keyBordOnClikListener.sure();
					} else {
						keyBordOnClikListener.add(bean.getName(), v);
					}
				}
			}

		});
		return convertView;
	}

	private String mTag;

	/**
	 * Always builds a new list. "字母" maps to the lowercase keys, while "固定大写" uses the same
	 * capital keys as "大写" but leaves mTag locking the layout. An unrecognised tag produces an
	 * empty keyboard.
	 */
	public void initKeyBoardListDate(String tag, boolean isTisSave) {
		this.mTag = tag;
		keyBoardList = new ArrayList<M3_KeyBoardBean>();
		if (tag.equals("符号")) {
			for (int i = 0; i < QuestionTypes.KBSymbolArrayList.size(); i++) {
				bean = new M3_KeyBoardBean();
				bean.setName(QuestionTypes.KBSymbolArrayList.get(i));
				bean.setType("0");
				keyBoardList.add(bean);
			}

		} else if (tag.equals("大写")) {
			for (int i = 0; i < QuestionTypes.KBCapitalData.size(); i++) {
				bean = new M3_KeyBoardBean();
				bean.setName(QuestionTypes.KBCapitalData.get(i));
				bean.setType("0");
				keyBoardList.add(bean);
			}
		} else if (tag.equals("小写") || tag.equals("字母")) {
			for (int i = 0; i < QuestionTypes.KBLowlerArrayList.size(); i++) {
				bean = new M3_KeyBoardBean();
				bean.setName(QuestionTypes.KBLowlerArrayList.get(i));
				bean.setType("0");
				keyBoardList.add(bean);
			}
		} else if (tag.equals("固定大写")) {
			for (int i = 0; i < QuestionTypes.KBCapitalData.size(); i++) {
				bean = new M3_KeyBoardBean();
				bean.setName(QuestionTypes.KBCapitalData.get(i));
				bean.setType("0");
				keyBoardList.add(bean);
			}
		}
		setList(keyBoardList);
	}

	class KeyBoardHolder {
		private TextView keyboard_tv;
		private LinearLayout keyboard_ll;
		private LinearLayout keyboard_ll_iv;
		private ImageView keyboard_iv;
	}

	public interface KeyBordOnClikListener {
		/**
		 * 键盘点击输入
		 * 
		 * @param s
		 */
		void add(String s, View v);

		/**
		 * 键盘删除按钮点击事件
		 */
		void delete();
		
		/**
		 * 键盘确定按钮点击事件
		 */
		void sure();
	}

	/**
	 * Refreshes the grid so the "保存" key is recoloured straight away.
	 */
	public void setTisSave(boolean isTisSave) {
		this.isTisSave = isTisSave;
		notifyDataSetChanged();
	}
}
