/*
 * Account management screen that shows the stored user name, real name, password and security
 * phone, and opens the password-reset and phone-binding screens. ViewUtils.inject fills the four
 * TextViews and SharedPreferencesUtil supplies their text, so loadData needs initVariables to have
 * initialized the preferences and initViews to have injected the views first. The activity adds
 * itself to MyApplication's activity stack in onCreate and removes itself in onDestroy.
 */
package com.zalrino.sunnytask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.application.MyApplication;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * Comment: 账号管理
 */
public class UserManageActivity extends BaseActivity {

    @ViewInject(R.id.user_name_tv)
    TextView user_name;

    @ViewInject(R.id.user_true_name_tv)
    TextView user_true_name;

    @ViewInject(R.id.user_psd_tv)
    TextView user_psd;

    @ViewInject(R.id.user_phone_tv)
    TextView user_phone;

    private int time = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().pushActivity(this);
    }

    @Override
    protected void initVariables() {
        SharedPreferencesUtil.initPreferences(this.getApplicationContext());
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.s_activity_user_manage);
        ((TextView) findViewById(R.id.title_tv)).setText("账号管理");
        // inject fills the @ViewInject fields and wires the @OnClick methods by finding views in
        // the current content, so it has to follow setContentView.
        ViewUtils.inject(this);
    }

    @Override
    protected void loadData() {

        user_name.setText(SharedPreferencesUtil.getUserName());
        user_true_name.setText(SharedPreferencesUtil.getTrueName());
        user_psd.setText(SharedPreferencesUtil.getPassWord());
        user_phone.setText(SharedPreferencesUtil.getSecurityPhone());
    }

    @OnClick(R.id.back_iv)
    private void back(View view) {
        this.finish();
        CheckActivityOut();
    }

    @OnClick(R.id.user_psd_bind_layout)
    private void userPsd(View view) {
        Intent intent = new Intent(this, ResetPsdActivity.class);
        startActivity(intent);
        CheckActivityIn();
    }

    @OnClick(R.id.user_phone_bind_layout)
    private void intoSetTel(View view) {
        Intent intent = new Intent(this, CompleteUserInfoActivity.class);
        intent.putExtra("tag", "reSetTel");
        startActivity(intent);
        CheckActivityIn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.getInstance().popActivity(this);
    }

}
