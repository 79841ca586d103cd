/*
 * Shows a score as text and picks one of four badge images from it. The constructor stores the
 * score, showDialog sizes and shows the window, and initView, which showDialog runs after
 * setContentView, fills in the text and the image.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.utils.ScreenUtil;

public class ScoreDialog extends Dialog {
    private Context context;
    private TextView tvContent;
    private ImageView imgScore;
    private int score;

    public ScoreDialog(Context context, int score) {
        super(context, R.style.MyDialog);
        this.context = context;
        this.score = score;
    }

    /**
     * Updates only the text, and works only after showDialog has run, since tvContent is assigned
     * in initView and is null before that.
     */
    public void setScore(int score) {
        tvContent.setText("" + score);
    }

    public void showDialog(int type, int item) {
        ScreenUtil.init((Activity) context);
        View view = View.inflate(context, R.layout.dialog_score_layout, null);
        int width = ScreenUtil.screenWidth * 851 / 1000;
        // Height is also taken from screen width, which keeps the box at a fixed ratio: a
        // 1080-wide screen gives 919 x 786.
        int height = ScreenUtil.screenWidth * 728 / 1000;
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
        tvContent = (TextView) findViewById(R.id.textView_title);
        tvContent.setText("" + score);
        imgScore = (ImageView) findViewById(R.id.imgScore);
        // A score below 50, including a negative one, keeps this first image; 90 and up gets
        // icon_score_four, 70 to 89 icon_score_three, and 50 to 69 icon_score_two.
        int imgID = R.drawable.icon_score_one;
        if (score >= 90) {
            imgID = R.drawable.icon_score_four;
        } else if (score >= 70) {
            imgID = R.drawable.icon_score_three;
        } else if (score >= 50) {
            imgID = R.drawable.icon_score_two;
        }
        imgScore.setImageResource(imgID);
    }
}
