/*
 * Shows a full-width sheet along the bottom of the screen with three share targets and a cancel
 * button. showDialog sets the content view, then initView binds the weixin, weixinQuan and
 * QQLayout rows and tvCancle to onClick, and windowDeploy pins the window to the bottom edge.
 * Choosing a target dismisses the sheet and posts an event whose code, 1010, 1011 or 1012, tells
 * which target was chosen, with an empty payload; cancel only dismisses.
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
import android.widget.TextView;

import com.king.percent.support.PercentLinearLayout;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.bean.EventMessage;
import com.zalrino.sunnytask.utils.EventBusUtils;
import com.zalrino.sunnytask.utils.ScreenUtil;

public class WeiXinShareDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView tvCancle;
    private PercentLinearLayout weixLayout;
    private PercentLinearLayout weixQuanLayout;
    private PercentLinearLayout QQLayout;

    public WeiXinShareDialog(Context context) {
        super(context, R.style.MyDialog);
        this.context = context;
    }

    public void showDialog(int type, int item) {
        // Requires an Activity context; any other context throws ClassCastException at this cast.
        ScreenUtil.init((Activity) context);
        View view = View.inflate(context, R.layout.share_weixin_layout, null);
        int width = ScreenUtil.screenWidth;
        // Width is the full screen width and height is 30 percent of screen height, for example
        // 576 on a screen 1920 high.
        int height = ScreenUtil.screenHeight * 3 / 10;
        setContentView(view, new ViewGroup.LayoutParams(width, height));
        initView(type);
        windowDeploy(0, 0);
        setCanceledOnTouchOutside(true);
        show();
    }

    public void windowDeploy(int x, int y) {
        Window window = getWindow(); // 得到对话框的窗口．
        window.setWindowAnimations(R.style.ActionSheetDialogStyle); // 设置窗口弹出动画
        window.setBackgroundDrawableResource(R.color.vifrification); // 设置对话框背景
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = x; // 设置窗口位置的ｘ坐标
        wl.y = y; // 设置窗口位置的y坐标
        // With bottom gravity, y is a distance up from the bottom edge, so the 0 passed by
        // showDialog keeps the sheet flush against it.
        wl.gravity = Gravity.BOTTOM;
        window.setAttributes(wl);
    }

    @SuppressLint("CutPasteId")
    public void initView(int item) {
        tvCancle = (TextView) findViewById(R.id.tvCancle);
        tvCancle.setOnClickListener(this);
        weixLayout = (PercentLinearLayout) findViewById(R.id.weixin);
        weixLayout.setOnClickListener(this);
        weixQuanLayout = (PercentLinearLayout) findViewById(R.id.weixinQuan);
        weixQuanLayout.setOnClickListener(this);
        QQLayout = (PercentLinearLayout) findViewById(R.id.QQLayout);
        QQLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancle:
                dismiss();
                break;
            case R.id.weixin:
                // Each branch dismisses before posting, so the handler runs after the sheet has
                // begun closing; clicks on ids that match no case are ignored.
                dismiss();
                EventBusUtils.post(new EventMessage<String>(1010, ""));
                break;
            case R.id.weixinQuan:
                dismiss();
                EventBusUtils.post(new EventMessage<String>(1011, ""));
                break;
            case R.id.QQLayout:
                dismiss();
                EventBusUtils.post(new EventMessage<String>(1012, ""));
                break;
        }
    }
}
