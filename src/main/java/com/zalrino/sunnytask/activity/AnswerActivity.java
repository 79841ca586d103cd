/*
 * Shows one help-centre question and its answer, picked by the integer "item" intent extra.
 * initViews sets the layout, injects the annotated views, and then reads both texts from the
 * shared HelpWord instance at the same index. Its question and answer lists must therefore line up
 * entry by entry. The back button closes the screen.
 */
package com.zalrino.sunnytask.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.utils.HelpWord;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class AnswerActivity extends BaseActivity {
    @ViewInject(R.id.ask_tv)           TextView ask_tv;
    @ViewInject(R.id.answer_tv)        TextView answer_tv;
    @ViewInject(R.id.call_we)          LinearLayout     callLL;
    private HelpWord hw;


    @Override
    protected void initVariables() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.s_activity_answer);
        ViewUtils.inject(this);
        hw= HelpWord.getHelpword();
        // Falls back to 0 when the extra is absent. The one index is used for both lists, so the
        // question and the answer shown always share a position.
        int item=getIntent().getIntExtra("item",0);
        ask_tv.setText(hw.asklist.get(item));
        // The leading newline puts the answer one line below the top of its view.
        answer_tv.setText("\n"+hw.answerlist.get(item));
        TextView title_tv= (TextView) findViewById(R.id.title_tv);
        title_tv.setText("帮助中心");
    }


    @OnClick(R.id.back_iv)
    private void back(View view){
        finish();
        CheckActivityOut();
    }

    @Override
    protected void loadData() {

    }
}
