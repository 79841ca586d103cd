/*
 * Recovers a password by account name. The user types an account name, which is posted to a lookup
 * endpoint. If the returned account's phone equals the phone handed over by the previous screen,
 * ForgetPsdForResetPsd opens with the name, ID and phone. A TextWatcher keeps the submit button
 * disabled until the field has text. The response callback parses the JSON, stores the account in
 * the userInfo field and posts RESET_SUCCESS or RESET_FAIL to the handler, and handleMessage reads
 * that field to build the next screen's intent. The back icon and the real-name link both leave
 * this screen for another recovery step, and the real-name link forwards the phone.
 */
package com.zalrino.sunnytask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.bean.UserBean;
import com.zalrino.sunnytask.callback.MyHandlerCallBack;
import com.zalrino.sunnytask.utils.MyHttpUtils;
import com.zalrino.sunnytask.utils.MyProgressDialog;
import com.zalrino.sunnytask.utils.NetWorkHelper;
import com.zalrino.sunnytask.utils.Toast_Util;
import com.zalrino.sunnytask.widgets.MyHandler;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *账号找回密码页面
 */
public class ForgetPsdByUserActivity extends BaseActivity implements MyHandlerCallBack {

    private static final int RESET_SUCCESS = 1;
    /**
     * Message codes handled by handleMessage; they only need to differ from each other.
     */
    private static final int RESET_FAIL = 2;

    private MyHandler handler=new MyHandler(this);
    private MyProgressDialog dialog;
    @ViewInject(R.id.psd_new)
    EditText user_name_tv;
    @ViewInject(R.id.commit_reset)
    Button commitReset;

    private String userNameTx;
    private CharSequence userNameTemString;
    /**
     * Taken from the "phone" extra; if it is absent it stays null and the phone comparison in
     * analysis can never succeed.
     */
    private String phoneString;//账号找回
    /**
     * Set by analysis before RESET_SUCCESS is sent; handleMessage reads this field rather than
     * msg.obj.
     */
    private UserBean userInfo;//服务器返回


