/*
 * Draws a fraction as an image: it inflates a layout with a numerator, a denominator and a
 * dividing line, then styles them from a given TextView. The text is set at 2.5 times that view's
 * text size, and the text and line take its color. The view is then rendered into a bitmap and
 * wrapped as a Drawable. The result is null when context is null or when no bitmap is produced.
 */
package com.zalrino.sunnytask.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;

import java.lang.ref.WeakReference;

public class LayoutToDrawable {

    /**
     * 分数布局的Layout转换到Drawable
     *
     * @param tv        提供字号和颜色的TextView
     * @param context
     * @param sonString 分子
     * @param monString 分母
     * @return 生成的Drawable，context为空时返回null
     */
    public static Drawable setFenshuLayoutToDrawable(TextView tv, Context context, String sonString, String
            monString) {
        Drawable draw = null;
        if (context == null) {
            return draw;
        }

        LayoutInflater minflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout Lin = new LinearLayout(context);
        View view = minflater.inflate(R.layout.layout_shufen, Lin, false);
        // getTextSize is in pixels, so a 20 px source gives 50 as the size passed for both
        // numbers.
        float textSize = tv.getTextSize();

        TextView tv_son = (TextView) view.findViewById(R.id.text_son);
        AdapterPageUtil adapterPageUtil = new AdapterPageUtil();
        adapterPageUtil.SetTextSize(tv_son, Math.round(2.5f * textSize));
        tv_son.setTextColor(tv.getTextColors());
        tv_son.setText(sonString);

        TextView tv_mon = (TextView) view.findViewById(R.id.text_mon);
        adapterPageUtil.SetTextSize(tv_mon, Math.round(2.5f * textSize));
        tv_mon.setTextColor(tv.getTextColors());
        tv_mon.setText(monString);


        View diliver_fenshu = view.findViewById(R.id.diliver_fenshu);
        // The line takes the default color from the text color list, so state-specific colors are
        // ignored for it.
        diliver_fenshu.setBackgroundColor(tv.getTextColors().getDefaultColor());

        int sonSize = tv_son.getText().length();
        int MonSize = tv_mon.getText().length();
        // Width follows the longer of the two strings: "3" over "12" gives a length of 2, so the
        // bitmap is 300 px wide.
        Bitmap bitmap = convertViewToBitmap(view, Math.max(sonSize, MonSize));
        WeakReference<Bitmap> reference = new WeakReference<Bitmap>(bitmap);
        // draw stays null if the drawing cache produced no bitmap.
        if (reference.get() != null) {
            draw = new BitmapDrawable(null, reference.get());
        }
        return draw;
    }

    private static Bitmap convertViewToBitmap(View view, int size) {
        // Measuring with unspecified specs gives the layout its natural height; the width is then
        // set to 150 px per character of the longer string.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, 150 * size, view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }
}
