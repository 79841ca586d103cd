/*
 * Shows a centered dialog built from dialog_task_layout that closes when its imgScore image is
 * tapped or when the user touches outside it. showDialog sizes the window from the screen,
 * initView wires the image tap to dismiss, and windowDeploy sets the animation, the background and
 * centered gravity.
 */
package com.zalrino.sunytask.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.utils.ScreenUtil;

public class TaskDialog extends Dialog {
    private Context context;
    private TextView tvContent;
    private ImageView imgScore;

    public TaskDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    public void showDialog(int type, int item) {
        ScreenUtil.init((Activity) context);
        View view = View.inflate(context, R.layout.dialog_task_layout, null);
        int width = ScreenUtil.screenWidth * 85 / 100;
        // Width and height use integer math with the multiply first: a 1080 x 1920 screen gives
        // 918 x 1440.
        int height = ScreenUtil.screenHeight * 75 / 100;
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
        // Centering makes x and y offsets from the screen center, so the 0, 0 passed by showDialog
        // leaves the window exactly centered.
        wl.gravity = Gravity.CENTER;
        window.setAttributes(wl);
    }

    @SuppressLint("CutPasteId")
    public void initView(int item) {
        imgScore = (ImageView) findViewById(R.id.imgScore);
        imgScore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
