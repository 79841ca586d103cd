/*
 * Shows a short prompt with cancel and confirm buttons; confirm dismisses and posts event 1000
 * with the fixed text "EventData", and cancel only dismisses. showDialog and showExitDialog follow
 * the same steps and differ only in height, 25 versus 20 percent of screen height. Each stores the
 * text in chooseInfo before initView copies it into textView_tips. Each also sets the content view
 * before initView, so its findViewById calls can find the buttons.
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

public class ToastDialog extends Dialog implements View.OnClickListener{
    private Context context;
    private TextView tvSure;
    private TextView tvCancle;
    private TextView tvContent;
    private String chooseInfo;
    public ToastDialog(Context context){
        super(context, R.style.MyDialog);
        this.context = context;
    }
    public void showDialog(int type, int item, String info) {
        // A context that is not an Activity makes this cast throw ClassCastException.
        ScreenUtil.init((Activity) context);
        View view = View.inflate(context, R.layout.dialog_toast_layout, null);
        int width = ScreenUtil.screenWidth * 75 / 100;
        // On a 1080 x 1920 screen this gives 810 x 480; the 20 percent in showExitDialog gives
        // 384.
        int height = ScreenUtil.screenHeight * 25 / 100;
        chooseInfo = info;
        setContentView(view, new ViewGroup.LayoutParams(width, height));
        initView(type);
        windowDeploy(0, 0);
        setCanceledOnTouchOutside(true);
        show();
    }


    /**
     * Same steps as showDialog with a shorter window; calling either method again rebuilds the
     * content view and binds the listeners again.
     */
    public void showExitDialog(int type, int item, String info) {
        ScreenUtil.init((Activity) context);
        View view = View.inflate(context, R.layout.dialog_toast_layout, null);
        int width = ScreenUtil.screenWidth * 75 / 100;
        int height = ScreenUtil.screenHeight * 20 / 100;
        chooseInfo = info;
        setContentView(view, new ViewGroup.LayoutParams(width, height));
        initView(type);
        windowDeploy(0, 0);
        setCanceledOnTouchOutside(true);
        show();
    }

    public void windowDeploy(int x, int y) {
        Window window = getWindow(); // 得到对话框的窗口．
        // The entry and exit animations come from the ActionSheetDialogStyle resource.
        window.setWindowAnimations(R.style.ActionSheetDialogStyle); // 设置窗口弹出动画
        window.setBackgroundDrawableResource(R.color.vifrification); // 设置对话框背景
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = x; // 设置窗口位置的ｘ坐标
        wl.y = y; // 设置窗口位置的y坐标
        window.setAttributes(wl);
    }

    @SuppressLint("CutPasteId")
    public void initView(int item) {
        tvContent = (TextView) findViewById(R.id.textView_tips);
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
                // Dismissing first means subscribers to event 1000 see this dialog already
                // closing.
                dismiss();
                EventBusUtils.post(new EventMessage<String>(1000,"EventData"));
                break;
        }
    }
}