    @Override
    protected void initVariables() {
        phoneString=getIntent().getStringExtra("phone");

    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case RESET_SUCCESS://进入重新设置密码界面
                disMissDialog();
                Intent i=new Intent(this, ForgetPsdForResetPsd.class);
                i.putExtra("tag","S_ForgetPsdByUserActivity");
                // userInfo cannot be null here, because RESET_SUCCESS is only posted after the
                // null check in analysis.
                i.putExtra("userName",userInfo.getUserName());
                i.putExtra("userId", userInfo.getUserID());
                i.putExtra("phone",phoneString);
                startActivity(i);
                finish();
                CheckActivityOut();
                break;
            case RESET_FAIL:
                disMissDialog();
                Toast_Util.ToastTisString(getApplicationContext(),"您输入的账号有误，请重新输入！");
                break;
        }

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.s_activity_findpsdbyuser);
        ViewUtils.inject(this);
        TextView title_tv= (TextView) findViewById(R.id.title_tv);
        title_tv.setText("账号找回密码");
        user_name_tv.addTextChangedListener(userNameTextWatcher);
        // Starts disabled; userNameTextWatcher enables it once the field holds any text.
        commitReset.setEnabled(false);//默认提交按钮不可用
    }

    @Override
    protected void loadData() {

    }

    @OnClick(R.id.title_back_iv) //退出
    private void back(View v){
        // Back explicitly reopens the phone-verification screen instead of only finishing this
        // one.
        Intent i=new Intent(getApplicationContext(), PwdForgetVerifyTelActivity.class);
        startActivity(i);
        finish();
        CheckActivityOut();
    }

    @OnClick(R.id.truename_find) //通过真实姓名找回
    private void findByTrueName(View v){

        // Forwards the same phone so the real-name route can carry it along.
        Intent i=new Intent(this, FindPsdByTrueNameActivity.class);
        i.putExtra("phone",phoneString);
        startActivity(i);
        finish();
        CheckActivityOut();

    }

    @OnClick(R.id.commit_reset) //提交
    private void commit(View v){//提交按钮的响应事件
        //1.网络判断
        if (!NetWorkHelper.IsHaveInternet(getApplicationContext())){
            Toast_Util.ToastTisString(getApplicationContext(), "请连接网络");
            return;
        }
        //2.获取输入框内容
        userNameTx=user_name_tv.getText().toString().trim();
        // The text is trimmed, so whitespace-only input gives length 0 and no request is sent,
        // even though the watcher enabled the button.
        if (userNameTx.length()>0) {//有内容才执行网络请求
            Loading("");
            //发送请求，进行网络链接
            HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
            RequestParams params = new RequestParams();
            params.addBodyParameter("UserName",userNameTx);
            httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.homework.example/api/StudentTask/Account/GetUserByUserName", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    //进行处理服务器返回的数据
                    Log.e("TAG", "onSuccess:获取修改结果： " + responseInfo.result);
                    try {
                        // analysis throws JSONException for a non-JSON body or a missing Success
                        // or Data key; it is caught and printed here.
                        analysis(responseInfo.result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                /**
                 * 解析响应的Json数据
                 * @param responseInfoResult  响应的Json字符串
                 * @throws JSONException
                 */
                private void analysis(String responseInfoResult) throws JSONException {
                    JSONObject jsonObject = new JSONObject(responseInfoResult);
                    if (jsonObject.getBoolean("Success")) {
                        //成功时将Data解析为用户信息
                        Gson gson=new Gson();
                        // Data is turned back into a JSON string with toString and then mapped
                        // onto UserBean by Gson.
                        userInfo= gson.fromJson(jsonObject.get("Data").toString(), UserBean.class);
                        if(userInfo!=null){
                            // There are three outcomes: a matching phone goes to the reset screen,
                            // an account with no phone gets a contact toast, and a different phone
                            // sends RESET_FAIL. For example, with phoneString "A", a returned
                            // phone of "A" succeeds, null shows the binding toast, and "B" fails.
                            if(phoneString!=null&&phoneString.equals(userInfo.getPhone())){
                                Message msg = Message.obtain();
                                msg.obj=userInfo;
                                msg.what=RESET_SUCCESS;
                                handler.sendMessage(msg);
                            }else{
                                if(userInfo.getPhone()==null){
                                    disMissDialog();
                                    Toast_Util.ToastString(getApplicationContext(),"您的账号未绑定手机,请联系客服400-000-0000!");
                                }else {

                                    Message msg = Message.obtain();
                                    msg.what = RESET_FAIL;
                                    handler.sendMessage(msg);
                                }
                            }
                        }
                    } else {
                        //账号有误
                        Message msg = Message.obtain();
                        msg.what = RESET_FAIL;
                        handler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Log.e("TAG", "onFailure: 修改失败失败");
                    // Timeouts and refused connections both show the timeout toast; they are
                    // matched by searching the error string.
                    if (s.contains("SocketTimeoutException") || s.contains("ConnectException")) {
                        disMissDialog();
                        Toast_Util.ToastTisString(getApplicationContext(), "网络连接超时");
                    } else {
                        disMissDialog();
                        Toast_Util.ToastTisString(getApplicationContext(), "网络连接失败");
                    }
                }
            });
        }
    }

    //账户修改的内容
    TextWatcher userNameTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Only the latest text is stored here; afterTextChanged uses it to toggle the button.
            userNameTemString = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing "a" turns the button blue and enables it, and clearing the field turns it
            // gray and disables it. Spaces count as text here.
            if (userNameTemString != null && userNameTemString.length() > 0) {
                commitReset.setBackgroundResource(R.drawable.selector_bg_btn_corner_blue);
                commitReset.setEnabled(true);


            } else {
                commitReset.setBackgroundResource(R.drawable.selector_bg_btn_corner_gray);
                commitReset.setEnabled(false);
            }
        }
    };

    //展示加载Dialog
    private void Loading(String text) {
        // commit() passes an empty string, so the dialog shows no message.
        dialog = new MyProgressDialog(this, text);
        dialog.show();
        dialog.setCancelable(false);
    }
    //取消Dialog
    private void disMissDialog() {
        // The null check lets this run even if no dialog has ever been created.
        if (this.dialog != null && this.dialog.isShowing())
            this.dialog.dismiss();

    }

}
