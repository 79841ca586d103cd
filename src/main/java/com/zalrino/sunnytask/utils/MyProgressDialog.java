/*
 * Shows a loading dialog in the CustomProgressDialog style, either with an optional message and a
 * rotating image, or with a separate fixed layout. Only the message constructor binds tv_msg, so
 * setText does nothing on dialogs built by the other constructors or built with an empty message.
 * The first constructor only passes cancel settings to Dialog and sets no content view.
 */
package com.zalrino.sunnytask.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;

/**
 * 自定义进度条对话框
 */
public class MyProgressDialog extends Dialog
{
    /**
     * Stays null unless the message constructor received a non-empty message.
     */
    public TextView tv_msg;

    public Context context;

    public MyProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
        this.context = context;

    }

    /**
     * 作用：设置文本内容
     * @param pro
     */
    public void setText(String pro)
    {
        // The null check makes this a no-op for dialogs that have no message view bound.
        if (tv_msg != null)
        {
            this.tv_msg.setText(pro);
        }
    }

    public MyProgressDialog(Context context, String strProcess)
    {
        super(context, R.style.CustomProgressDialog);
        if (context == null)
        {
            return;
        }
        this.context = context;

        // Inflating against a throwaway LinearLayout with attachToRoot false lets the root's
        // layout params be resolved without attaching the view to that parent.
        View view = LayoutInflater.from(context).inflate(R.layout.load, new LinearLayout(context), false);

        if (!TextUtils.isEmpty(strProcess))
        {
            tv_msg = (TextView)view.findViewById(R.id.tv_msg);
            tv_msg.setText(strProcess);
        }

        ImageView img_loading = (ImageView)view.findViewById(R.id.img_load);

        // The cast requires R.anim.refresh to define a rotate animation. setAnimation ties it to
        // the loading image so it plays while the dialog is shown.
        RotateAnimation rotateAnimation = (RotateAnimation)AnimationUtils.loadAnimation(context, R.anim.refresh);

        img_loading.setAnimation(rotateAnimation);
        setContentView(view);
    }

    public MyProgressDialog(Context context)
    {
        super(context, R.style.CustomProgressDialog);
        this.context = context;

        View view = LayoutInflater.from(context).inflate(R.layout.dialog_load, null);

        setContentView(view);
    }

}
