/*
 * Collects free-text feedback, checks it on the device, and posts it with the stored user ID,
 * token and app version to a feedback endpoint. The commit button calls commit(), which first runs
 * validate(). validate() fills editTextString, UserID and Token, and the request is then built
 * from those fields, so it must run first. The response's Success flag becomes a COMMIT_SUCCESS or
 * COMMIT_FAIL message sent to the handler, which is built with this activity as its
 * MyHandlerCallBack. handleMessage then closes the progress dialog, shows a toast and, on success,
 * closes the screen; transport errors are handled directly in onFailure.
 */
package com.zalrino.sunnytask.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.callback.MyHandlerCallBack;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.SharedPreferencesUtil;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.widgets.MyHandler;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简介 :  建议反馈界面
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener, MyHandlerCallBack{
    //msg.what 本界面内的消息Int类型
    private static final int COMMIT_SUCCESS=1;
    /**
     * Message codes used only inside this activity; they only need to differ from each other.
     */
    private static final int COMMIT_FAIL=2;

    //监听器
    MyHandler handler = new MyHandler(this);
    //变量区域
    //输入框的内容
    private EditText editText;
    //提交的String
    String editTextString;
    /**
     * A new dialog is created on each Loading call, and disMissDialog checks for null so it works
     * before any request.
     */
    private MyProgressDialog dialog;
    //提交所需要的参数
    String Token;
    /**
     * Both values are read from preferences in validate() just before each submit, not once at
     * startup.
     */
    String UserID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initVariables() {
        // Preferences are initialised here so that validate() can later read the user ID and token
        // from them.
        SharedPreferencesUtil.initPreferences(getApplicationContext());
    }

    //msg.what进行处理
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case COMMIT_SUCCESS:
                // On success the dialog is closed and a toast shown before the screen finishes, so
                // nothing is left attached to the closed activity.
                disMissDialog();
                Toast_Util.ToastMsg(getApplicationContext(), "提交成功", R.drawable.s_shape_no_corner_select);
                finish();
                CheckActivityOut();
                break;
            case COMMIT_FAIL:
                disMissDialog();
                Toast_Util.ToastMsg(getApplicationContext(), "提交失败", R.drawable.shape_toast_layout_bg);
                break;
        }

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.s_activity_feedback);
        ViewUtils.inject(this);
        //控件的获取
        TextView title_tv= (TextView) findViewById(R.id.title_tv);
        title_tv.setText("建议反馈");

        // The commit button uses this activity's onClick, while the back icon is bound through
        // @OnClick by ViewUtils.inject.
        findViewById(R.id.commit).setOnClickListener(this);

        editText= (EditText) findViewById(R.id.feedback_edt);


    }

    @Override
    protected void loadData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.commit:
                commit();
                break;
        }
    }

    @OnClick(R.id.title_back_iv) //退出
    private void back(View v){
        finish();
        CheckActivityOut();
    }

    //提交
    private void commit() {
        // validate() has side effects: it sets editTextString, UserID and Token, which the request
        // parameters below depend on.
        if (!validate()) return;

        if (NetWorkHelper.IsHaveInternet(getApplicationContext())) {
            Loading("正在提交");
            HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
            RequestParams params = new RequestParams();
            params.addBodyParameter("UserID",UserID);//用户ID
            params.addBodyParameter("Feedback",editTextString);
            params.addBodyParameter("AppVersion", getVersion());//版本
            params.addBodyParameter("Token", Token);
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://api.homework.example/api/Account/SendFeedback", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    //进行处理服务器返回的数据
                    Log.e("TAG", "onSuccess: 提交反馈成功");
                    try {
                        // If Success is true the code sends COMMIT_SUCCESS, and if it is false it
                        // sends COMMIT_FAIL. A non-JSON body or a missing Success key throws
                        // JSONException, which also ends in COMMIT_FAIL.
                        handler.sendEmptyMessage(new JSONObject(responseInfo.result).getBoolean("Success") ? COMMIT_SUCCESS : COMMIT_FAIL);
                    } catch (JSONException e) {
                        handler.sendEmptyMessage(COMMIT_FAIL);
                    }
                }
                @Override
                public void onFailure(HttpException e, String s) {
                    disMissDialog();
                    // A timeout is recognised only by searching the error string; every other
                    // failure gets the generic no-response toast.
                    if (s.contains("java.net.SocketTimeoutException"))
                        Toast_Util.ToastMsg(getApplicationContext(), "网络连接超时", R.drawable.shape_toast_layout_bg);
                    else
                        Toast_Util.ToastMsg(getApplicationContext(), "当前服务器无响应，请稍后重试", R.drawable.shape_toast_layout_bg);
                }
            });
        }else {
            Toast_Util.ToastMsg(getApplicationContext(), "没有网络，请开启联网", R.drawable.shape_toast_layout_bg);

        }

    }

    //检查内容
    private boolean validate() {
        //1.获取内容
        editTextString = editText.getText().toString();
        //2.检查内容
        if (TextUtils.isEmpty(editTextString.trim())) {
            Toast_Util.ToastMsg(getApplicationContext(), "请输入反馈意见", R.drawable.shape_toast_layout_bg);
            return false;
        }else if(editTextString.length()>300){
            Toast_Util.ToastString(getApplicationContext(), "当前字数大于300!");
            return false;
        }
        //3.检查用户信息
        UserID = SharedPreferencesUtil.getUserID();
        Token = SharedPreferencesUtil.getToken();
        // Only the user ID is required here; the token is sent as read even if it is empty.
        if (TextUtils.isEmpty(UserID)) {
            Toast_Util.ToastMsg(getApplicationContext(), "用户信息没保存", R.drawable.shape_toast_layout_bg);
            return false;
        }
        return true;
    }

    //展示加载Dialog
    private void Loading(String text) {
        Log.e("FeedBackActivity","======发送中。。。。============" +text);
        dialog = new MyProgressDialog(this, text);
        dialog.show();
        // Not cancelable, so the back key cannot close the dialog while the request is pending.
        dialog.setCancelable(false);
    }

    //取消Dialog
    private void disMissDialog() {
        if (this.dialog != null && this.dialog.isShowing())
            this.dialog.dismiss();

    }

}
