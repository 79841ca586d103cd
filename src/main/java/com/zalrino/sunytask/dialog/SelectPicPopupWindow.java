/*
 * Shows a full-width, focusable bottom menu whose buttons each dismiss it and then report the
 * choice to the caller's Handler as an empty message; cancel only dismisses.
 */
package com.zalrino.sunytask.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.king.stsunnytaskstu.R;

/**
 * Bottom menu for a video answer: record one (sends the handler 1008), pick one from the gallery
 * (1007), or cancel.
 */
public class SelectPicPopupWindow extends PopupWindow implements View.OnClickListener {
    private final Handler handler;

    public SelectPicPopupWindow(Activity context, Handler handler) {
        super(View.inflate(context, R.layout.popup_select_video, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.handler = handler;
        // Gives the popup a transparent background drawable, so only the inflated layout is drawn.
        setBackgroundDrawable(new ColorDrawable(0));
        getContentView().findViewById(R.id.btn_record_video).setOnClickListener(this);
        getContentView().findViewById(R.id.btn_pick_video).setOnClickListener(this);
        getContentView().findViewById(R.id.btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissing comes before the message for every button, cancel included, so the menu is
        // already closed when the handler acts; the handler must not be null.
        dismiss();
        if (v.getId() == R.id.btn_record_video) {
            handler.sendEmptyMessage(1008);
        } else if (v.getId() == R.id.btn_pick_video) {
            handler.sendEmptyMessage(1007);
        }
    }
}
