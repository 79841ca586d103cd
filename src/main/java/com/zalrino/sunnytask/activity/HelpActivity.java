/*
 * Shows the help screen: it sets the layout and title, then fills a list from the shared HelpWord
 * instance's asklist through HelpAdapter, and the back button closes the screen.
 */
package com.zalrino.sunnytask.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.adapter.HelpAdapter;
import com.zalrino.sunnytask.utils.HelpWord;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

public class HelpActivity extends BaseActivity {
	private HelpWord hw;
	private ListView help_list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initVariables() {

	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		MobclickAgent.onEvent(getApplicationContext(), "student_helpcenter");
		setContentView(R.layout.s_activity_help);
		// Injection runs after setContentView so that the @OnClick on back can find back_tv in the
		// inflated layout.
		ViewUtils.inject(this);
		((TextView) findViewById(R.id.title_tv)).setText("帮助中心");
		hw = HelpWord.getHelpword();

		// The list shows exactly the entries in hw.asklist, so an empty asklist gives an empty
		// screen.
		help_list = (ListView) findViewById(R.id.help_list);
		help_list.setAdapter(new HelpAdapter(this, hw.asklist));
	}

	@Override
	protected void loadData() {

	}



	@OnClick(R.id.back_tv)
	private void back(View v) {
		finish();
		CheckActivityOut();
	}
}
