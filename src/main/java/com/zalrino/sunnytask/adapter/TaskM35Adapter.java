/*
 * Lists the lines of a reading passage, one 18sp padded TextView per row. It rewrites dialogue
 * lines so the speaker shows as a plain prefix.
 */
package com.zalrino.sunnytask.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The lines of a reading passage, one row each. A line "&A:&text" (speaker A) shows as "A: text".
 */
public class TaskM35Adapter extends ZalriNoAdapter {
    private final Context context;
    private final ArrayList<String> list;

    public TaskM35Adapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        if (tv == null) {
            tv = new TextView(context);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            // 8dp in pixels: at density 2.0 this is 16 px.
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad, pad, pad);
        }
        String line = list.get(position);
        // For "&A:&Hello", substring(1) gives "A:&Hello" and replaceFirst gives "A: Hello". Lines
        // without a leading "&" or without ":&" are shown unchanged, and only the first ":&" is
        // replaced.
        if (line.startsWith("&") && line.contains(":&")) {
            line = line.substring(1).replaceFirst(":&", ": ");
        }
        tv.setText(line);
        return tv;
    }
}
