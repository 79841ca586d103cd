/*
 * Draws the options of one choice question as grid cells. Each cell shows a letter from the
 * option's Sort via QuestionUtil.getABCDEFG, then the option's content. Content is an image when a
 * file named by SelectItem exists in the unit's resources, otherwise text rendered by
 * StringUtils.setTextSHFace for the question model. The adapter only reads each option's isSelect
 * for the background, so the caller changes selection flags and refreshes the grid.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.myview.MyGridView;
import com.zalrino.sunnytask.utils.FileUtils;
import com.zalrino.sunnytask.utils.QuestionUtil;
import com.zalrino.sunnytask.utils.StringUtils;

import java.io.File;
import java.util.List;

/**
 * 一道选择小题的选项格子：序号（A、B…）和选项内容；内容是单元资源中的图片时显示图片。所选的选项高亮。
 */
public class QuesType18Adapter extends BaseAdapter {
	private final String questionModel;
	private final Context context;
	private final String unitID;
	private final List<Question.SelectList> selectList;

	public QuesType18Adapter(String questionModel, Context context, String unitID, List<Question.SelectList> selectList,
			String type, MyGridView gridView) {
		this.questionModel = questionModel;
		this.context = context;
		this.unitID = unitID;
		this.selectList = selectList;
	}

	@Override
	public int getCount() {
		return selectList.size();
	}

	@Override
	public Object getItem(int position) {
		return selectList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_homework_type18_select, null);
		}
		Question.SelectList select = selectList.get(position);
		((TextView) convertView.findViewById(R.id.tv_select_abc)).setText(QuestionUtil.getABCDEFG(select.getSort()));
		TextView tv_content = (TextView) convertView.findViewById(R.id.tv_select_content);
		ImageView img_content = (ImageView) convertView.findViewById(R.id.img_select_content);
		// SelectItem doubles as a file name: when FileUtils.getQuesImgFilePath gives an existing
		// file for this unit, the option is a picture.
		File picture = new File(FileUtils.getQuesImgFilePath(unitID, select.getSelectItem()));
		// Both visibilities are set on every call because a recycled cell may have shown the other
		// kind of content.
		img_content.setVisibility(picture.isFile() ? View.VISIBLE : View.GONE);
		tv_content.setVisibility(picture.isFile() ? View.GONE : View.VISIBLE);
		if (picture.isFile()) {
			// Decodes the file from disk each time the cell is drawn.
			img_content.setImageBitmap(BitmapFactory.decodeFile(picture.getPath()));
		} else {
			StringUtils.setTextSHFace(tv_content, select.getSelectItem(), questionModel);
		}
		// Pressed background for the selected option, normal for the rest; set every call for
		// recycled cells.
		convertView.setBackgroundResource(select.isSelect() ? R.drawable.s_select_bg_pressed : R.drawable.s_select_bg_normal);
		return convertView;
	}
}
