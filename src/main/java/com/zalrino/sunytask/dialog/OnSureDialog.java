/*
 * Shows a list of Question rows in a dialog, lets the user pick at most one, and posts the pick as
 * an event only when it is confirmed. showListDialog stores the list, builds and sizes the view,
 * then calls initView, which clears every row's selected flag and resets currentIndex. onItemClick
 * then toggles flags on those same Question objects and keeps currentIndex in step with them.
 * onClick reads currentIndex to decide whether a confirm tap posts event 1001 with that index as
 * text and dismisses.
 */
package com.zalrino.sunytask.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.adapter.ShareDataAdapter;
import com.zalrino.sunnytask.bean.EventMessage;
import com.zalrino.sunnytask.bean.Question;
import com.zalrino.sunnytask.utils.EventBusUtils;
import com.zalrino.sunnytask.utils.ScreenUtil;

import java.util.List;

public class OnSureDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context context;
    private TextView tvContent;
    private TextView tvCancle;
    private TextView tvSure;
    private ListView listView;
    private ShareDataAdapter adapter;
    private String chooseInfo;
    /**
     * Index of the chosen row in list, or -1 when no row is chosen; onClick treats -1 as nothing
     * to confirm.
     */
    private int currentIndex = -1;
    private int type;
    private List<Question> list;

    public OnSureDialog(Context context) {
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
    }

    public void showListDialog(int type, int item, List<Question> list) {
        // The context is cast to Activity, so building this dialog with any other Context makes
        // showListDialog throw ClassCastException.
        ScreenUtil.init((Activity) context);
        this.list = list;
        this.type = type;
        View view = View.inflate(context, R.layout.share_dialog_layout, null);
        // Multiplying before dividing keeps integer precision: a 1080 x 1920 screen gives 918 x
        // 864, while 85 / 100 alone would be 0.
        int width = ScreenUtil.screenWidth * 85 / 100;
        int height = ScreenUtil.screenHeight * 45 / 100;
        setContentView(view, new ViewGroup.LayoutParams(width, height));
        // Must follow setContentView, because findViewById searches the content view and would
        // return null before it is set.
        initView(type);
        windowDeploy(0, 0);
        setCanceledOnTouchOutside(true);
        show();
    }

    public void windowDeploy(int x, int y) {
        Window window = getWindow(); // 得到对话框的窗口．
        window.setWindowAnimations(R.style.dialogWindowAnim); // 设置窗口弹出动画
        window.setBackgroundDrawableResource(R.color.vifrification); // 设置对话框背景
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = x; // 设置窗口位置的ｘ坐标
        wl.y = y; // 设置窗口位置的y坐标
        window.setAttributes(wl);
    }

    @SuppressLint("CutPasteId")
    public void initView(int item) {
        tvContent = (TextView) findViewById(R.id.tvContent);
        tvCancle = (TextView) findViewById(R.id.tvCancle);
        tvCancle.setOnClickListener(this);
        tvSure = (TextView) findViewById(R.id.tvSure);
        tvSure.setOnClickListener(this);
        // Clears flags left on the shared Question objects and the last choice so the list opens
        // with nothing selected.
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setSelect(false);
        }
        currentIndex = -1;
        listView = (ListView) findViewById(R.id.listView);
        adapter = new ShareDataAdapter(context, list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        tvSure.setBackgroundResource(R.drawable.shape_btn_pressbg_enable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancle:
                dismiss();
                break;
            case R.id.tvSure:
                // A confirm tap with no row chosen does nothing and leaves the dialog open.
                if (currentIndex != -1) {
                    // The index travels as a string, so row 2 is posted as "2".
                    EventBusUtils.post(new EventMessage<String>(1001, "" + currentIndex));
                    dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the row that is already selected clears it, so a second tap on row 3 sets
        // currentIndex back to -1.
        if (list.get(position).isSelect()) {
            list.get(position).setSelect(false);
            currentIndex = -1;
            tvSure.setEnabled(false);
            tvSure.setBackgroundResource(R.drawable.shape_btn_pressbg_enable);
        } else {
            // Otherwise exactly one row ends up selected: the tapped row is set and every other
            // row is cleared, so moving from row 1 to row 4 clears row 1.
            for (int i = 0; i < list.size(); i++) {
                if (i == position) {
                    list.get(position).setSelect(true);
                } else {
                    list.get(i).setSelect(false);
                }
            }
            tvSure.setBackgroundResource(R.drawable.shape_btn_pressbg);
            currentIndex = position;
            tvSure.setEnabled(true);
        }
        // Hands the changed list back to the adapter so the rows redraw with the new flags.
        adapter.setData(list);
    }
}
