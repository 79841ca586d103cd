/*
 * Lets a signed-in user change the password. Three EditTexts feed text watchers that enable the
 * submit button only once every field holds text. A click then checks the network, validates
 * lengths and the match, and posts the change with the stored user ID and token. The server's JSON
 * reply is parsed in analysisJson; on success the saved password is cleared and handleMessage
 * opens LoginActivity and empties the activity stack. The progress dialog shown before the request
 * is closed on every reply path, and the activity is pushed on the application stack in onCreate
 * and popped in onDestroy.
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
import android.widget.Toast;

import com.king.stsunnytaskstu.R;
import com.zalrino.sunnytask.application.MyApplication;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ResetPsdActivity extends BaseActivity implements MyHandlerCallBack {
    @ViewInject(R.id.commit_reset)
    Button commitReset;


    /**
     * Trimmed field values, captured afresh on each submit click and used only within that click's
     * validation and request.
     */
    private String psdOldTx;
    private String psdNewTx;
    private String psdNewSuerTx;
    /**
     * Latest text of each field, written by that field's watcher in onTextChanged; each stays null
     * until its field is first edited, which keeps the submit button disabled even for a field
     * that was never touched.
     */
    private CharSequence oldPsdTemString;
    private CharSequence newPsdTemString;
    private CharSequence reNewPsdTemString;
    @ViewInject(R.id.psd_old)
    EditText psd_old_tv;
    @ViewInject(R.id.psd_new)
    EditText psd_new_tv;
    @ViewInject(R.id.psd_new_sure)
    EditText psd_new_sure_tv;
    /**
     * Progress dialog created anew by each Loading call; only the most recent one can be closed
     * through disMissDialog.
     */
    private MyProgressDialog dialog;
    private static final int RESET_SUCCESS = 1;
    private static final int RESET_FAIL = 2;
    /**
     * Built with this activity as its callback; analysisJson posts RESET_SUCCESS through it, and
     * handleMessage acts on that code.
     */
    private MyHandler handler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //加入Activity栈中进行统一管理
        MyApplication.getInstance().pushActivity(this);
    }


    @Override
    protected void initVariables() {
        // Prepares the SharedPreferences helper that commit and analysisJson later use to read the
        // user ID and token and to clear the password.
        SharedPreferencesUtil.initPreferences(getApplicationContext());
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.s_activity_repsd);
        ((TextView) findViewById(R.id.title_tv)).setText("修改密码");
        // Injection must follow setContentView so the annotated views can be found in the inflated
        // layout, and must precede the listener calls below, which would otherwise run on null
        // fields.
        ViewUtils.inject(this);
        psd_old_tv.addTextChangedListener(oldPsdTextWatcher);
        psd_new_tv.addTextChangedListener(newPsdTextWatcher);
        psd_new_sure_tv.addTextChangedListener(reNewPsdTextWatcher);
        // Starts disabled; only the watchers turn it on, once all three fields hold at least one
        // character.
        commitReset.setEnabled(false);
    }


    @Override
    protected void loadData() {

    }

    @OnClick(R.id.rela_back)
    private void back(View view) {

        finish();
        CheckActivityOut();
    }


    @OnClick(R.id.commit_reset)
    private void commit(View view) {
        // Checked first, so when offline no validation toasts or progress dialog appear.
        if (!NetWorkHelper.IsHaveInternet(getApplicationContext())) {
            Toast_Util.ToastMsg(getApplicationContext(), "请连接网络", Toast.LENGTH_SHORT);
            return;
        }

        // Trimming means leading or trailing spaces do not count towards the 6 to 16 length limits
        // checked in validate.
        psdOldTx = psd_old_tv.getText().toString().trim();
        psdNewTx = psd_new_tv.getText().toString().trim();
        psdNewSuerTx = psd_new_sure_tv.getText().toString().trim();
        boolean isValidate = validate(psdOldTx, psdNewTx, psdNewSuerTx);
        if (isValidate) {
            // Both values come from the preferences prepared in initVariables and are sent as
            // stored; the server's reply decides the outcome.
            final String userID = SharedPreferencesUtil.getUserID();
            final String token = SharedPreferencesUtil.getToken();
            Loading("正在修改密码");
            HttpUtils httpUtils = MyHttpUtils.getInstence(getApplicationContext());
            RequestParams params = new RequestParams();
            params.addBodyParameter("UserID", userID);
            params.addBodyParameter("OldPassword", psdOldTx);
            // The confirmation value is sent as the new password; validate has already required it
            // to equal psdNewTx.
            params.addBodyParameter("Password", psdNewSuerTx);
            params.addBodyParameter("Token", token);
            httpUtils.send(HttpRequest.HttpMethod.POST, "https://st.homework.example/api/Account/ModifyPassword", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("TAG", "onSuccess:获取修改结果： " + responseInfo.result);
                    try {
                        // The dialog is closed before parsing, so a malformed reply, whose
                        // JSONException is only logged, still leaves no dialog on screen.
                        disMissDialog();
                        analysisJson(responseInfo.result);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    Log.e("TAG", "onFailure: 修改失败失败");
                    // Any failure message that contains the timeout exception name gets the
                    // timeout toast, and every other failure gets the generic one; both paths
                    // close the dialog.
                    if (s.contains("java.net.SocketTimeoutException")) {
                        disMissDialog();
                        Toast_Util.ToastMsg(getApplicationContext(), "网络连接超时", Toast.LENGTH_SHORT);
                    } else {
                        disMissDialog();
                        Toast_Util.ToastMsg(getApplicationContext(), "网络连接失败", Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    /**
     * Returns false at the first failing rule after showing its toast, so the user sees one
     * message at a time. Lengths are 6 to 16 inclusive. An old password of "abc12" (5 characters)
     * fails the first check, and a 17-character new password fails the second. The pair "abcdef1"
     * and "abcdef2" passes the lengths but fails the match.
     */
    private boolean validate(String psdOldTx, String psdNewTx, String psdNewSuerTx) {

        if (!(psdOldTx.length() >= 6 && psdOldTx.length() <= 16)) {
            Toast_Util.ToastTisString(getApplicationContext(), "请输入6~16位密码！");
            return false;
        }
        if (!(psdNewTx.length() >= 6 && psdNewTx.length() < 17 && psdNewSuerTx.length() >= 6
                && psdNewSuerTx.length() < 17))
        {
            Toast_Util.ToastTisString(getApplicationContext(), "请输入6~16位新密码！");
            return false;
        }
        if (!(psdNewSuerTx.length() >= 6 && psdNewSuerTx.length() < 17 && psdNewSuerTx.length() >= 6
                && psdNewSuerTx.length() < 17))
        {
            Toast_Util.ToastTisString(getApplicationContext(), "请输入6~16位新密码！");
            return false;
        }
        if (!psdNewTx.equals(psdNewSuerTx)) {
            Toast_Util.ToastTisString(getApplicationContext(), "新密码前后输入不一致！");
            return false;
        }

        return true;
    }


    /**
     * Expects a JSON object with a boolean Success; a missing or non-boolean Success throws
     * JSONException to the caller. On success the saved password is cleared before the handler
     * switches to the login screen. Otherwise the server's Message text is toasted and the user
     * stays on this screen.
     */
    private void analysisJson(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);
        Boolean isSuccess = jsonObject.getBoolean("Success");
        //提交成功
        if (isSuccess) {
            SharedPreferencesUtil.savaPsd("");
            handler.sendEmptyMessage(RESET_SUCCESS);
        } else {
            Toast_Util.ToastMsg(this, jsonObject.get("Message").toString(), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Sends the user to LoginActivity with the outlog extra, then finishes this screen and
            // has the application remove every stacked activity, so no screen from the old session
            // remains. Calling disMissDialog here does no harm if onSuccess already closed the
            // dialog, since it checks for null and visibility first.
            case RESET_SUCCESS:
                Toast_Util.ToastMsg(getApplicationContext(), "修改密码成功", Toast.LENGTH_LONG);
                disMissDialog();
                Intent intent = new Intent(this, LoginActivity.class);
                intent.putExtra("outlog", "outlog");
                startActivity(intent);
                finish();
                CheckActivityOut();
                MyApplication.getInstance().removeAllActivity();
                break;
            case RESET_FAIL:
                //修改失败
                disMissDialog();
                Toast_Util.ToastMsg(getApplicationContext(), "修改密码失败", Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }

    /**
     * 数据进度条
     */
    private void Loading(String message) {
        dialog = new MyProgressDialog(this, message);
        dialog.show();
        // Made non-cancelable so the back key cannot close it while the request is in flight; only
        // disMissDialog closes it.
        dialog.setCancelable(false);
    }

    private void disMissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * All three watchers apply one rule in afterTextChanged: the button gets the pressed
     * background and is enabled only when all three stored texts are non-null and non-empty. For
     * example, after typing the old and new passwords but leaving the confirmation untouched,
     * reNewPsdTemString is still null, so the button stays disabled with the cancel background.
     */
    TextWatcher oldPsdTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            oldPsdTemString = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (oldPsdTemString != null && newPsdTemString != null && reNewPsdTemString != null &&
                    oldPsdTemString.length() > 0 && newPsdTemString.length() > 0 && reNewPsdTemString.length() > 0) {
                commitReset.setBackgroundResource(R.drawable.shape_btn_pressbg);
                commitReset.setEnabled(true);
            } else {
                commitReset.setBackgroundResource(R.drawable.shape_btn_cancle_bg);
                commitReset.setEnabled(false);
            }
        }
    };
    /**
     * Applies the same enable rule as oldPsdTextWatcher and records the new-password text.
     */
    TextWatcher newPsdTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            newPsdTemString = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (oldPsdTemString != null && newPsdTemString != null && reNewPsdTemString != null &&
                    oldPsdTemString.length() > 0 && newPsdTemString.length() > 0 && reNewPsdTemString.length() > 0) {
                commitReset.setBackgroundResource(R.drawable.shape_btn_pressbg);
                commitReset.setEnabled(true);
            } else {
                commitReset.setBackgroundResource(R.drawable.shape_btn_cancle_bg);
                commitReset.setEnabled(false);
            }
        }
    };
    /**
     * Applies the same enable rule and records the confirmation text.
     */
    TextWatcher reNewPsdTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            reNewPsdTemString = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (oldPsdTemString != null && newPsdTemString != null && reNewPsdTemString != null &&
                    oldPsdTemString.length() > 0 && newPsdTemString.length() > 0 && reNewPsdTemString.length() > 0) {
                commitReset.setBackgroundResource(R.drawable.shape_btn_pressbg);
                commitReset.setEnabled(true);
            } else {
                commitReset.setBackgroundResource(R.drawable.shape_btn_cancle_bg);
                commitReset.setEnabled(false);
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //从Activity栈中移除
        MyApplication.getInstance().popActivity(this);
    }
}
