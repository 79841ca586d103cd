/*
 * Asks the user to confirm a message passed in as text and announces the confirmation over the
 * event bus. showDialog stores the message in chooseInfo before initView copies it into tvContent,
 * so those two steps must stay in that order. The confirm button dismisses the dialog and posts
 * event 1000, while cancel only dismisses.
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
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.bean.EventMessage;
import com.zalrino.sunnytask.utils.EventBusUtils;
import com.zalrino.sunnytask.utils.ScreenUtil;

public class SureDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private TextView tvSure;
    private TextView tvCancle;
    private TextView tvContent;
    private String chooseInfo;
    public SureDialog(Context context){
        super(context, R.style.ActionSheetDialogStyle);
        this.context = context;
    }
    public void showDialog(int type, int item, String info) {
        // Casting the context means this dialog must be built with an Activity, or showDialog
        // throws ClassCastException.
        ScreenUtil.init((Activity) context);
        View view = View.inflate(context, R.layout.sure_layout, null);
        int width = ScreenUtil.screenWidth * 88 / 100;
        // Integer math multiplies first: a 1080 x 1920 screen yields 950 x 768.
        int height = ScreenUtil.screenHeight * 40 / 100;
        chooseInfo = info;
        setContentView(view, new ViewGroup.LayoutParams(width, height));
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
        // A null info leaves the TextView empty.
        tvContent.setText(chooseInfo);
        tvCancle = (TextView) findViewById(R.id.tvCancle);
        tvCancle.setOnClickListener(this);
        tvSure = (TextView) findViewById(R.id.tvSure);
        tvSure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvCancle:
                dismiss();
                break;
            case R.id.tvSure:
                // The dialog is dismissed before posting, so a handler of event 1000 runs while
                // this dialog is already closing; the payload is the fixed text "EventData".
                dismiss();
                EventBusUtils.post(new EventMessage<String>(1000,"EventData"));
                break;
        }
    }
}
